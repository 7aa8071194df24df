/*
 * Holds a message id and title for one fixed-content list entry; both are set only in the
 * constructor.
 */
package org.syvotra.cls;

/**
 * 固定内容（办事指南、驾驶技巧、交通法规）的一条标题
 */
public class FixedContentClass {
	private String mMsgId = null;	//消息ID，拼入网页地址
	private String mMsgTitle = null;	//消息标题

	public FixedContentClass(String msgId, String msgTitle){
		this.mMsgId = msgId;
		this.mMsgTitle = msgTitle;
	}

	public String getMsgId(){
		return this.mMsgId;
	}

	public String getMsgTitle(){
		return this.mMsgTitle;
	}
}
