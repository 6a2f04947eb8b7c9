// Stand-in for Samsung's TouchWiz horizontal list view (see TwAdapterView): the TouchWiz list stand-in, the platform's
// ListView with the TouchWiz listeners; the platform has no horizontal list, so its rows stand one under another here.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TwHorizontalListView extends TwAbsListView {

    public TwHorizontalListView(Context context) {
        super(context);
    }

    public TwHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
