/*
 * Carries one push message, with its id, title, body and read state, through plain getters and
 * setters.
 */
package com.quasafen.earwornsnoring.entity;

/**
 * 推送消息（服务器 getpush 返回的 JSON 由 Gson 填充；state 0 未读，1 已读）
 */
public class MessageEntity {

	private int id;

	private String title;

	private String msgContent;

	/**
	 * 0 marks unread. MessageAdapter and PushMessageDB test only for 0, so any other value counts
	 * as read.
	 */
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
