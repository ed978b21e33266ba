package com.valdarex.tempo.mine.operator

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}

import com.valdarex.tempo.mine.cloud.io.readhbase.behavior.ReadHbaseBehavior
import com.valdarex.tempo.mine.operator.datameta.MineDataSet
import org.apache.spark.sql.SparkSession

/**
 * Example in place of the operator host: runs ReadHbaseBehavior on a local Spark as the platform's
 * runtime would, and prints what its out port holds.
 * Arguments: table, row-key column name, metadata JSON file.
 */
object ReadHbaseExample {
  def main(args: Array[String]): Unit = {
    val spark = SparkSession.builder.master("local[*]").appName("ReadHbaseExample")
      .config("spark.driver.host", "127.0.0.1").config("spark.driver.bindAddress", "127.0.0.1")
      .config("spark.ui.enabled", "false").getOrCreate()
    val behavior = new ReadHbaseBehavior
    behavior.setParameter("curFileName", args(0))
    behavior.setParameter("readhbaseRowkey", args(1))
    behavior.setParameter("metadata", new String(Files.readAllBytes(Paths.get(args(2))), StandardCharsets.UTF_8))
    behavior.execute(new Execution)
    val out = behavior.getOutPortValue("out").asInstanceOf[MineDataSet].getData
    out.printSchema()
    out.show(false)
    spark.stop()
  }
}
