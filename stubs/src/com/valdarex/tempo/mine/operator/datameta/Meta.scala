package com.valdarex.tempo.mine.operator.datameta

/**
 * Stand-in for the operator host's dataset metadata: the attributes by name, in column order.
 */
class Meta(attributes: java.util.Map[String, Attribute]) {
  def getAttributes: java.util.Map[String, Attribute] = attributes
}
