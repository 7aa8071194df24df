/*
 * Holds one complaint record as plain string fields, each with a getter and a setter. Dates and
 * picture lists travel as whatever text the caller supplies, and no value is parsed or checked.
 */
package org.syvotra.cls;

/**
 * 功能 投诉类
 */
public class T_ComplaintEntity {
	/**
	 * Every field starts null and stays null until its setter runs, because no constructor takes
	 * values.
	 */
	private String id;
	private String complaintContent;
	private String address;
	private String complaintDate;
	private String picList;
	private String peplyContent;
	/**
	 * 主键
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * 投诉内容
	 */
	public String getComplaintContent() {
		return complaintContent;
	}

	public void setComplaintContent(String complaintContent) {
		this.complaintContent = complaintContent;
	}
	/**
	 * 地址
	 */
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * 投诉日期
	 */
	public String getComplaintDate() {
		return complaintDate;
	}
	public void setComplaintDate(String complaintDate) {
		this.complaintDate = complaintDate;
	}
	/**
	 * 图片集
	 */
	public String getPicList() {
		return picList;
	}
	public void setPicList(String picList) {
		this.picList = picList;
	}
	/**
	 * 回复内容
	 */
	public String getPeplyContent() {
		return peplyContent;
	}
	public void setPeplyContent(String peplyContent) {
		this.peplyContent = peplyContent;
	}
	
}
