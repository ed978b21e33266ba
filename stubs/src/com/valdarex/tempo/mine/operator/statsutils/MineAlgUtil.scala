package com.valdarex.tempo.mine.operator.statsutils

import com.valdarex.tempo.mine.operator.Execution
import org.apache.log4j.Logger
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions.{col, count}

/**
 * Stand-in for the operator host's statistics helper: logs the columns whose values are all null.
 */
class MineAlgUtil {
  val LOGGER: Logger = Logger.getLogger(getClass)

  def logNullColumns(df: DataFrame, execution: Execution): DataFrame = {
    val counts = df.select(df.columns.map(c => count(col(s"`$c`")).as(c)): _*).first()
    val nullColumns = df.columns.filter(c => counts.getAs[Long](c) == 0L)
    if (nullColumns.nonEmpty) LOGGER.warn("Columns with only null values: " + nullColumns.mkString(", "))
    df
  }
}
