package com.android.mail.ui;

import androidx.fragment.app.Fragment;

/**
 * The Huawei build's secure (S/MIME) conversation page, with the one member its attachment-failure
 * dialog calls: whether that dialog is shown, kept for all pages as one dialog serves them.
 */
public class SecureConversationViewFragment extends Fragment {
    private static volatile boolean sAttachmentFaildDialogShow;

    public static void setAttachmentFaildDialogShow(boolean show) {
        sAttachmentFaildDialogShow = show;
    }

    /**
     * Whether the user has trusted the sender's certificate on this page: nothing sets it here
     * (the Huawei page's certificate screen result that does is not in the tree).
     */
    private boolean mLocalTrust;

    public boolean isLocalTrust() {
        return mLocalTrust;
    }

    /** The page's conversation: none here (the Huawei pager that hands it one is not in the tree). */
    private com.android.email.providers.Conversation mConversation;

    public com.android.email.providers.Conversation getConversation() {
        return mConversation;
    }

    /** The page's S/MIME hook, made by the extension factory. */
    private final HwSecureConversationViewFragmentEx mSecureEx = HwSecureConversationViewFragmentEx.getInstance();

    /** Loads the page's encrypted message again (its hook decrypts it). */
    public void reLoadEncryptedMessage(android.app.Activity activity,
            com.android.email.providers.Conversation conversation) {
        mSecureEx.reLoadEncryptedMessage(activity, conversation);
    }
}
