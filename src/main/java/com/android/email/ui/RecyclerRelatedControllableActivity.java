/*
 * Optional hooks an activity can offer to animated recycler lists: every method has a default that
 * does nothing or returns null, so callers must accept a null bitmap cache, account controller or
 * contact resolver.
 */
package com.android.email.ui;

import android.content.ContentResolver;

import com.android.email.bitmap.BitmapCache;
import com.android.email.bitmap.ContactResolver;

public interface RecyclerRelatedControllableActivity {

    /** The list's row animations ended: changes held back meanwhile can show. */
    default void onAnimationsFinished(AnimatedRecyclerAdapter adapter) {
    }

    default void onAdapterAttached(AnimatedRecyclerAdapter adapter) {
        //noop
    }

    default BitmapCache getBitmapCache() {
        return null;
    }

    default AccountController getAccountController() {
        return null;
    }

    default ContactResolver getContactResolver(ContentResolver resolver,
                                               BitmapCache cache) {
        return null;
    }
}
