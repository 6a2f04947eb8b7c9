// Stand-in for Samsung's TouchWiz drag-and-drop animator of a horizontal list (see TwAbsDndAnimator), on the
// TouchWiz horizontal list stand-in.
package com.sec.android.touchwiz.animator;

import android.content.Context;

import com.sec.android.touchwiz.widget.TwHorizontalListView;

public class TwDndHorizontalListAnimator extends TwAbsDndAnimator {

    public TwDndHorizontalListAnimator(Context context, TwHorizontalListView listView) {
        super(context, listView);
    }
}
