/*
 * Holds one news item as four strings: the content text in mContext, the image path, the title and
 * the type ID, each with a getter and setter.
 */
package org.syvotra.cls;

public class PoliceNewsClass {
	private String mContext = null;	//新闻内容
	private String mImgPath = null;	//新闻图片路径
	private String mTitle = null;	//新闻标题
	private String mTypeID = null;	//新闻类型ID
	
	/**
	 * Takes content, image path, title and type ID in that order and stores them as given, nulls
	 * included.
	 */
	public PoliceNewsClass(String context, String imgpath, String title, String typeid){
		this.mContext = context;
		this.mImgPath = imgpath;
		this.mTitle = title;
		this.mTypeID = typeid;
	}
	
	public void setContext(String context){
		this.mContext = context;
	}
	
	public String getContext(){
		return this.mContext;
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
	
	public void setTypeID(String typeid){
		this.mTypeID = typeid;
	}
	
	public String getTypeID(){
		return this.mTypeID;
	}
}
