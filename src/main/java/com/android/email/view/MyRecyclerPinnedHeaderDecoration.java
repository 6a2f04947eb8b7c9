/*
 * Extends the pinned-header decoration. Each call to getAdapter builds a new placeholder adapter,
 * whatever adapter was passed to the constructor.
 */
package com.android.email.view;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import flyme.support.v7.widget.PinnedHeader.RecyclerPinnedHeaderAdapter;
import flyme.support.v7.widget.PinnedHeader.RecyclerPinnedHeaderDecoration;

public class MyRecyclerPinnedHeaderDecoration extends RecyclerPinnedHeaderDecoration {
    public MyRecyclerPinnedHeaderDecoration(RecyclerPinnedHeaderAdapter adapter) {
        super(adapter);
    }

    @Override
    public RecyclerPinnedHeaderAdapter getAdapter() {
        // The placeholder has no items, gives each position its own header id, creates no header
        // holder (null) and binds nothing.
        return new RecyclerPinnedHeaderAdapter() {
            @Override
            public long getHeaderId(int position) {
                return position;
            }

            @Override
            public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
                return null;
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
    }

}
