package unicredit.spark

import scala.collection.JavaConverters._

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.HBaseConfiguration
import org.apache.hadoop.hbase.client.Result
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.mapreduce.TableInputFormat
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD

/**
 * Stand-in for the hbase-rdd library, which no reachable registry serves: reads an HBase table
 * into an RDD through HBase's TableInputFormat, each row as (key, family -> qualifier -> value).
 */
package object hbase {

  class HBaseConfig(val conf: Configuration)

  object HBaseConfig {
    def apply(): HBaseConfig = new HBaseConfig(HBaseConfiguration.create())
  }

  /** Decodes a row key or a cell value from its bytes. */
  trait Reads[A] extends Serializable {
    def read(bytes: Array[Byte]): A
  }

  implicit val bytesReads: Reads[Array[Byte]] = new Reads[Array[Byte]] {
    def read(bytes: Array[Byte]): Array[Byte] = bytes
  }

  implicit val longReads: Reads[Long] = new Reads[Long] {
    def read(bytes: Array[Byte]): Long = Bytes.toLong(bytes)
  }

  implicit class HBaseSparkContext(sc: SparkContext) {

    /** The rows of table, restricted to the given qualifiers of each family, keyed by the row key as text. */
    def hbase[V](table: String, columns: Map[String, Set[String]])
                (implicit config: HBaseConfig, values: Reads[V]): RDD[(String, Map[String, Map[String, V]])] =
      read(table, columns, config, values).map { case (key, row) => (Bytes.toString(key), row) }

    /** The same rows, with the row key decoded as K. */
    def hbase[K, V](table: String, columns: Map[String, Set[String]])
                   (implicit config: HBaseConfig, keys: Reads[K], values: Reads[V]): RDD[(K, Map[String, Map[String, V]])] =
      read(table, columns, config, values).map { case (key, row) => (keys.read(key), row) }

    private def read[V](table: String, columns: Map[String, Set[String]], config: HBaseConfig,
                        values: Reads[V]): RDD[(Array[Byte], Map[String, Map[String, V]])] = {
      val conf = new Configuration(config.conf)
      conf.set(TableInputFormat.INPUT_TABLE, table)
      conf.set(TableInputFormat.SCAN_COLUMNS,
        columns.toSeq.flatMap { case (cf, qualifiers) => qualifiers.map(cf + ":" + _) }.mkString(" "))
      sc.newAPIHadoopRDD(conf, classOf[TableInputFormat], classOf[ImmutableBytesWritable], classOf[Result])
        .map { case (key, result) =>
          val families = result.getNoVersionMap.asScala.map { case (cf, cells) =>
            Bytes.toString(cf) -> cells.asScala.map { case (q, v) => Bytes.toString(q) -> values.read(v) }.toMap
          }
          (key.copyBytes(), families.toMap)
        }
    }
  }
}
