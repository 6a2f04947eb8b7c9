/*
 * Plain data holder for one VIP entry, with a field-by-field comparison.
 */
package com.android.email.activity.messagelist;

import android.graphics.drawable.Drawable;

public class VIPData {
	String mName;
	String mAddress;
	int mUnreadCount;
	long mId;
	Drawable mImage; // preloaded image
	long mOrder;

	/**
	 * Returns true when vipData is null, or when name, address, unread count, order and id all
	 * match and both images are present or both absent; image contents are never compared. It
	 * overloads equals rather than overriding equals(Object).
	 */
	public boolean equals(VIPData vipData) {
		if (vipData == null || check(mName, vipData.mName)
				&& (vipData == null || check(mAddress, vipData.mAddress))
				&& (vipData == null || mUnreadCount == vipData.mUnreadCount)
				&& (vipData == null || mOrder == vipData.mOrder)
				&& (vipData == null || mId == vipData.mId)
				&& (vipData == null
						|| (mImage != null && vipData.mImage != null) || (mImage == null && vipData.mImage == null))) {
			return true;
		}

		return false;
	}

	/**
	 * Null-aware string match: two nulls match, one null never does.
	 */
	private boolean check(String dst, String src) {

		if (dst == null && src == null) {
			return true;
		}

		if (dst != null && src != null && dst.equals(src)) {
			return true;
		}

		return false;

	}
}
