/*
 * Holds one notice as five strings, content, publish date, image path, title and type ID, with
 * matching getters and setters.
 */
package org.syvotra.cls;

public class NoticeClass {
	private String mContent = null;	//公告内容
	private String mDate = null;	//公告发布日期
	private String mImgPath = null;	//公告图片路径
	private String mTitle = null;	//公告标题
	private String mTypeID = null;	//公告类型ID
	
	/**
	 * Parameters share the field names, so the this. prefix is what assigns the fields; the order
	 * is content, date, image path, title, type ID, which differs from the order of the setters
	 * below.
	 */
	public NoticeClass(String mContent, String mDate, String mImgPath, String mTitle, String mTypeID){
		this.mContent = mContent;
		this.mDate = mDate;
		this.mImgPath = mImgPath;
		this.mTitle = mTitle;
		this.mTypeID = mTypeID;
		
	}
	
	public void setContent(String content){
		this.mContent = content;
	}
	
	public String getContent(){
		return this.mContent;
	}
	
	public void setImgPath(String imgpath){
		this.mImgPath = imgpath;
	}
	
	public String getImgPath(){
		return this.mImgPath;
	}
	
	public void setTitle(String title){
		this.mTitle = title;
	}
	
	public String getTitle(){
		return this.mTitle;
	}
	
	public void setDate(String date){
		this.mDate = date;
	}
	
	public String getDate(){
		return this.mDate;
	}
	
	public void setTypeID(String typeid){
		this.mTypeID = typeid;
	}
	
	public String getTypeID(){
		return this.mTypeID;
	}
}
