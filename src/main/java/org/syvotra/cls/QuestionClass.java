/*
 * Holds one question and its reply: question ID, question text, replier name, reply text, type
 * name and a reply flag, all as strings with getters and setters.
 */
package org.syvotra.cls;

public class QuestionClass {
	
	private String QuesId = null;		//提问ID
	private String MsgContent = null;	//提问内容
	private String ReplyName = null;	//回复人
	private String ReplyContent = null;//回复内容
	private String TypeName = null;		//类型名称
	/**
	 * The reply flag is a String rather than a boolean, so its meaning depends on the text that
	 * callers store and compare.
	 */
	private String IsReplay = null;		//是否回复
	
	/**
	 * Stores the six arguments in order with no checks, so an unanswered question can carry null
	 * reply fields.
	 */
	public QuestionClass(String mQuesId, String mMsgContent, String mReplyName, String mReplyContent, String mTypeName, String mIsReplay){
		this.QuesId = mQuesId;
		this.MsgContent = mMsgContent;
		this.ReplyName = mReplyName;
		this.ReplyContent = mReplyContent;
		this.TypeName = mTypeName;
		this.IsReplay = mIsReplay;
		
	}

	public String getQuesId() {
		return QuesId;
	}

	public void setQuesId(String quesId) {
		QuesId = quesId;
	}

	public String getMsgContent() {
		return MsgContent;
	}

	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}

	public String getReplyName() {
		return ReplyName;
	}

	public void setReplyName(String replyName) {
		ReplyName = replyName;
	}

	public String getReplyContent() {
		return ReplyContent;
	}

	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public String getIsReplay() {
		return IsReplay;
	}

	public void setIsReplay(String isReplay) {
		IsReplay = isReplay;
	}
	
}
