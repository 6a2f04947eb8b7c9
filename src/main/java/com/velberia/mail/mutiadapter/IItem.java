/*
 * Contract for a parcelable list row that reports its view type, id and selectability, and answers
 * the identity and content checks used for list diffing.
 */
package com.velberia.mail.mutiadapter;

import android.os.Parcelable;

/**
 * 
 * <b>功能描述 :</b> 每一列数据
 *
 */
public interface IItem extends Parcelable{
	
	int NO_TYPE = -1;
	int NO_ID = -1;
	/**
	 * 获取每一列的复用类型
	 */
	public int getViewType();
	
	/**
	 * 返回每条数据的识别ID
	 */
	
	public long getItemId();
	
	/**
	 * 是否支持选中
	 */
	public boolean supportSelected();
	
	public boolean areItemsTheSame(IItem iItem);
	
	public boolean areContentsTheSame(IItem iItem);
}
