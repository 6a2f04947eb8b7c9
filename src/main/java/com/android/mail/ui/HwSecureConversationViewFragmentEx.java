/*
 * A default set of hooks for the secure conversation view fragment, in which every method is empty
 * or returns false. getInstance asks HwExtensionUtils.createObj for an instance and builds a plain
 * one when that returns null, so callers always get an object. When no other instance is supplied,
 * calling any hook has no effect.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.email.browse.ConversationMessage;
import com.android.email.providers.Conversation;
import com.huawei.extension.HwExtensionUtils;

public class HwSecureConversationViewFragmentEx {
    public HwSecureConversationViewFragmentEx() {
    }

    public static HwSecureConversationViewFragmentEx getInstance() {
        // The cast requires createObj to return this class or a subclass of it.
        HwSecureConversationViewFragmentEx instance =
                (HwSecureConversationViewFragmentEx) HwExtensionUtils.createObj(HwSecureConversationViewFragmentEx.class);
        return instance != null ? instance : new HwSecureConversationViewFragmentEx();
    }

    public boolean smimeHandleClick(Activity activity) {
        return false;
    }

    public void setController(SecureConversationViewController controller) {
    }

    public void updateMessage(Activity activity, ConversationMessage message) {
    }

    public boolean showLoadingStatus(Context context, SecureConversationViewController controller) {
        return false;
    }

    public void onDestroy(Context context) {
    }

    public void saveSecurity(ConversationMessage message) {
    }

    public void cancelTask() {
    }

    public void doCheckMenuEvent(SecureConversationViewController controller) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
            Conversation mConversation) {
    }

    public boolean isUserVisible() {
        return false;
    }

    public void setUserVisible(boolean isVisible) {
    }

    public boolean isLocalTrust() {
        return false;
    }

    public void shouldHideWebView(ConversationMessage message) {
    }

    public void reLoadEncryptedMessage(final Activity mActivity, final Conversation mConversation) {
    }
}
