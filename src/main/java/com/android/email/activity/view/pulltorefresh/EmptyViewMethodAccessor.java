package com.android.email.activity.view.pulltorefresh;

import android.view.View;

/**
 * Interface that allows the empty view to be set directly onto an internal
 * AdapterView.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the empty view directly on the internal AdapterView.
	 */
	public void setEmptyViewInternal(View emptyView);
}
