/*
 * Passes the inline-attachment load broadcast on to the listener. It acts only for that one action
 * and only when a listener is set. It reads the message key (-1 when absent), the content id and
 * the content URI and calls onInlineLoad with them.
 */
package com.velberia.mail.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the inline attachment load broadcast and passes its extras to the listener.
 */
public class InlineLoadReceiver extends BroadcastReceiver {

    private final InlineLoaderListener listener;

    public InlineLoadReceiver(InlineLoaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && intent.getAction().equals("com.android.emailcommon.attachment.inlineLoad")) {
            long messageKey = intent.getLongExtra("messageKey", -1L);
            String contentId = intent.getStringExtra("contentId");
            String contentUri = intent.getStringExtra("contentUri");
            listener.onInlineLoad(contentId, contentUri, messageKey);
        }
    }

    /**
     * cid receives the broadcast's contentId and content its contentUri.
     */
    public interface InlineLoaderListener {
        void onInlineLoad(String cid, String content, long messageKey);
    }
}
