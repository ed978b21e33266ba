package org.apache.hadoop.hive.hbase

/**
 * Stand-in for the platform's keytab sign-in to HBase. There is no KDC here: it signs nobody in
 * and lets the caller go on with the plain (unsecured) HBase client.
 */
object TempoKerberosLoginUtil {
  def loginHbaseWithKeyTabFile(): Unit = {}
}
