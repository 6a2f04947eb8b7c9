package com.amazon.pim.platform.api;

import android.content.Context;

/** Stand-in for the Amazon PIM platform's content management (the home carousel) interfaces. */
public interface CMSInterface {

    /** The email app's entry in the home carousel. */
    interface Email {
        void register(Context context);

        /** Puts the app's most-recent-item list into the carousel. */
        void setMLT();
    }
}
