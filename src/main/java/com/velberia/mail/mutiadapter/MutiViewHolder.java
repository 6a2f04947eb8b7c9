/*
 * Abstract RecyclerView holder for one row type; each subclass binds its own IItem subtype to the
 * wrapped item view through bindItem.
 */
package com.velberia.mail.mutiadapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 
 * <b>功能描述 :</b> 单元格ViewHolder
 *
 */
public abstract class MutiViewHolder<I extends IItem> extends RecyclerView.ViewHolder {

	public MutiViewHolder(@NonNull View itemView) {
		super(itemView);
	}

	/**
	 *
	 * 更新具体Item的数据
	 */
	public abstract void bindItem(I item);
}
