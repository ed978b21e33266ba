/*
 * Tests the column naming of MineColumnUtil and the type widening of HbaseParserUtil.updatColType.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.service.imp

import scala.collection.JavaConverters._

import org.junit.Assert.assertEquals
import org.junit.Test

class ColumnRulesTest {

  @Test
  def generateColsByNumNamesFromCol1(): Unit = {
    // From 2 to 5 gives four columns, col1 to col4, all with an empty type.
    val cols = MineColumnUtil.generateColsByNum(5, 2).asScala
    assertEquals(Seq("col1", "col2", "col3", "col4"), cols.map(_.getName))
    assertEquals(Set(""), cols.map(_.getType).toSet)
  }

  @Test
  def generateColsByNamesFillsBlanksAndSuffixesRepeats(): Unit = {
    val cols = MineColumnUtil.generateColsByNames(Array("a", " ", "a", null, "a"), 1, 6).asScala
    // Blank and null names become colN, numbered by their own count. A repeated name gets 1
    // appended until it is unique, so the third a becomes a11.
    assertEquals(Seq("a", "col1", "a1", "col2", "a11", "col3"), cols.map(_.getName))
  }

  @Test
  def updatColTypeWidensIntToDoubleToString(): Unit = {
    val cols = MineColumnUtil.generateColsByNum(4, 1)
    HbaseParserUtil.updatColType(Array("12", "12", "12"), cols, 1)
    assertEquals(Seq("INT", "INT", "INT", "INT"), cols.asScala.map(_.getType))
    // Types only widen, from INT to DOUBLE to STRING. So x turns column one into STRING, and later
    // 3 and 4 leave the DOUBLE and STRING columns as they are.
    HbaseParserUtil.updatColType(Array("7", "1.5", "abc"), cols, 1)
    assertEquals(Seq("INT", "DOUBLE", "STRING", "INT"), cols.asScala.map(_.getType))
    HbaseParserUtil.updatColType(Array("x", "3", "4", "5"), cols, 1)
    assertEquals(Seq("STRING", "DOUBLE", "STRING", "INT"), cols.asScala.map(_.getType))
  }
}
