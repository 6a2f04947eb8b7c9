/*
 * Lists the places a mail UI session can be entered from, each paired with a short referer string
 * that getReferer returns for it.
 */
package com.norvavio.mail.ui;

public enum UiSession {
	/** 从通知进入*/
	NOTIFICATION("notification"),
	/** 默认session 普通逻辑 */
	DEFAULTSESSION("list"),
	/** 从文件页群附件进入*/
	ATTACHMENTSESSION("attachment"),
	/** 从日程进入 */
	CALENDARSESSION("calendar"),
	/** 从搜索页进入 */
	SEARCHSESSION("search"),
	/** 从widget进入 */
	WIDGET("widget"),
	
	NEVAGATIVE("negative")
	;
	private String referer ;

	private UiSession(String referer) {
		this.referer = referer;
	}
	
	public String getReferer() {
		return referer;
	}
	
}
