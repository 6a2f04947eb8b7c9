/*
 * Relays app-local broadcasts about sent mail, completed or undone actions, cursor refreshes and
 * conversation updates to a BaseActivityController. register subscribes once to six actions
 * through LocalBroadcastManager bound to the application instance. unregister drops the controller
 * and unsubscribes, and onReceive ignores anything that arrives once the controller is null.
 * sendRefreshCursorBroadcast posts one of those actions, so every registered receiver ends up
 * calling refreshCursor.
 */
package com.android.email.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.email.EmailApplication;
import com.android.email.providers.Conversation;
import com.android.email.utils.LogUtils;

public class MailStateReceiver extends BroadcastReceiver {

    /**
     * Cleared by unregister; onReceive checks it for null before dispatching.
     */
    private BaseActivityController controller;
    /**
     * Makes repeated register or unregister calls no-ops, so the receiver is added to
     * LocalBroadcastManager at most once at a time.
     */
    private boolean registered;

    public MailStateReceiver(BaseActivityController controller) {
        this.controller = controller;
    }

    /**
     * Static so callers need no receiver instance; the broadcast stays inside the app and reaches
     * every MailStateReceiver currently registered.
     */
    public static void sendRefreshCursorBroadcast(){
        LogUtils.debug("MailStateReceiver", "send ACTION_REFRESH_MAIL_ACTIVITY_CURSOR");
        Intent intent = new Intent("com.android.email.action.REFRESH_CURSOR");
        LocalBroadcastManager.getInstance(EmailApplication.getInstance()).sendBroadcast(intent);
    }

    public void register() {
        if(!registered) {
            IntentFilter filter = new IntentFilter("com.android.email.action.SEND_MAIL_SUCCESS");
            filter.addAction("com.android.email.action.APPLY_COMPLETED");
            filter.addAction("com.android.email.action.UNDO_COMPLETED");
            filter.addAction("com.android.email.action.REFRESH_CURSOR");
            filter.addAction("com.android.email.action.UPDATE_SEARCH_CONV");
            filter.addAction("com.android.email.action.UPDATE_CONV");
            LocalBroadcastManager.getInstance(EmailApplication.getInstance()).registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unregister() {
        if(registered) {
            // Clearing the controller releases the reference and turns any later onReceive into an
            // early return.
            registered = false;
            controller = null;
            LocalBroadcastManager.getInstance(EmailApplication.getInstance()).unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.debug("MailStateReceiver", "receive %s", action);
        // Broadcasts delivered after unregister are ignored.
        if(controller==null) {
            return ;
        }
        if("com.android.email.action.SEND_MAIL_SUCCESS".equals(action)) {
            controller.onSendMailSuccess();
        } else if("com.android.email.action.APPLY_COMPLETED".equals(action)) {
            // An absent "action" extra arrives as -1.
            controller.onApplyCompleted(intent.getIntExtra("action", -1));
        } else if("com.android.email.action.UNDO_COMPLETED".equals(action)) {
            controller.onUndoCompleted();
        } else if("com.android.email.action.REFRESH_CURSOR".equals(action)) {
            controller.refreshCursor();
        } else if("com.android.email.action.UPDATE_SEARCH_CONV".equals(action)){
            // The "conv" extra is passed through as is, so a missing extra reaches the controller
            // as null.
            controller.updateSearchConversation((Conversation) intent.getParcelableExtra("conv"));
        } else if("com.android.email.action.UPDATE_CONV".equals(action)) {
            controller.updateConversation((Conversation) intent.getParcelableExtra("conv"));
        }
    }
}
