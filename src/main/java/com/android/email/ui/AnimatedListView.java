package com.android.email.ui;

import android.widget.ListView;

public class AnimatedListView extends ListView {

    /**
     * Passes a null Context to ListView. Protected, so only subclasses can build one.
     */
    protected AnimatedListView() {
        super(null);
    }

}
