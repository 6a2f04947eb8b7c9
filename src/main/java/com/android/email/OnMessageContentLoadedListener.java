package com.android.email;

/**
 * Listener for the load status of a message.
 */
@Deprecated
public interface OnMessageContentLoadedListener {

    /**
     * called when the message data has finished loading.
     */
    @Deprecated
    void onMessageDataLoaded();

    /**
     * called when the contents have finished loading.
     */
    @Deprecated
    void onMessageContentLoaded();
}
