package com.valdarex.tempo.mine.cloud.io.readhbase.service;

import java.util.List;
import java.util.Map;

/**
 * Operations behind ReadHbaseController. Table names passed in params are HBase table names of the
 * kind listFiles returns.
 */
public interface IReadHbaseService {
    /**
     * 获取所有Hbase表名
     * @param params
     * @return
     */
    List<String> listFiles(Map<String, Object> params);
    /**
     * 获取表的属性
     * @param params
     * @return
     */
    Map<String, Object> readCol(Map<String, Object> params);
    /**
     * 获取表格的属性（Hbase)
     * @param params
     * @return
     */
    Map<String, Object> readColHBASE(Map<String, Object> params);
    /**
     * 获取表字段以及列族
     * @param params
     * @return
     */
    List<Map<String, Object>> getFieldByTableName(Map<String, Object> params);
}
