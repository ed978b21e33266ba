/*
 * Drives the readHbase web endpoints through Spring MockMvc against the people and empty tables.
 * JUnit makes a new instance for each test, so the web context lives lazily in the companion
 * object and is built once from spring-mvc.xml. call posts form parameters to /readHbase/ plus the
 * path and returns the response body as text. readCol parses that body as a JSON object with
 * status, msg, fileName, cols and datas.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.controller

import java.util.{List => JList, Map => JMap}

import scala.collection.JavaConverters._

import com.fasterxml.jackson.databind.ObjectMapper
import com.valdarex.tempo.mine.cloud.io.readhbase.TestTables
import org.junit.Assert.{assertEquals, assertNull, assertTrue}
import org.junit.Test
import org.springframework.mock.web.MockServletContext
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.setup.MockMvcBuilders
import org.springframework.web.context.support.XmlWebApplicationContext

object ReadHbaseControllerTest {
  /** The web app's own Spring config, served without a container. */
  lazy val mvc: MockMvc = {
    val context = new XmlWebApplicationContext
    context.setConfigLocation("classpath:spring-mvc.xml")
    context.setServletContext(new MockServletContext)
    context.refresh()
    MockMvcBuilders.webAppContextSetup(context).build()
  }
}

class ReadHbaseControllerTest {
  private val json = new ObjectMapper

  private def call(path: String, params: (String, String)*): String = {
    val request = post("/readHbase/" + path)
    params.foreach { case (name, value) => request.param(name, value) }
    ReadHbaseControllerTest.mvc.perform(request).andReturn().getResponse.getContentAsString
  }

  private def readCol(params: (String, String)*): JMap[String, AnyRef] =
    json.readValue(call("readCol", params: _*), classOf[JMap[String, AnyRef]])

  private def names(list: AnyRef): Seq[String] =
    // Takes the name field of each object in a JSON list, in list order.
    list.asInstanceOf[JList[JMap[String, AnyRef]]].asScala.map(_.get("name").toString)

  @Test
  def listFilesNamesTheTables(): Unit = {
    val table = TestTables.people
    assertTrue(json.readValue(call("listFiles"), classOf[JList[String]]).contains(table))
  }

  @Test
  def readColSamplesColumnsAndRows(): Unit = {
    val res = readCol("fileNameParam" -> TestTables.people)
    assertEquals("success", res.get("status"))
    assertEquals(TestTables.People, res.get("fileName"))
    val cols = res.get("cols").asInstanceOf[JList[JMap[String, AnyRef]]]
    assertEquals("col_key", cols.get(0).get("name"))
    assertEquals("id", cols.get(0).get("role"))
    // Without rowData, the key column comes first as col_key with role id. For the other columns,
    // only the names that appear are checked, not their order.
    assertEquals(Set("info_name", "info_age", "info_born", "score_math", "score_at"), names(cols).tail.toSet)
    val datas = res.get("datas").asInstanceOf[JList[JMap[String, String]]]
    assertEquals(Seq("r1", "r2"), datas.asScala.map(_.get("col_key")))
    assertEquals("Ann", datas.get(0).get("info_name"))
    // r2's zero-length score:at comes back as null.
    assertNull(datas.get(1).get("score_at"))
  }

  @Test
  def readColDecodesTheColumnsThatRowDataNames(): Unit = {
    val rowData = """[{"name":"score_math","type":"INT","format":"byte","formater":"","ser":"","dateformat":""},
      {"name":"score_at","type":"TIMESTAMP","format":"long+char","formater":"","ser":"","dateformat":""}]"""
    // With rowData and Rowkey, the key column is named id. score_math is decoded from four binary
    // bytes and score_at from millisecond text, as their type and format say.
    val res = readCol("fileNameParam" -> TestTables.people, "rowData" -> rowData, "Rowkey" -> "id")
    val cols = res.get("cols").asInstanceOf[JList[JMap[String, AnyRef]]].asScala
    assertEquals("id", cols.head.get("name"))
    assertEquals("INT", cols.find(_.get("name") == "score_math").get.get("type"))
    val r1 = res.get("datas").asInstanceOf[JList[JMap[String, String]]].get(0)
    assertEquals("r1", r1.get("id"))
    assertEquals("97", r1.get("score_math"))
    assertEquals(new java.sql.Timestamp(TestTables.AtMillis).toString, r1.get("score_at"))
  }

  @Test
  def readColReportsAnUnknownOrEmptyTable(): Unit = {
    val unknown = readCol("fileNameParam" -> "readhbase_no_such_table")
    assertEquals("error", unknown.get("status"))
    // The trailing space is part of the expected message.
    assertEquals("Hbase table readhbase_no_such_table not found ", unknown.get("msg"))
    val empty = readCol("fileNameParam" -> TestTables.empty)
    assertEquals("error", empty.get("status"))
    // A table with no rows reports maxRowError instead of an empty sample.
    assertEquals("maxRowError", empty.get("msg"))
  }

  @Test
  def getFieldByTableNameGivesFamiliesWithTheirQualifiers(): Unit = {
    val tree = json.readValue(call("getFieldByTableName", "name" -> TestTables.people), classOf[JList[JMap[String, AnyRef]]])
    val families = tree.asScala.map(node => node.get("name") -> names(node.get("children")).toSet).toMap
    // Each family node lists its qualifiers as children. Sets are compared because the order is
    // not asserted.
    assertEquals(Map("info" -> Set("name", "age", "born"), "score" -> Set("math", "at")), families)
    assertEquals("item", tree.get(0).get("type"))
    // An empty table name yields an empty body rather than JSON.
    assertEquals("", call("getFieldByTableName", "name" -> ""))
  }

  @Test
  def databaseGivesTheDialect(): Unit = {
    // database answers with the configured Hibernate dialect class name as plain text.
    assertEquals("org.hibernate.dialect.MySQL5Dialect", call("database"))
  }
}
