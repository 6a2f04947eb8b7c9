/*
 * A ListUpdateCallback whose insert, remove, move and change handlers all do nothing, so diff
 * results dispatched here are ignored.
 */
package com.velberia.mail.mutiadapter;

import androidx.recyclerview.widget.ListUpdateCallback;

public class MutiListUpdateCallback implements ListUpdateCallback {
	@Override
	public void onInserted(int position, int count) {

	}

	@Override
	public void onRemoved(int position, int count) {

	}

	@Override
	public void onMoved(int fromPosition, int toPosition) {

	}

	@Override
	public void onChanged(int position, int count, Object payload) {

	}
}
