/*
 * Holds an item view for a RecyclerView adapter with no extra references or state.
 */
package com.android.email.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 一般的ViewHolder，没有添加任何实现
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
