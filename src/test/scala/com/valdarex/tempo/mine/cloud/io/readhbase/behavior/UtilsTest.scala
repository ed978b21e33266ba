/*
 * Tests how Utils.getDataFromType and Utils.getNullValue turn a cell's bytes into a value, as set
 * by a DataTypeConfig's type and format. The formats covered are byte for HBase binary encoding
 * and char+charset for text. They also include long+byte and long+char for epoch milliseconds, and
 * char+charset+pattern for dated text.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.behavior

import java.sql.{Date, Timestamp}
import java.text.SimpleDateFormat

import com.valdarex.tempo.exception.MineException
import org.apache.hadoop.hbase.util.Bytes
import org.junit.Assert.{assertEquals, assertNull, assertTrue, fail}
import org.junit.Test

class UtilsTest {

  private def decode(data: Array[Byte], sparkType: String, format: String): Any =
    Utils.getDataFromType(data, DataTypeConfig(1, "score", sparkType, format))

  /**
   * Returns the MineException that the block throws. If the block does not throw, fail raises an
   * AssertionError, which the catch does not match, so the test fails.
   */
  private def failure(decoding: => Any): MineException =
    try { decoding; fail("no MineException"); null } catch { case e: MineException => e }

  @Test
  def numbersStoredAsBytesOrText(): Unit = {
    assertEquals(97, decode(Bytes.toBytes(97), "INT", "byte"))
    assertEquals(97, decode(Bytes.toBytes("97"), "INT", "char+UTF-8"))
    assertEquals(2.5, decode(Bytes.toBytes(2.5), "DOUBLE", "byte"))
    assertEquals(123456789012L, decode(Bytes.toBytes("123456789012"), "LONG", "char+UTF-8"))
  }

  @Test
  def datesFromLongBytesLongTextAndPatternText(): Unit = {
    assertEquals(new Timestamp(1000L), decode(Bytes.toBytes(1000L), "TIMESTAMP", "long+byte"))
    assertEquals(new Date(86400000L), decode(Bytes.toBytes("86400000"), "DATETIME", "long+char"))
    // The expected instant is parsed with the same pattern, in the JVM's default time zone.
    val day = new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02").getTime
    assertEquals(new Timestamp(day), decode(Bytes.toBytes("2020-01-02"), "TIMESTAMP", "char+UTF-8+yyyy-MM-dd"))
  }

  @Test
  def aDatePatternHoldingPlusIsRefused(): Unit = {
    // Plus separates the parts of the format, and a date pattern containing one is rejected with a
    // MineException.
    val e = failure(decode(Bytes.toBytes("2020+01"), "DATETIME", "char+UTF-8+yyyy+MM"))
    assertTrue(e.getMessage, e.getMessage.contains("Illegal dateformat pattern"))
  }

  @Test
  def emptyBytesAreNull(): Unit = {
    assertNull(decode(Array.emptyByteArray, "INT", "byte"))
    assertNull(decode(null, "STRING", "UTF-8"))
  }

  @Test
  def anUndecodableValueNamesItsColumn(): Unit = {
    val e = failure(decode(Bytes.toBytes("abc"), "INT", "char+UTF-8"))
    // The config's name score shows in the message as name:score.
    assertTrue(e.getMessage, e.getMessage.contains("name:score"))
  }

  @Test
  def getNullValueDecodesAlikeButKeepsEmptyBytes(): Unit = {
    val config = DataTypeConfig(1, "score", "INT", "byte")
    assertEquals(97, Utils.getNullValue(Bytes.toBytes(97), config))
    // Unlike getDataFromType, empty bytes give an empty string for STRING, and they raise a
    // MineException for INT.
    assertEquals("", Utils.getNullValue(Array.emptyByteArray, DataTypeConfig(1, "name", "STRING", "UTF-8")))
    failure(Utils.getNullValue(Array.emptyByteArray, config))
  }
}
