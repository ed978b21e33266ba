/*
 * Reads an HBase table into a Spark DataFrame and publishes it with its metadata on the "out"
 * port. execute splits the non-key attributes into column families by the text before the first
 * underscore of each name, builds a DataTypeConfig per column, logs in with Kerberos, and calls
 * readByCredit to scan the table. Utils.extractSeqFromValue then turns each HBase row into a Row
 * ordered by attribute index. The schema is built from the same indices, so row positions and
 * schema positions must agree. getDataFromType decodes each cell's bytes according to the column's
 * "+"-separated format string.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.behavior

import java.text.SimpleDateFormat

import com.valdarex.tempo.exception.MineException
import com.valdarex.tempo.mine.cloud.io.input.behavior.DataInputBehavior
import com.valdarex.tempo.mine.operator.Execution
import com.valdarex.tempo.mine.operator.datameta._
import com.valdarex.tempo.mine.operator.statsutils.MineAlgUtil
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Row, SparkSession}
import org.apache.spark.SparkContext
import org.apache.hadoop.hive.hbase.TempoKerberosLoginUtil
import org.apache.log4j.Logger
import unicredit.spark.hbase._

import collection.JavaConversions._
import scala.collection.immutable.{Map, Set}

/**
 * order is the attribute index, name is the qualifier (the text after the first underscore),
 * sparkType is the metadata type name, and format is split on "+", as in "char+UTF-8" or
 * "long+byte".
 */
case class DataTypeConfig(order: Int, name: String, sparkType: String, format: String) {
}

/**
 * Compared against the first part of a format string, and for long-stored dates against the second
 * part; the number and date string patterns share the value "char".
 */
object CONGIG_CONSTANS {
  val NUMBER_STOREPATTERN_BYTE = "byte"
  val NUMBER_STOREPATTERN_STRING = "char"
  val DATE_STOREPATTERN_STRING = "char"
  val DATE_STOREPATTERN_LONG = "long"
}

class ReadHbaseBehavior extends DataInputBehavior {
  val LOGGER: Logger = Logger.getLogger(getClass())

  val util = new MineAlgUtil()

  /**
    * 从hbase数据库读取数据
    *
    * @param execution 组件
    */
  override def execute(execution: Execution): Unit = {

    val spark = SparkSession.builder.getOrCreate()
    val sc = spark.sparkContext

    val tableName: String = getString("curFileName")
    var keyColumnName: String = getString("readhbaseRowkey")
    // Without a readhbaseRowkey value the key column is assumed to be named "key"; that attribute
    // is left out of the family grouping because its value comes from the row key.
    if (keyColumnName == null)
      keyColumnName = "key"
    val metadata = getMeta("metadata")
    val metaList = getMapList("metadata")
    val attributes = metadata.getAttributes.filter(p => p._2.getName != keyColumnName)
    // An attribute named "info_age" yields family "info" and qualifier "age"; distinct keeps one
    // entry per family.
    val cfs = attributes.map(f => getCFFromAttri(f._2)._1).toList.distinct

    val attributesByCf = cfs.map(cf => (cf, attributes.filter(p => getCFFromAttri(p._2)._1 == cf)))
    //组装matedata的列信息
    var mapColumns = Map.empty[String, Set[DataTypeConfig]]
    attributesByCf.foreach(f => {
      val set = f._2.map(f1 => {
        // The format is element 4 of the metadata list entry whose key is the attribute index as a
        // string; Option.get throws if that entry is missing.
        val format = metaList.get(f1._2.getIndex.toString).get(4)
        DataTypeConfig(f1._2.getIndex, getCFFromAttri(f1._2)._2, f1._2.getType, format)
      }).toSet
      mapColumns += (f._1 -> set)
    })
    //认证hbase
    TempoKerberosLoginUtil.loginHbaseWithKeyTabFile()
    //获取数据集
    val hbaseRdd = readByCredit(sc, tableName, mapColumns, keyColumnName, "STRING")
    //获取元数据的Attribute
    val metas = changeToImutable(metadata)
    // Only the StructType is used; the column triples and vector names are discarded.
    val schema = schemaProducer(metas)._1
    //将RDD转化为dataframe
    var df = spark.createDataFrame(hbaseRdd, schema)
    //构建输出的dataset
    var mineDataset = new MineDataSet
    //获取异常的列名
    df = util.logNullColumns(df, execution)
    //设置metedata
    mineDataset.setData(df)
    mineDataset.setMeta(metadata)
    this.setOutPortValue("out", mineDataset)

  }

  /**
   * Copies the metadata's attributes into an immutable Map keyed as in the source.
   */
  def changeToImutable(metadata: Meta): Map[String, Attribute] = {
    var metas = Map.empty[String, Attribute]
    metadata.getAttributes.foreach(f => {
      metas += (f._1 -> f._2)
    })
    metas
  }

  //获取CF和columnName
  def getCFFromAttri(attri: Attribute): (String, String) = {

    val name = attri.getName
    // A name without an underscore makes indexOf return -1, and substring(0, -1) then throws
    // StringIndexOutOfBoundsException.
    val index = name.indexOf("_")
    (name.substring(0, index), name.substring(index + 1, name.length))

  }

  /**
    * 产生schema
    *
    * @param metas 数据集头信息
    */
  private def schemaProducer(metas: Map[String, Attribute]): (StructType, Array[(String, String, DataType)], Array[String]) = {
    // Slots are filled by getIndex, so indices must run from 0 to size-1 with no gaps or repeats;
    // an index that is too large throws, and a gap leaves a null slot that fails when fields are
    // built.
    val cols = Array.ofDim[(String, String, DataType)](metas.size)
    var vectorArray = Array.empty[String]
    metas.map(x => {
      cols(x._2.getIndex) = Tuple3(
        x._2.getName
        , x._2.getType
        , findType(x._2.getType))
      val tpe = x._2.getType
      tpe match {
        // Collects TEMPO_VECTOR column names, which are returned but not used by execute.
        case "TEMPO_VECTOR" => vectorArray = vectorArray :+ x._2.getName
        case _ =>
      }

    })

    var fields = Seq[StructField]()
    (0 until cols.length).foreach { i =>
      fields = fields :+ StructField(cols(i)._1, cols(i)._3, nullable = true)
    }
    val schema = StructType(fields)

    (schema, cols, vectorArray)
  }

  /**
    * 匹配类型
    *
    * @param t 类型名称
    */
  private def findType(t: String): DataType = t match {
    case "INT" => IntegerType
    case "FLOAT" => FloatType
    case "DOUBLE" => DoubleType
    case "LONG" => LongType
    case "TIMESTAMP" => TimestampType
    // DATETIME becomes DateType, matching the java.sql.Date that getDataFromType produces for that
    // type.
    case "DATETIME" => DateType
    case "DECIMAL" => DecimalType.SYSTEM_DEFAULT
    // Types not listed here, including STRING, map to StringType.
    case _ => {
      LOGGER.warn(s"""Tempo: Type "$t" is not recognized, use StringType""")
      StringType
    }
  }

  def readByCredit(sc: SparkContext,
                   tableName: String,
                   columns: Map[String, Set[DataTypeConfig]],
                   keyColumnName: String = "key",
                   keyColumnType: String = "STRING") = {
    // The implicit HBaseConfig is what sc.hbase picks up to connect.
    implicit val config = HBaseConfig()
    // Gives sc.hbase the qualifier names to fetch per family; the order does not matter here.
    val columnHbaseRddUse = columns.map(f => (f._1, f._2.map(_.name))) //用于从hbase加载数据时使用的列结构
    // Orders each family's columns by index so values are decoded in a fixed order.
    val allCfColumSorted = columns.map(f => (f._1, f._2.toSeq.sortBy(_.order))) //用于解析每列数值时使用的列结构

    val allCfs: Seq[String] = extractedSortedCfs(columns)

    // Prints order->name for every column on the driver; map is used only for this side effect.
    allCfColumSorted.map(f => {
      f._2.map(x => println(x.order + "->" + x.name))
    })
    // execute always passes "STRING", which reads the row key as raw bytes; "LONG" reads it as a
    // Long, and any other value throws MineException.
    if (keyColumnType == "STRING") {
      val hbaseRdd = sc.hbase[Array[Byte]](tableName, columnHbaseRddUse)

      hbaseRdd.map(x => Row.fromSeq(Utils.extractSeqFromValue(x._1, allCfs, x._2, allCfColumSorted)))
    } else if (keyColumnType == "LONG") {
      val hbaseRdd = sc.hbase[Long, Array[Byte]](tableName, columnHbaseRddUse)
      hbaseRdd.map(x => Row.fromSeq(Utils.extractSeqFromValue(x._1, allCfs, x._2, allCfColumSorted)))
    } else {
      throw new MineException("not suported key column type:" + keyColumnType)
    }
  }

  def extractedSortedCfs(columns: Map[String, Set[DataTypeConfig]]): Seq[String] = {
    // Families come out ordered by their lowest column index: with info_a at 2, meta_b at 1 and
    // info_c at 3, the result is ("meta", "info").
    val allcols = columns.flatMap(f => {
      f._2.map(x => (x.order, x, f._1))
    })
    val allcolsSorted = allcols.toSeq.sortBy(_._1)
    val allCfs = allcolsSorted.map(x => x._3).distinct
    allCfs
  }

}

object Utils {

  /**
    * 按照指定的数据类型结构,取出对应列中的值,要保证顺序和用于取值的输入参数采用相同的顺序
    */
  def extractSeqFromValue(k: Any, allCfs: Seq[String], v: Map[String, Map[String, Array[Byte]]], allCfColumSorted: Map[String, Seq[DataTypeConfig]]): Seq[Any] = {
    var seqRow = Seq[Any]()
    var orders = Seq[Int]()
    // The values are gathered as the key first, then the families in allCfs order, each family's
    // columns sorted by order, and are then put in order, as the schema is built by getIndex.
    seqRow = seqRow :+ k
    allCfs.map(f => {
      val cf = v.get(f)
      val cols = allCfColumSorted.get(f).getOrElse(Seq())
      if (cf != null) {
        cols.foreach(x => {
          orders = orders :+ x.order
          // A family absent from the row gives null here, so every column in it becomes null.
          val valuesMap = cf.getOrElse(null)
          var value: Array[Byte] = null
          if (valuesMap != null && valuesMap.contains(x.name)) {
            value = valuesMap.get(x.name).getOrElse(null)

          }
          // getDataFromType also returns null for an empty byte array.
          if (value != null)
            seqRow = seqRow :+ getDataFromType(value, x)
          else
            seqRow = seqRow :+ null
        })
      }
    }
    )
    // The key column holds the one index that no family column holds.
    val keyOrder = (0 to orders.size).diff(orders).head
    (keyOrder +: orders).zip(seqRow).sortBy(_._1).map(_._2)
  }

  /**
   * Decodes exactly as getDataFromType does but skips its null-or-empty check, so an empty array
   * reaches the decoder; for "char" INT, "".toInt throws and is wrapped in MineException.
   */
  def getNullValue(data: Array[Byte], config: DataTypeConfig): Any = {
    val formats = config.format.split("\\+")
    val columnInfo = s"{name:${config.name}, type:${config.sparkType}, format:${config.format}}"
    val storePattern = formats(0)
    try {
      config.sparkType match {
        case "DECIMAL" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toBigDecimal(data)
            case _ => {
              val stringCharset = formats(1)
              new java.math.BigDecimal(new String(data, stringCharset))
            }
          }
        }
        case "DOUBLE" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toDouble(data)
            case _ => {
              val stringCharset = formats(1)
              new String(data, stringCharset).toDouble
            }
          }
        }
        case "FLOAT" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toFloat(data)
            case _ => {
              val stringCharset = formats(1)
              new String(data, stringCharset).toFloat
            }
          }
        }
        case "LONG" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toLong(data)
            case _ => {
              val stringCharset = formats(1)
              new String(data, stringCharset).toLong
            }
          }
        }
        case "INT" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toInt(data)
            case _ => {
              val stringCharset = formats(1)
              new String(data, stringCharset).toInt
            }
          }
        }
        case "TIMESTAMP" | "DATETIME" => {
          val timeLongValue = getDateTimeValue(data, storePattern, formats, config)
          config.sparkType match {
            case "DATETIME" => new java.sql.Date(timeLongValue)
            case "TIMESTAMP" => new java.sql.Timestamp(timeLongValue)
          }
        }
        case "STRING" | "TEXT" => new String(data, storePattern)
        case others => Bytes.toString(data)
      }
    } catch {
      case ex: Exception => {
        throw new MineException(s"${ex.getClass.getCanonicalName} => ${columnInfo} => ${ex.getMessage}", ex)
      }
    }
  }

  def getDataFromType(data: Array[Byte], config: DataTypeConfig): Any = {
    val formats = config.format.split("\\+")
    val columnInfo = s"{name:${config.name}, type:${config.sparkType}, format:${config.format}}"
    val storePattern = formats(0)
    // Null or empty cells become SQL nulls before any format is parsed.
    if (data == null || data.length == 0) return null
    try {
      config.sparkType match {
        case "DECIMAL" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toBigDecimal(data)
            case _ => {
              // Any pattern other than "byte" needs a charset as the second part; a format with no
              // second part throws ArrayIndexOutOfBoundsException, which is wrapped below.
              val stringCharset = formats(1)
              new java.math.BigDecimal(new String(data, stringCharset))
            }
          }
        }
        case "DOUBLE" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toDouble(data)
            case _ => {
              val stringCharset = formats(1)
              new String(data, stringCharset).toDouble
            }
          }
        }
        case "FLOAT" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toFloat(data)
            case _ => {
              val stringCharset = formats(1)
              new String(data, stringCharset).toFloat
            }
          }
        }
        case "LONG" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toLong(data)
            case _ => {
              val stringCharset = formats(1)
              new String(data, stringCharset).toLong
            }
          }
        }
        case "INT" => {
          storePattern match {
            case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => Bytes.toInt(data)
            case _ => {
              val stringCharset = formats(1)
              new String(data, stringCharset).toInt
            }
          }
        }
        case "TIMESTAMP" | "DATETIME" => {
          val timeLongValue = getDateTimeValue(data, storePattern, formats, config)
          config.sparkType match {
            case "DATETIME" => new java.sql.Date(timeLongValue)
            case "TIMESTAMP" => new java.sql.Timestamp(timeLongValue)
          }
        }
        // For STRING and TEXT the first part itself is used as the charset name, so the format
        // must start with one, such as "UTF-8".
        case "STRING" | "TEXT" => new String(data, storePattern)
        // Unlisted types are decoded as UTF-8 text.
        case others => Bytes.toString(data)
      }
    } catch {
      // Every decoding failure is rethrown as MineException carrying the exception class, the
      // column's name, type and format, and the cause.
      case ex: Exception => {
        throw new MineException(s"${ex.getClass.getCanonicalName} => ${columnInfo} => ${ex.getMessage}", ex)
      }
    }
  }

  def getDateTimeValue(data: Array[Byte], storePattern: String, formats: Array[String], config: DataTypeConfig): Long = {
    var timeLongValue: Long = 0l
    // "long+byte" reads an 8-byte epoch-millisecond value; "long" followed by anything else parses
    // the UTF-8 text as a decimal millisecond count.
    if (storePattern == CONGIG_CONSTANS.DATE_STOREPATTERN_LONG) {
      val longStoreFormat = formats(1)
      longStoreFormat match {
        case CONGIG_CONSTANS.NUMBER_STOREPATTERN_BYTE => {
          timeLongValue = Bytes.toLong(data)
        }
        case others => {
          timeLongValue = Bytes.toString(data).toLong
        }
      }
    } else {
      val stringCharset = formats(1)
      // A date format is charset+pattern, as in "char+UTF-8+yyyy-MM-dd"; more than three parts
      // means the pattern itself contained "+", which is rejected.
      if (formats.length > 3) throw new MineException(s"""Illegal dateformat pattern:${config.format}, may be "+" in date time format?""")

      val dateFormat = formats(2)
      // SimpleDateFormat parses the text in the JVM default time zone, and getTime gives epoch
      // milliseconds.
      timeLongValue = new SimpleDateFormat(dateFormat).parse(new String(data, stringCharset)).getTime()
    }
    timeLongValue
  }
}
