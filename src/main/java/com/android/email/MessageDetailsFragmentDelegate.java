/*
 * Lists what the message details fragment must provide: visibility, its web view handler and
 * conversation adapter, cursor swapping, loading a message by id, and control over which
 * conversation messages are visible or expanded.
 */
package com.android.email;

import android.app.Activity;
import android.database.Cursor;

import com.android.email.activity.MessageDetailsConversationAdapter;
import com.android.email.activity.MessageWebViewHandler;
import com.android.emailcommon.provider.EmailContent;

/**
 * Delegate for the GUI changes of the message details fragment.
 */
public interface MessageDetailsFragmentDelegate {
    public boolean isVisible();
    public MessageWebViewHandler getWebViewHandler();
    public void loadNewChildCursor(Cursor cursor);
    public MessageDetailsConversationAdapter getAdapter();
    /**
     * Returns the loaded message as its value instead of reporting it through a listener.
     */
    public EmailContent.Message openMessageSync(Activity a, long messageId);
    public void changeVisibleMessages(boolean onceHidden, long safeLaidOutMessage);
    public boolean isAllConversationsCollapsed();
    public boolean expandSpecificMessage();

}
