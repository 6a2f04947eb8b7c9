// Stand-in for Samsung's TouchWiz list widgets (com.sec.android.touchwiz.widget, the device framework's library, which
// no registry serves), on the platform class they are used as: a TouchWiz list view is the platform's ListView, and
// its row tap and long-press listeners hear the TouchWiz view as the parent.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class TwAdapterView<T extends Adapter> extends ListView {

    public interface OnItemClickListener {
        void onItemClick(TwAdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(TwAdapterView<?> parent, View view, int position, long id);
    }

    /** TouchWiz's pen-drag multi-select: the rows a drag crosses, between its start and its stop. */
    public interface OnTwMultiSelectedListener {
        void onTwMultiSelected(android.widget.AdapterView<?> parent, View view, int position, long id,
                boolean isShiftKeyPress, boolean isCtrlPress, boolean isPenPress);

        void OnTwMultiSelectStart(int firstVisibleItem, int totalItemCount);

        void OnTwMultiSelectStop(int firstVisibleItem, int totalItemCount);
    }

    public TwAdapterView(Context context) {
        super(context);
    }

    public TwAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null
                : (parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null
                : (parent, view, position, id) -> listener.onItemLongClick(this, view, position, id));
    }
}
