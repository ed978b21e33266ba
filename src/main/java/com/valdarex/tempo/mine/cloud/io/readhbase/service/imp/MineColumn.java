package com.valdarex.tempo.mine.cloud.io.readhbase.service.imp;

/**
 * One column of a sampled table: its name and description, data type, role (id or regular) and
 * the format settings that say how its HBase bytes are decoded.
 */
public class MineColumn {

	private String name;
	private String desc;
	private String type;
	private String role;
	private String format;
	private String formater;
	private String ser;
	private String dateformat;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormater() {
		return formater;
	}

	public void setFormater(String formater) {
		this.formater = formater;
	}

	public String getSer() {
		return ser;
	}

	public void setSer(String ser) {
		this.ser = ser;
	}

	public String getDateformat() {
		return dateformat;
	}

	public void setDateformat(String dateformat) {
		this.dateformat = dateformat;
	}
}
