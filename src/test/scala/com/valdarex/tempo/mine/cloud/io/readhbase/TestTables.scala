/*
 * Builds the HBase tables the tests read. Each build opens its own client connection, drops any
 * table of the same name, recreates it with the families info and score, and writes the given
 * cells in one batch. The tables are lazy vals, so each is built once, the first time a test asks
 * for its name.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase

import scala.collection.JavaConverters._

import org.apache.hadoop.hbase.{HBaseConfiguration, TableName}
import org.apache.hadoop.hbase.client.{ColumnFamilyDescriptorBuilder, ConnectionFactory, Put, TableDescriptorBuilder}
import org.apache.hadoop.hbase.util.Bytes

/** Writes the tables that the tests read into the local HBase (stubs/hbase/local-hbase.sh). */
object TestTables {
  val People = "readhbase_people"
  val Empty = "readhbase_empty"
  /**
   * score:at holds this millisecond count as decimal text, and the tests compare it with a
   * java.sql.Timestamp of the same number.
   */
  val AtMillis = 1700000000000L

  /** Two rows over the families info and score; r2 has no info:age, and its score:at is empty. */
  lazy val people: String = create(People, Seq(
    ("r1", "info", "name", Bytes.toBytes("Ann")), ("r1", "info", "age", Bytes.toBytes("31")),
    ("r1", "info", "born", Bytes.toBytes("1995-03-04")), ("r1", "score", "math", Bytes.toBytes(97)),
    ("r1", "score", "at", Bytes.toBytes(AtMillis.toString)),
    ("r2", "info", "name", Bytes.toBytes("Bob")), ("r2", "info", "born", Bytes.toBytes("2001-12-24")),
    ("r2", "score", "math", Bytes.toBytes(64)), ("r2", "score", "at", Array.emptyByteArray)))

  lazy val empty: String = create(Empty, Seq())

  private def create(name: String, cells: Seq[(String, String, String, Array[Byte])]): String = {
    val connection = ConnectionFactory.createConnection(HBaseConfiguration.create())
    try {
      val admin = connection.getAdmin
      val table = TableName.valueOf(name)
      // HBase deletes only disabled tables, and dropping the old table makes every run start from
      // exactly these cells.
      if (admin.tableExists(table)) {
        admin.disableTable(table)
        admin.deleteTable(table)
      }
      admin.createTable(TableDescriptorBuilder.newBuilder(table)
        .setColumnFamily(ColumnFamilyDescriptorBuilder.of("info"))
        .setColumnFamily(ColumnFamilyDescriptorBuilder.of("score")).build())
      // Each cell becomes its own Put, all sent in one call; r2's empty score:at is stored as a
      // zero-length value.
      connection.getTable(table).put(cells.map { case (row, cf, qualifier, value) =>
        new Put(Bytes.toBytes(row)).addColumn(Bytes.toBytes(cf), Bytes.toBytes(qualifier), value)
      }.asJava)
      name
    } finally connection.close()
  }
}
