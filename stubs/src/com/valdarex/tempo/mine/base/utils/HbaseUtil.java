/*
 * Lists table names through a fresh Admin connection, optionally including system tables.
 */
package com.valdarex.tempo.mine.base.utils;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;

/**
 * Stand-in for the platform's HBase helper: lists the tables through the HBase client's Admin.
 */
public class HbaseUtil {

    public static TableName[] getAllTables(boolean includeSysTables) throws IOException {
        try (Connection connection = ConnectionFactory.createConnection(HBaseConfiguration.create());
             Admin admin = connection.getAdmin()) {
            return admin.listTableNames((Pattern) null, includeSysTables);
        }
    }
}
