package com.android.email.ui;

import android.content.Context;
import android.widget.ListView;

public class AnimatedListView extends ListView {

    /**
     * Passes the given Context to ListView. Protected, so only subclasses can build one.
     */
    protected AnimatedListView(Context context) {
        super(context);
    }

}
