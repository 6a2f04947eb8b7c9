/*
 * Row click callback carrying the item, its position, the clicked view and that view's id.
 */
package com.android.email.login.adapter;

import android.view.View;

public interface OnClickViewListener<T> {
    void onItemClick(T item, int position, View view, int viewId);
}
