/*
 * Reads a sample of rows from an HBase table and turns them into column descriptions plus
 * string-valued row maps. parserHbase is the entry point: it calls extractTableInfo with a 50-row
 * limit and copies the result, or an error code, into the caller's response map. extractTableInfo
 * scans the table region by region, decodes each cell according to per-column settings from
 * ReadDataParam, and records every family and qualifier seen in a TableInfo. updatColType stands
 * apart and refines column types from one row of text values.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.service.imp;

import com.valdarex.tempo.exception.MineException;
import com.valdarex.tempo.mine.cloud.io.readhbase.behavior.DataTypeConfig;
import com.valdarex.tempo.mine.cloud.io.readhbase.behavior.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HRegionInfo;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.log4j.Logger;

public class HbaseParserUtil {
	
	private static Logger LOGGER = Logger.getLogger(HbaseParserUtil.class);

	public static Map<String, Object> parserHbase(Map<String, Object> res, ReadDataParam rdp) {
		List<MineColumn> cols = new ArrayList<MineColumn>();
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		String rowkey=rdp.getRowkey();
		Boolean hasError = false;
		try {
			String tabName = rdp.getFileName();
			// The row limit is fixed at 50; the row key column takes the name held in rdp.
			TableInfo ti = HbaseParserUtil.extractTableInfo(tabName,50,rowkey, rdp);
			cols = ti.getCols();
			datas=ti.getDatas();
		} catch (IOException e) {
			// Failures are reported through msg and leave status untouched, so the caller's own
			// default status stays in the result.
			LOGGER.error(e.getMessage(), e);
			res.put("msg", e.getMessage());
			hasError = true;
		} catch (MineException e) {
			LOGGER.error(e.getMessage(), e);
			res.put("msg", e.getMessage());
			hasError = true;
		}
		// These checks run only without an earlier error; a table with no rows yields msg
		// maxRowError and no cols or datas.
		if (!hasError && cols.size()==0 ) {
			res.put("msg", "maxColError");
			hasError = true;
		} else if (!hasError && datas.size()==0 ) {
			res.put("msg", "maxRowError");
			hasError = true;
		}
		if (!hasError) {
			res.put("cols", cols);
			res.put("datas", datas);
			res.put("status", "success");
		}
		return res;
	}
	

    /**
     * Returns at most rows rows; cols holds the row key column first, then one column per
     * family_qualifier pair met, in HashMap order.
     */
    public static TableInfo extractTableInfo(String tabName,int rows, String keyColumName,ReadDataParam rdp) throws IOException,MineException {
    	TableInfo tabInfo = new TableInfo() ;
		// Connection settings come from the HBase configuration on the classpath, not from rdp.
		Configuration config = new HBaseConfiguration();

		TableName tn =TableName.valueOf(tabName);
		HRegionInfo regionInfo = null;
		// Connection and Admin are closed in the outer finally; the Table is closed by
		// try-with-resources before that finally runs.
		Connection connection = ConnectionFactory.createConnection(config);
		Admin admin = connection.getAdmin();
		try (Table table = connection.getTable(tn)) {
			// A missing table raises MineException, which parserHbase reports through msg.
			if(!admin.tableExists(tn)){
				throw new MineException("Hbase table "+tabName + " not found ");
			}
			List<HRegionInfo> lr = admin.getTableRegions(tn);
			Result r = null;
			if(lr==null){
				LOGGER.warn("No region found for table "+tabName);
			}
			Iterator<HRegionInfo> ir = lr.iterator();
			int curRows = 0;
			// The row key column is added before any scanning, so it stays first in cols.
			tabInfo.getCols().add(HbaseParserUtil.newRowKeyColumn(keyColumName));
			Map<String, MineColumn> colsMap = new HashMap<String, MineColumn>();
			Map<String, String> mapData = new HashMap<String, String>();
			Map<String, String> mapType = new HashMap<String, String>();
			Map<String, String> formatterType = new HashMap<String, String>();
			Map<String, String> serType = new HashMap<String, String>();
			Map<String, String> dateType = new HashMap<String, String>();
			// Without rdp, or with one of its maps null, the empty defaults make every cell decode
			// as utf-8 STRING.
			if(rdp!=null){
				if(rdp.getStructEncodeType()!=null){
					mapData = rdp.getStructEncodeType();
				}
				if(rdp.getStructEncodeDataType()!=null){
					mapType = rdp.getStructEncodeDataType();
				}
				if(rdp.getStructFormatterType()!=null){
					formatterType = rdp.getStructFormatterType();
				}
				if(rdp.getStructSerType()!=null){
					serType = rdp.getStructSerType();
				}
				if(rdp.getStructDateFormatType()!=null){
					dateType = rdp.getStructDateFormatType();
				}

			}

			// curRows counts across regions: with rows 50 and regions of 30 and 40 rows, the first
			// region gives 30 and the second stops after 20.
			while (ir.hasNext()&&curRows<rows) {
				regionInfo = ir.next();
				ResultScanner scanner = null;
				byte[] startRowkey = regionInfo.getStartKey();
				byte[] endRowkey = regionInfo.getEndKey();
				Scan sc = new Scan();
				// With batch 100, a row holding more than 100 cells arrives as several Results,
				// and each is counted and stored as a separate row entry.
				sc.setBatch(100);
				// Each scan is bounded by the region's own key range; HBase uses empty keys for
				// the first region's start and the last region's end, meaning unbounded.
				sc.setStartRow(startRowkey);
				sc.setStopRow(endRowkey);
				try {
					scanner = table.getScanner(sc);
					Iterator<Result> iter = scanner.iterator();
					while (iter.hasNext()&&curRows<rows) {
						Map<String, String> data = new HashMap<String, String>();
						r = iter.next();
						// Row key bytes are turned into text with the platform default charset,
						// unlike cell values, which go through Utils.
						data.put(keyColumName, new String(r.getRow()));
						Iterator<Cell> iterator = r.listCells().iterator();
						while (iterator.hasNext()) {
							Cell kv = iterator.next();
							String qualifier = Bytes.toString(CellUtil.cloneQualifier(kv));
							String family = Bytes.toString(CellUtil.cloneFamily(kv));
							tabInfo.addColumn(family,qualifier);
							// Family cf and qualifier age give the key cf_age, which is also how
							// the rdp maps are keyed.
							String colsName =  family+"_"+qualifier;
							String format="utf-8";
							String formatter="utf-8";
							String datatype="STRING";
							String ser="";
							String dateformat="";
							// A column's settings apply only when it has an entry in the encode
							// map; the other four values are then read as they are, so a name
							// absent from one of those maps gives null there.
							if(mapData.get(colsName)!=null){
								format=mapData.get(colsName);
								datatype=mapType.get(colsName);
								formatter=formatterType.get(colsName);
								ser=serType.get(colsName);
								dateformat=dateType.get(colsName);
							}

							DataTypeConfig dtc = new DataTypeConfig(1,colsName,datatype, format);
							// Decoding uses the chosen type and format; a null decoded value is
							// stored as null in the row map.
							Object dataGeted=Utils.getDataFromType(CellUtil.cloneValue(kv), dtc);
							data.put(colsName, dataGeted == null ? null : dataGeted.toString());
							MineColumn mc = HbaseParserUtil.createColumn(colsName, colsName, datatype, "regular",format,formatter,ser,dateformat);
							// Later cells with the same name overwrite the entry, so each column
							// appears once in cols.
							colsMap.put(colsName, mc);
						}
						curRows += 1;
						tabInfo.getDatas().add(data);
					}
				} finally {
					// The scanner is closed per region even when decoding throws.
					if (scanner != null) scanner.close();
				}
			}
			for(Map.Entry<String, MineColumn> en:colsMap.entrySet()){
				tabInfo.getCols().add(en.getValue());
			}
		} finally {
			admin.close();
			connection.close();
		}
		return tabInfo;
	}
 
    /**
     * Describes the row key column as an id-role STRING column named by the caller.
     */
    public static MineColumn newRowKeyColumn(String keyColumName){
       MineColumn keyCol = new MineColumn();
       keyCol.setName(keyColumName);
       keyCol.setDesc(keyColumName);
       keyCol.setType("STRING");
       keyCol.setRole("id");
       return keyCol;
    }
    
    /**
     * extractTableInfo passes the column name as both name and desc, with role regular.
     */
    public static MineColumn createColumn(String name,String desc,String type,String role,String format,String formatter,String ser,String dateformat){
        MineColumn col = new MineColumn();
        col.setName(name);
        col.setDesc(desc);
        col.setType(type);
        col.setRole(role);
        col.setFormat(format);
        col.setFormater(formatter);
        col.setSer(ser);
        col.setDateformat(dateformat);
        return col;
     }

	/**
	 * Merges a type guessed from each text value into the matching column's type; column i reads
	 * values[i+startCol-1], so startCol 1 pairs the first column with values[0], and a short array
	 * gives an empty value.
	 */
	public static void updatColType(String[] values, List<MineColumn> cols, int startCol) {
		for(int i=0;i<cols.size();i++){
			String value = "";
			if(values.length>(i+startCol-1)){
				value = values[(i+startCol-1)];
			}
			MineColumn col = cols.get(i);
			String dataType= "STRING";
			String preDataType= col.getType();
			// An empty value matches the integer pattern because its digits may be absent; the
			// decimal pattern needs a dot followed by digits and allows no plus sign, so .5 and
			// -1.25 count as DOUBLE but 1. and +1.5 count as STRING.
			if (Pattern.matches("^[-\\+]?[\\d]*$", value)) {
				dataType = "INT";
			}else if (Pattern.matches("-?[0-9]*(\\.{1})[0-9]+", value)) {
				dataType = "DOUBLE";
			}
			// An empty type takes the guess as it is; otherwise STRING outranks DOUBLE, which
			// outranks INT, so INT followed by 3.5 gives DOUBLE and DOUBLE followed by abc gives
			// STRING.
			if(preDataType.equals("")){
				col.setType(dataType);
			}else if ("STRING".equals(dataType) || "STRING".equals(preDataType)) {
				col.setType("STRING");
			} else if ("DOUBLE".equals(dataType) || "DOUBLE".equals(preDataType)) {
				col.setType("DOUBLE");
			}else{
				col.setType("INT");
			}
		}
	}
    /**
     * Holds what extractTableInfo gathers: the row maps, the column descriptions, and the families
     * in order of first sight, each with its distinct qualifiers in order of first sight.
     */
    static class TableInfo{
		List<Map<String,String>> datas=new ArrayList<Map<String,String>>();
		List<MineColumn> cols=new ArrayList<MineColumn>();
		List<String> cfs=new ArrayList<String>();

		public List<String> getCfs() {
			return cfs;
		}

		public Map<String, List<String>> getCfColumnsMap() {
			return cfColumnsMap;
		}

		Map<String, List<String>> cfColumnsMap=new HashMap();
		
		public List<Map<String, String>> getDatas() {
			return datas;
		}
		public List<MineColumn> getCols() {
			return cols;
		}
		
		
		/**
		 * Registers a family on first sight and appends a qualifier only if it is not yet listed
		 * under that family, so repeated cells across rows add nothing.
		 */
		public void addColumn(String cf,String column){
			List<String> columns=cfColumnsMap.get(cf);
			if(columns==null){
				columns=new ArrayList<String>();
				cfColumnsMap.put(cf, columns);
				this.cfs.add(cf);
			}
			if(columns.indexOf(column)==-1){
				columns.add(column);
			}
		}
		
		public void addData(Map<String,String> data){
			
		}
		
	}

}
