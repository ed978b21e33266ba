/*
 * Implements the HBase browsing service: listing table names, building a family and qualifier tree
 * from sampled rows, and sampling a table's columns and rows with optional per-column decode
 * settings. listFiles and getFieldByTableName log in through KerberosUtil before reading.
 * readColHBASE, which readCol wraps, goes straight to HbaseParserUtil.parserHbase. Failures are
 * printed and produce an empty, partial or null result instead of an exception.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.service.imp;

import com.valdarex.tempo.base.util.KerberosUtil;
import com.valdarex.tempo.exception.MineException;
import com.valdarex.tempo.mine.base.utils.HbaseUtil;
import com.valdarex.tempo.mine.cloud.io.readhbase.service.IReadHbaseService;
import com.valdarex.tempo.utils.IDGenerator;
import com.valdarex.tempo.utils.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.springframework.stereotype.Service;

@Service
public class ReadHbaseServiceImpl implements IReadHbaseService {

    /**
     * Passed as it stands to extractTableInfo by getFieldByTableName; when it is null, every cell
     * there decodes as utf-8 STRING.
     */
    private ReadDataParam rdp;

    @Override
    public List<String> listFiles(Map<String, Object> params) {
        List<String> list = new ArrayList<>();
        try {
            HBaseConfiguration config = new HBaseConfiguration();
            KerberosUtil.loginHbase(config);
            TableName [] tableName = HbaseUtil.getAllTables(false);
            for(int i=0;i<tableName.length;i++){
                String fileName = tableName[i].getNameAsString();
                list.add(fileName);
            }
        } catch (IOException e) {
            // An IOException from login or listing is printed, and the names gathered so far are
            // returned.
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public List<Map<String, Object>> getFieldByTableName(Map<String, Object> params) {
        HbaseParserUtil.TableInfo tabInfo = new HbaseParserUtil.TableInfo();
        // A missing or blank name returns null rather than an empty list.
        if(params.get("name") == null || params.get("name").toString().equals("") ){
            return null;
        }
        String tableName = params.get("name").toString();
        List<Map<String, Object>> res = new ArrayList<>();
        try {
            HBaseConfiguration config = new HBaseConfiguration();
            KerberosUtil.loginHbase(config);
            // Samples up to 100 rows to discover qualifiers, so a qualifier absent from those rows
            // is missing from the tree; the row key column name key plays no part in the tree.
            tabInfo = HbaseParserUtil.extractTableInfo(tableName, 100, "key", rdp);
            Map<String, List<String>> fieldInfo = tabInfo.getCfColumnsMap();
            // Family nodes follow HashMap key order, not first sight; the fields under each family
            // keep first-seen order.
            Iterator<String> ite = fieldInfo.keySet().iterator();
            while(ite.hasNext()){
                String itemName = ite.next();
                List<String> fields = fieldInfo.get(itemName);
                Map<String, Object> treeNode = new HashMap<>();
                treeNode.put("name",itemName);
                // Every node gets a fresh UUID as idName, so ids differ between calls for the same
                // table.
                treeNode.put("idName", IDGenerator.getUUID() );
                treeNode.put("title",itemName);
                treeNode.put("type", "item");
                List<Map<String, Object>> children = new ArrayList<>();
                for(int i =0;i<fields.size();i++){
                    Map<String, Object> child = new HashMap<>();
                    child.put("name",fields.get(i));
                    child.put("title",fields.get(i));
                    child.put("type","field");
                    child.put("idName", IDGenerator.getUUID());
                    children.add(child);
                }
                treeNode.put("children", children);
                res.add(treeNode);
            }
        } catch (IOException e) {
            // Errors are printed, and the nodes built so far, possibly none, are returned.
            e.printStackTrace();
        } catch (MineException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public Map<String, Object> readCol(Map<String, Object> params) {
        try {
            // Any exception, including bad JSON or a missing parameter, becomes a null result.
            return readColHBASE(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Map<String, Object> readColHBASE(Map<String, Object> params) {
        Map<String, Object> res = new HashMap<>();
        // Status starts as error; only parserHbase switches it to success.
        res.put("status", "error");
        if (params == null) {
            res.put("msg", "parseError");
            return res;
        }
        ReadDataParam rdp = new ReadDataParam();
        List<Map<String, String>> rowDataList=null;
        // rowData is a JSON array of objects with name, type, format, formater, ser and
        // dateformat; for example [{"name":"cf_age","type":"INT","format":"utf-8"}] maps cf_age to
        // INT and utf-8, with null for the absent keys.
        if (params.get("rowData") != null) {
            rowDataList = (List<Map<String, String>>) JSONUtils.json2JavaBean(params.get("rowData").toString(),
                    List.class);
            Map<String,String> mapData = new HashMap<>();
            Map<String,String> mapType = new HashMap<>();
            Map<String,String> formatterType = new HashMap<>();
            Map<String,String> serType = new HashMap<>();
            Map<String,String> dateType = new HashMap<>();
            // Rowkey must accompany rowData; calling toString on a missing value throws, and
            // readCol turns that into null.
            String rowKey = params.get("Rowkey").toString();
            for(Map<String, String> map:rowDataList){
                mapData.put(map.get("name"), map.get("format"));
                formatterType.put(map.get("name"), map.get("formater"));
                serType.put(map.get("name"), map.get("ser"));
                dateType.put(map.get("name"), map.get("dateformat"));
            }
            for(Map<String, String> map:rowDataList){
                mapType.put(map.get("name"), map.get("type"));
            }
            rdp.setRowkey(rowKey);
            rdp.setStructEncodeType(mapData);
            rdp.setStructEncodeDataType(mapType);
            rdp.setStructFormatterType(formatterType);
            rdp.setStructSerType(serType);
            rdp.setStructDateFormatType(dateType);


        }
        // fileNameParam is required in every request and names the HBase table; without rowData,
        // rdp keeps null maps and the col_key row key.
        rdp.setFileName(params.get("fileNameParam").toString());
        res.put("fileName", rdp.getFileName());
        if (res.get("msg") != null) {
            return res;
        }
        // parserHbase adds cols, datas and success, or a msg code, to this same map.
        res = HbaseParserUtil.parserHbase(res, rdp);
        return res;
    }

}
