/*
 * Adapts DiffUtil's item comparison to IItem by asking the old item to compare itself with the new
 * one.
 */
package com.velberia.mail.mutiadapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

public class ItemDiffCallback extends DiffUtil.ItemCallback<IItem> {
	@Override
	public boolean areItemsTheSame(@NonNull IItem oldItem, @NonNull IItem newItem) {
		// item 是否相同
		return oldItem.areItemsTheSame(newItem);
	}

	@Override
	public boolean areContentsTheSame(@NonNull IItem oldItem, @NonNull IItem newItem) {
		// 数据是否相同
		return oldItem.areContentsTheSame(newItem);
	}

	@Nullable
	@Override
	public Object getChangePayload(IItem oldItem, IItem newItem) {
		// The default DiffUtil implementation returns null, so a changed row gets a full rebind
		// rather than a partial payload update.
		return super.getChangePayload(oldItem, newItem);
	}
}
