/*
 * Runs ReadHbaseBehavior end to end on the people table and unit-tests two of its helpers. read
 * sets the operator's three parameters, calls execute and takes the DataFrame from the out port.
 * It turns every value into text, keeping nulls, and sorts rows by their joined text so that r1
 * precedes r2. Each metadata row gives name, description, type and role, and regular columns add a
 * format such as byte or char+UTF-8.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.behavior

import com.valdarex.tempo.mine.cloud.io.readhbase.TestTables
import com.valdarex.tempo.mine.operator.Execution
import com.valdarex.tempo.mine.operator.datameta.{Attribute, MineDataSet}
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.types._
import org.junit.Assert.assertEquals
import org.junit.Test

class ReadHbaseBehaviorTest {

  /** Runs the operator on the people table with this metadata: the out port's schema and its rows as text. */
  private def read(metadata: String): (Seq[(String, DataType)], Seq[Seq[String]]) = {
    // Binding the driver to loopback and turning off the UI keeps the local run off the host's
    // network.
    val spark = SparkSession.builder.master("local[2]").config("spark.driver.host", "127.0.0.1")
      .config("spark.driver.bindAddress", "127.0.0.1").config("spark.ui.enabled", "false").getOrCreate()
    val behavior = new ReadHbaseBehavior
    behavior.setParameter("curFileName", TestTables.people)
    behavior.setParameter("readhbaseRowkey", "id")
    behavior.setParameter("metadata", metadata)
    behavior.execute(new Execution)
    val df = behavior.getOutPortValue("out").asInstanceOf[MineDataSet].getData
    val rows = df.collect().toSeq.map(row => row.toSeq.map(v => if (v == null) null else v.toString)).sortBy(_.mkString)
    spark.stop()
    (df.schema.fields.toSeq.map(f => f.name -> f.dataType), rows)
  }

  @Test
  def executePutsATypedDataFrameOnTheOutPort(): Unit = {
    val (schema, rows) = read("""[["id","id","STRING","id"],
      ["info_name","info_name","STRING","regular","UTF-8"],
      ["info_age","info_age","INT","regular","char+UTF-8"],
      ["info_born","info_born","DATETIME","regular","char+UTF-8+yyyy-MM-dd"],
      ["score_math","score_math","INT","regular","byte"],
      ["score_at","score_at","TIMESTAMP","regular","long+char"]]""")
    assertEquals(Seq("id" -> StringType, "info_name" -> StringType, "info_age" -> IntegerType,
      "info_born" -> DateType, "score_math" -> IntegerType, "score_at" -> TimestampType), schema)
    val at = new java.sql.Timestamp(TestTables.AtMillis).toString
    assertEquals(Seq("r1", "Ann", "31", "1995-03-04", "97", at), rows(0))
    // r2 has no info:age, and its score:at is zero-length; both come out null rather than as an
    // error.
    assertEquals(Seq("r2", "Bob", null, "2001-12-24", "64", null), rows(1))
  }

  @Test
  def valuesFollowTheMetadataIndexesWhateverTheirFamilyOrKey(): Unit = {
    val (schema, rows) = read("""[["info_name","info_name","STRING","regular","UTF-8"],
      ["score_math","score_math","INT","regular","byte"],
      ["id","id","STRING","id"],
      ["info_age","info_age","DECIMAL","regular","char+UTF-8"]]""")
    assertEquals(Seq("info_name" -> StringType, "score_math" -> IntegerType, "id" -> StringType,
      "info_age" -> DecimalType.SYSTEM_DEFAULT), schema)
    // DECIMAL maps to DecimalType.SYSTEM_DEFAULT with scale 18, so 31 prints with eighteen zeros
    // after the point.
    assertEquals(Seq("Ann", "97", "r1", "31.000000000000000000"), rows(0))
    assertEquals(Seq("Bob", "64", "r2", null), rows(1))
  }

  @Test
  def extractedSortedCfsOrdersFamiliesByTheirLowestColumn(): Unit = {
    // Family b's lowest index is 1 and a's is 3, so b sorts first even though a comes first by
    // name.
    val columns = Map(
      "a" -> Set(DataTypeConfig(3, "x", "INT", "byte"), DataTypeConfig(4, "y", "INT", "byte")),
      "b" -> Set(DataTypeConfig(1, "x", "INT", "byte"), DataTypeConfig(5, "y", "INT", "byte")))
    assertEquals(Seq("b", "a"), new ReadHbaseBehavior().extractedSortedCfs(columns))
  }

  @Test
  def getCFFromAttriSplitsAtTheFirstUnderscore(): Unit = {
    // Only the first underscore splits, so cf_col_a gives family cf and qualifier col_a.
    assertEquals(("cf", "col_a"), new ReadHbaseBehavior().getCFFromAttri(new Attribute("cf_col_a", 1, "STRING")))
  }
}
