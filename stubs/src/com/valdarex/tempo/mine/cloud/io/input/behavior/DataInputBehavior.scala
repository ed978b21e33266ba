package com.valdarex.tempo.mine.cloud.io.input.behavior

import com.fasterxml.jackson.databind.ObjectMapper
import com.valdarex.tempo.mine.operator.Execution
import com.valdarex.tempo.mine.operator.datameta.{Attribute, Meta}

/**
 * Stand-in for the operator host's base class of input operators. The host creates the operator,
 * sets its parameters, calls execute and reads its out ports. The "metadata" parameter is a JSON
 * array of column rows [name, desc, type, role, format, formater, ser, dateformat], the column's
 * index being its row's position.
 */
abstract class DataInputBehavior {
  private val parameters = new java.util.HashMap[String, String]()
  private val outPorts = new java.util.HashMap[String, AnyRef]()

  def execute(execution: Execution): Unit

  def setParameter(name: String, value: String): Unit = parameters.put(name, value)

  def getString(name: String): String = parameters.get(name)

  private def rows(name: String): Array[Array[String]] =
    new ObjectMapper().readValue(getString(name), classOf[Array[Array[String]]])

  def getMeta(name: String): Meta = {
    val attributes = new java.util.LinkedHashMap[String, Attribute]()
    rows(name).zipWithIndex.foreach { case (row, i) => attributes.put(row(0), new Attribute(row(0), i, row(2))) }
    new Meta(attributes)
  }

  def getMapList(name: String): java.util.Map[String, java.util.List[String]] = {
    val map = new java.util.HashMap[String, java.util.List[String]]()
    rows(name).zipWithIndex.foreach { case (row, i) => map.put(i.toString, java.util.Arrays.asList(row: _*)) }
    map
  }

  def setOutPortValue(port: String, value: AnyRef): Unit = outPorts.put(port, value)

  def getOutPortValue(port: String): AnyRef = outPorts.get(port)
}
