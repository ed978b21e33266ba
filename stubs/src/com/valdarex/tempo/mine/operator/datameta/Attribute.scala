package com.valdarex.tempo.mine.operator.datameta

/**
 * Stand-in for the operator host's column attribute: its name, its position and its type name.
 */
class Attribute(name: String, index: Int, tpe: String) extends Serializable {
  def getName: String = name
  def getIndex: Int = index
  def getType: String = tpe
}
