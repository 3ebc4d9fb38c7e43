/*
 * Serializable notice record. noticeCode can be set but has no getter, while title, content and
 * time are read back through getters.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 公告消息, 登录后按手机号保存在 notice_<手机号>.obj 中
 */
public class MsgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String noticeCode;
	private String title;
	private String content;
	private String time;

	public void setNoticeCode(String noticeCode) {
		this.noticeCode = noticeCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
