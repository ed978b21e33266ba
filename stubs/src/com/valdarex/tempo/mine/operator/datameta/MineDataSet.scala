package com.valdarex.tempo.mine.operator.datameta

import org.apache.spark.sql.DataFrame

/**
 * Stand-in for the operator host's dataset: a DataFrame with its metadata.
 */
class MineDataSet {
  private var data: DataFrame = _
  private var meta: Meta = _

  def getData: DataFrame = data
  def setData(data: DataFrame): Unit = this.data = data
  def setMeta(meta: Meta): Unit = this.meta = meta
}
