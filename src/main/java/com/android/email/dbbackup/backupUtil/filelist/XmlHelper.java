/*
 * Builds XML text in one StringBuilder by appending a declaration and elements, each indented by
 * the current nesting depth. get returns everything appended so far. Each openMultiElement raises
 * the depth and must be matched by a closeMultiElement with the same name, which lowers it again,
 * so the calls have to nest correctly.
 */
package com.android.email.dbbackup.backupUtil.filelist;

import android.content.ContentValues;

import java.util.Map;
import java.util.Set;

public class XmlHelper {
	static String TAG = "XmlBuilder";

	int mLevel = 0;

	StringBuilder mBuilder = new StringBuilder();

	// 增加tab计数
	private void increaseLevel() {
		mLevel++;
	}

	// 减少tab计数
	private void decreaseLevel() {
		mLevel--;
	}

	// 打印相应的tab
	private void appendTab() {
		// Counting starts at 1, so depth 1 gets no tab and depth 3 gets two; top-level elements
		// therefore sit flush left.
		for (int i = 1; i < mLevel; i++)
			mBuilder.append("\t");
	}

	// 添加属性
	private void addAttributes(ContentValues attrs) {

		// Each key/value pair is written as key="value" in the set's iteration order, and each
		// value is rendered by string concatenation.
		Set<Map.Entry<String, Object>> values = attrs.valueSet();

		if (values != null) {
			for (Map.Entry<String, Object> e : values)
				mBuilder.append(" " + e.getKey() + "=\"" + e.getValue() + "\"");
		}

	}

	/**
	 * 插入一个包含多行的节点
	 * 
	 * @param name
	 *            标签
	 * @param attrs
	 *            属性
	 */
	public void openMultiElement(String name, ContentValues attrs) {

		increaseLevel();

		appendTab();

		mBuilder.append("<");
		mBuilder.append(name);
		addAttributes(attrs);
		mBuilder.append(" >\n");
	}

	/**
	 * 关闭一个包含多行的节点
	 * 
	 * @param name
	 *            标签
	 */
	public void closeMultiElement(String name) {

		appendTab();

		mBuilder.append("</");
		mBuilder.append(name);
		mBuilder.append(">\n");

		decreaseLevel();
	}

	/**
	 * 插入一个单行节点
	 * 
	 * @param name
	 *            标签
	 * @param attrs
	 *            属性
	 */
	public void insertSingleElement(String name, ContentValues attrs) {

		increaseLevel();

		appendTab();

		mBuilder.append("<");
		mBuilder.append(name);
		addAttributes(attrs);
		mBuilder.append(" />\n");

		decreaseLevel();
	}

	/**
	 * 开始创建文档
	 */
	public void startDocument() {
		mBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n\n");
	}

	public String get() {
		return mBuilder.toString();
	}

}
