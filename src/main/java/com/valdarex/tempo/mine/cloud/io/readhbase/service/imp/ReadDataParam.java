/*
 * Carries the inputs for one HBase sample read: the table name, the row key column name, and
 * per-column settings keyed by the family_qualifier column name.
 */
package com.valdarex.tempo.mine.cloud.io.readhbase.service.imp;

import java.util.Map;

public class ReadDataParam {

	private String fileName = "";
	private Object rowData = null;
	/**
	 * Character format per column; extractTableInfo uses a column's other settings only when the
	 * column has an entry here.
	 */
	private Map<String,String> structEncodeType=null;
	/**
	 * Type name per column; it is handed to the decoder and set on the column description.
	 */
	private  Map<String,String> structEncodeDataType=null;//数据类型
	/**
	 * Copied onto the column description as its formatter.
	 */
	private  Map<String,String> structFormatterType=null;//超长格式化
	/**
	 * Copied onto the column description as ser.
	 */
	private  Map<String,String> structSerType=null;
	/**
	 * Copied onto the column description as dateformat.
	 */
	private  Map<String,String> structDateFormatType=null;//日期格式
	/**
	 * Name given to the row key column; it stays col_key unless the request supplies Rowkey.
	 */
	private String Rowkey="col_key";

	/**
	 *  文件上传失败
	 */
	public static final String FILE_UPLOAD_ERROR = "uploadError";
	/**
	 *  文件解析失败
	 */
	public static final String FILE_PARSE_ERROR = "parseError";
	/**
	 *  文件空
	 */
	public static final String FILE_EMPTY_ERROR = "emptyError";

	public Map<String,String> getStructEncodeDataType() {
		return structEncodeDataType;
	}

	public void setStructEncodeDataType(Map<String,String> structEncodeDataType) {
		this.structEncodeDataType = structEncodeDataType;
	}

	public  Map<String,String> getStructFormatterType() {
		return structFormatterType;
	}

	public void setStructFormatterType(Map<String,String> structFormatterType) {
		this.structFormatterType = structFormatterType;
	}

	public String getRowkey() {
		return Rowkey;
	}

	public void setRowkey(String rowkey) {
		Rowkey = rowkey;
	}

	public Map<String,String> getStructEncodeType() {		return structEncodeType;
	}

	public void setStructEncodeType(Map<String,String> structEncodeType) {		this.structEncodeType = structEncodeType;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Object getRowData() {
		return rowData;
	}
	public void setRowData(Object rowData) {
		this.rowData = rowData;
	}

	public  Map<String,String> getStructSerType() {
		return structSerType;
	}

	public void setStructSerType(Map<String,String> structSerType) {
		this.structSerType = structSerType;
	}

	public  Map<String,String> getStructDateFormatType() {
		return structDateFormatType;
	}

	public void setStructDateFormatType(Map<String,String> structDateFormatType) {
		this.structDateFormatType = structDateFormatType;
	}
}
