// Stand-in for Samsung's TouchWiz list widgets (see TwAdapterView): the scroll listener hears the TouchWiz view.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class TwAbsListView extends TwAdapterView<ListAdapter> {

    public interface OnScrollListener {
        void onScrollStateChanged(TwAbsListView view, int scrollState);

        void onScroll(TwAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public TwAbsListView(Context context) {
        super(context);
    }

    public TwAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        super.setOnScrollListener(listener == null ? null : new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.onScrollStateChanged(TwAbsListView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                listener.onScroll(TwAbsListView.this, first, visible, total);
            }
        });
    }
}
