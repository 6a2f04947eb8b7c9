package com.android.email.activity.setup;

public interface QQWebViewCallback {
    // now has no callback in it.
}
