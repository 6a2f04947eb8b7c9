/*
 * Tracks which account, mailbox and message the message-list screen shows, keeping each as an id
 * plus an Intent of display extras, and reports changes through Callback. changeAccount and
 * changeMailbox resolve ids and build the Intents inside AsyncTask background work, then compare
 * against the ids captured before the task started and fire onAccountChanged or onMailboxChanged
 * from onPostExecute. When an account has no inbox in the database yet, an InboxFinder is started,
 * and its hit feeds back into changeMailbox; inboxFinderLock guards that shared finder across
 * threads. Message selections in modes other than SELECT_MESSAGE_NORMAL are held in
 * mWaitingMessageInfo until onMailboxOpened marks the mailbox as opened, and are then replayed.
 */
package com.android.email.activity.messagelist;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.email.Controller;
import com.android.email.FolderProperties;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.email.activity.UIHandler;
import com.android.email.util.EmailFeature;
import com.android.email.util.InboxFinder;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.PolicySet;
import com.android.emailcommon.utility.Utility;

/**
 * The Info objects are written inside AsyncTask doInBackground and read by callers on their own
 * thread with no lock; only mInboxFinder is guarded, by inboxFinderLock.
 */
public class FolderWatcher {
    private static final String TAG = "FolderWatcher";

    /**
     * Package-visible so MailboxExistenceTask can run its mailbox query through it; it always
     * holds the application context, not the context passed to the constructor.
     */
    final Context mContext;

    final private Callback mCallback;
    final private Handler mHandler;
    /**
     * Zero-length array used only as a monitor for reading and replacing mInboxFinder, which
     * happens both on the caller's thread and inside doInBackground.
     */
    final Object[] inboxFinderLock = new Object[0];

    /**
     * One tracked selection: id is -1 for none; mode is -1 for none or else a UIHandler select
     * mode; intent carries display extras. For the mailbox entry, invalidate becomes true in
     * onMailboxOpened and false again whenever the mailbox changes or onInvalidateMailbox runs.
     */
    private static class Info {
        private long id;
        private boolean invalidate;
        private int mode;
        private Intent intent;
        
        private Info() {
            id = -1;
            invalidate = false;
            mode = -1;
            intent = null;
        }
        
        @Override
        public String toString() {
            // Prints only id and mode; invalidate and intent are left out of the text.
            StringBuilder sb = new StringBuilder();
            sb.append("id : ")
                .append(id)
                .append("arg0 : ")
                .append(mode); 
            return sb.toString();
            
        }
    }

    private Info mAccountInfo = new Info();
    private Info mMessageInfo = new Info();
    private Info mMailboxInfo = new Info();
    /**
     * The running or finished finder for an account without an inbox, or null; it is only read or
     * replaced while holding inboxFinderLock.
     */
    private InboxFinder mInboxFinder = null;
    /**
     * A selection held back by selectMessage until onMailboxOpened replays it; an id of -1 means
     * nothing is pending.
     */
    private Info mWaitingMessageInfo = new Info();


    /**
     * Handed through traceMessage to Callback.onTraceItem; FolderWatcher itself never invokes
     * these methods.
     */
    public interface TraceMessageCallback {
        void onTraceResult(long mailboxId, long currentMessageId, int backword, ConversationData[] uiDatas);
        void onTraceResult(long mailboxId, long currentMessageId, int backword, ConversationData[] uiDatas, int Lastcursorposition);
    }
    
    /**
     * Implemented by the owning UI. The on* notifications come from onPostExecute or straight from
     * the calling method, while the getters and setters are forwarded unchanged by the same-named
     * FolderWatcher methods.
     */
    public interface Callback {
        void onMailboxChanged(boolean moveToList, boolean startSync);
        void onAccountChanged(boolean isChangedFromNoAccount);
        void onMessageSelected(boolean moveToView, int arg0);
        void onMessageNotFound();
        void onTraceItem(TraceMessageCallback callback);
        void onAccountMailboxInfoUpdated();
        boolean getDeletedMessageOnConversationView();
        void setDeletedMessageOnConversationView(boolean mDeletedMessageOnConversationView);
        long nextMessageIdforConversation();
        boolean folderOptionCheck();
        void setMessageListShown(boolean show);
        int getMessageCount();
    }
       
    public FolderWatcher(Context context, Callback callback) {
        mCallback = callback;
        // Keeps the application context, so this object does not hold on to the caller's context.
        mContext = context.getApplicationContext();
        FolderProperties.setInitInstance();
        // Fetched here so fillMailboxIntent can get the same FolderProperties instance through
        // getInstance(mContext).
        FolderProperties.getInstance(mContext);  
        // The no-argument Handler binds to the Looper of the constructing thread, and throws if
        // that thread has none; every InboxFinder created here receives this Handler.
        mHandler = new Handler(); 
    }

    /**
     * To get account ID. If there is no Account id, return -1
     */
    public long getAccountId() {
        // Stays -1 until a changeAccount or changeMailbox background task has written an id.
        return mAccountInfo.id;
    }

    public String getAccountDisplayName() {
        // Comes from the extras written by fillAccountIntent, which stores an empty string for the
        // unified account; null when the intent is the lazily created empty one.
        return getAccountIntent().getStringExtra("intent_displayname");
    }

    public int getAccountCount() {
        // Falls back to 0 when the extra is absent; fillAccountIntent itself writes only the name,
        // address and security-hold extras.
        return getAccountIntent().getIntExtra("intent_displaycount", 0);
    }

    public Intent getAccountIntent() {
        // Also replaces a null stored by fillAccountIntent when the account was not found. The
        // returned Intent is the live object, so extras that callers add persist until the next
        // fill replaces it.
        if (mAccountInfo.intent == null) {
            mAccountInfo.intent = new Intent();
        }
        return mAccountInfo.intent;
    }

    public long getMailboxId() {
        return mMailboxInfo.id;
    }

    public int getMailboxType() {
        int nMailboxType = -1;
        try {
            // Defaults to 1 when the extra is missing; -1 is returned only if the lookup throws.
            nMailboxType = getMailboxIntent().getIntExtra("intent_mailboxtype", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nMailboxType;
    }

    public String getMailboxDisplayName() {
        String strDisplayName = "";
        try {
            // Yields null when the extra is missing; the empty string remains only if the lookup
            // throws.
            strDisplayName = getMailboxIntent().getStringExtra("intent_displayname");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strDisplayName;
    }

    public Intent getMailboxIntent() {
        Intent intent = null;
        // Lazy creation as in getAccountIntent, so callers never receive null even after
        // fillMailboxIntent returned null for a missing mailbox.
        if (mMailboxInfo.intent != null) {
            intent = mMailboxInfo.intent;
        } else {
            intent = mMailboxInfo.intent = new Intent();
        }
        return intent;
    }

    /**
     * To get message ID. If there is no Message id, return -1
     */
    public long getMessageId() {
        // -1 means no message is selected, for example after a message-not-found result or after
        // selectMessage with id -1.
        return mMessageInfo.id;
    }
    
    /**
     * To set new MessageInfo
     */
    public void setNewMessageInfo(){
    	mMessageInfo = null;    	
    	
    	// A fresh Info, so id and mode go back to -1, invalidate to false and the intent to null.
    	mMessageInfo = new Info();
    }
    

    /**
     * Returns the message count from the callback.
     */
    public int getMessageCount() {
        return mCallback.getMessageCount();
    }

    public String getQueryOfMessage() {
        // selectMessage stores the query it was given, so this is null when the selection carried
        // no query or no selection was made yet.
        return getMessageIntent().getStringExtra("intent_search_query");
    }

    public Intent getMessageIntent() {
        if (mMessageInfo.intent == null) {
            mMessageInfo.intent = new Intent();
        }
        return mMessageInfo.intent;
    }

    public boolean folderOptionCheck() {
        return mCallback.folderOptionCheck();
    }

    public boolean getDeletedMessageOnConversationView(){
        return mCallback.getDeletedMessageOnConversationView();
    }
    
    public void setDeletedMessageOnConversationView(boolean mDeletedMessageOnConversationView){
        mCallback.setDeletedMessageOnConversationView(mDeletedMessageOnConversationView);
    }
    
    public long nextMessageIdforConversation(){
        Log.d(TAG,"nextMessageIdforConversation +");
        long val = mCallback.nextMessageIdforConversation();
        Log.d(TAG,"nextMessageIdforConversation +");
        return val;
    }
    
    /**
     * Asks the callback to trace the current item.
     */
    public void traceMessage(TraceMessageCallback callback) {
        Log.d(TAG, "refresh cursor #2 +");
        // FolderWatcher only forwards the request; the callback decides how the trace is done and
        // when the TraceMessageCallback is answered.
        mCallback.onTraceItem(callback);
        Log.d(TAG, "refresh cursor 2 -");
    }

    /**
     * Move to the default mailbox 
     */
    public void changeToDefaultMailbox() {
        // Re-resolves the current account, showing the list but without starting sync. When no
        // account is set yet (-1), changeAccount only logs, and no callback fires.
        changeAccount(mAccountInfo.id, true, false);
    }

    /**
     * Move to the default mailbox 
     */
    public void changeToDefaultMailbox(boolean movetoList) {
        // Same as above, but the caller chooses whether to move to the list; sync is still not
        // started.
        changeAccount(mAccountInfo.id, movetoList, false);
    }
    
    public boolean isSecurityHold() {
        // True only when fillAccountIntent found an Exchange account on security hold whose policy
        // is not active; false when no account intent exists yet.
        return mAccountInfo.intent != null ? mAccountInfo.intent.getBooleanExtra(
                "intent_security_hold", false) : false;
    }


    /**
     * Reloads the account and mailbox intents in the background and
     * notifies the callback when done.
     */
    public void refreshAccountMailboxInfo() {
        // Rebuilds both intents for the ids already set, without changing the ids, so names and
        // counts follow the database; onAccountMailboxInfoUpdated is then called even if nothing
        // differed.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mAccountInfo.intent = fillAccountIntent(mAccountInfo.id);
                mMailboxInfo.intent = fillMailboxIntent(mMailboxInfo.id);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                mCallback.onAccountMailboxInfoUpdated();
            }

        };
        task.execute();
    }

    public void changeAccount(long accountId, boolean moveToList) {
        // The public form always asks for sync once the mailbox changes.
        changeAccount(accountId, moveToList, true);
    }

    

    private void changeAccount(final long accountId, final boolean moveToList, final boolean startSync) {
        // -1 is rejected: the method logs and returns without starting a task or firing a
        // callback.
        if (accountId == -1) {
            Log.d(TAG, "Try to set wrong account ID : " + accountId);
        } else {
            Log.d(TAG, "account is tired to changed to " + String.valueOf(accountId));
            // Captured before the task starts, so onPostExecute can fire callbacks only for what
            // the task actually changed.
            final long originalAccountId = mAccountInfo.id;
            final long originalMailboxId = mMailboxInfo.id;

            // An existing finder for another account is stopped and dropped. One for the same
            // account that is still running makes this call return with no change, because its hit
            // will call changeMailbox. A finished one is dropped and the change proceeds.
            synchronized (inboxFinderLock) {
                if (mInboxFinder != null) {
                    if (mInboxFinder.getAccountId() != accountId) {
                        mInboxFinder.stop();
                        mInboxFinder = null;
                    } else if (mInboxFinder.isRunning()) {
                        return;
                    } else {
                        mInboxFinder = null;
                    }
                }
            }

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Preferences Setting = Preferences.getPreferences(mContext);
                    boolean b_VIPDefaultfolder = Setting.getVIPDefaultfolder();
                    boolean b_easyHome = EmailFeature.isEasyHomeMode(mContext);

                    // The test below reduces to: VIP default folder is on, and either easy-home
                    // mode is off or at least one VIP sender exists. When it holds, the requested
                    // accountId is ignored. Example: preference on, easy home on, zero VIP senders
                    // means the VIP mailbox is skipped and the accountId branches apply.
                    boolean b_isVIPExist = (Utility.getVipCount(mContext) > 0) ? true : false;
                    if( (b_VIPDefaultfolder && !b_easyHome)
                          || (b_VIPDefaultfolder && b_easyHome && b_isVIPExist)) {
                        // unified account with the VIP mailbox (-9)
                        mAccountInfo.id = 1152921504606846976L;
                        mAccountInfo.intent = fillAccountIntent(1152921504606846976L);
                        mMailboxInfo.id = -9;
                        mMailboxInfo.intent = fillMailboxIntent(-9);
                    } else if (accountId == 1152921504606846976L) {
                        // The unified account is only used when two or more accounts exist.
                        boolean combind_is_not_usable = Account.count(mContext,
                                Account.CONTENT_URI) < 2;

                        if (combind_is_not_usable) {
                            // fewer than two accounts: fall back to the default account
                            long defaultAccountId = Account.getDefaultAccountId(mContext);
                            mAccountInfo.id = defaultAccountId;
                            mAccountInfo.intent = fillAccountIntent(defaultAccountId);

                            // find the inbox
                            Mailbox m = Mailbox.restoreMailboxOfType(mContext,
                                    defaultAccountId, 0);
                            // The default account has no inbox row yet, so a finder is started,
                            // unless another one already exists.
                            if (m == null) {
                                synchronized (inboxFinderLock) {
                                    // A finder may already exist if another task created it after
                                    // the check at the start of changeAccount.
                                    if (mInboxFinder == null) {
                                        mInboxFinder = new InboxFinder(mContext, mHandler, defaultAccountId,
                                                new InboxFinder.Callback() {
                                                    @Override
                                                    public void onHit(long mailboxId) {
                                                        // A hit switches to the found mailbox with
                                                        // moveToList false and startSync true. Because that
                                                        // id differs from the -1 set below, onMailboxChanged
                                                        // fires; a timeout leaves the mailbox at -1.
                                                        changeMailbox(mailboxId, false);
                                                    }
    
                                                    @Override
                                                    public void onTimeout() {
                                                    }
                                                }
                                                
                                                );
                                        // Only this fallback branch also requests a mailbox-list
                                        // update for the account; the single-account branch below
                                        // starts its finder without it.
                                        mInboxFinder.start(Controller.isExchange(defaultAccountId),
                                                120000L);
                                        Controller.getInstance(mContext).updateMailboxList(defaultAccountId);
                                    }
                                }
                                // the inbox finder will update the inbox later
                                mMailboxInfo.id = -1;
                                // An empty Intent, so the mailbox getters return their
                                // missing-extra defaults until the finder's hit replaces it.
                                mMailboxInfo.intent = new Intent();
                            } else {
                                mMailboxInfo.id = m.mId;
                                mMailboxInfo.intent = fillMailboxIntent(m.mId);
                            }
                        } else {
                            // unified account with all inboxes (-2)
                            mAccountInfo.id = 1152921504606846976L;
                            mAccountInfo.intent = fillAccountIntent(1152921504606846976L);
                            // Unlike the VIP branch, this path applies only when the caller asked
                            // for the unified account and enough accounts exist.
                            mMailboxInfo.id = -2;
                            mMailboxInfo.intent = fillMailboxIntent(-2);
                        }
                    } else {
                        mAccountInfo.id = accountId;
                        mAccountInfo.intent = fillAccountIntent(accountId);
                        // Looks for a mailbox of type 0 for the account, the same query the
                        // fallback branch uses to find the inbox.
                        Mailbox m = Mailbox.restoreMailboxOfType(mContext, accountId,
                                0);
                        if (m == null) {
                            synchronized (inboxFinderLock) {
                                // Stops a finder left for another account, which may have been
                                // created after the check at the start of changeAccount.
                                if (mInboxFinder != null && mInboxFinder.getAccountId() != accountId) {
                                    mInboxFinder.stop();
                                    mInboxFinder = null;
                                }
                                if (mInboxFinder == null) {
                                    mInboxFinder = new InboxFinder(mContext, mHandler, accountId,
                                            new InboxFinder.Callback() {
                                                @Override
                                                public void onHit(long mailboxId) {
                                                    changeMailbox(mailboxId, false);
                                                }
                                                @Override
                                                public void onTimeout() {
                                                }
                                            });
                                    mInboxFinder.start(Controller.isExchange(accountId),
                                            120000L);
                                    mMailboxInfo.id = -1;
                                    mMailboxInfo.intent = new Intent();
                                }
                            }
                            // Whichever way the lock block went, the mailbox ends at -1. Its
                            // intent comes from fillMailboxIntent(-1), which takes the
                            // non-positive branch and so returns a non-null Intent whose
                            // mailbox-type extra is 64.
                            mMailboxInfo.id = -1;
                            mMailboxInfo.intent = fillMailboxIntent(-1);
                        } else {
                            // Looks the inbox id up again by type rather than reading it from m.
                            mMailboxInfo.id = Mailbox.findMailboxOfType(mContext, accountId,
                                    0);
                            mMailboxInfo.intent = fillMailboxIntent(mMailboxInfo.id);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    // onAccountChanged(true) means the previous id was -1, that is, no account had
                    // been set since construction.
                    if (originalAccountId != mAccountInfo.id) {
                        if (originalAccountId != -1) {
                            mCallback.onAccountChanged(false);
                        } else {
                            mCallback.onAccountChanged(true);
                        }
                    }
                    if (originalMailboxId != mMailboxInfo.id) {
                        // The new mailbox counts as not opened, so later selections in non-normal
                        // modes wait for onMailboxOpened.
                        mMailboxInfo.invalidate = false;
                        mCallback.onMailboxChanged(moveToList, startSync);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Stops and clears any pending finder, so no later hit calls changeMailbox.
     */
    public void cancelInboxFinder() {
        synchronized (inboxFinderLock) {
            if (mInboxFinder != null) {
                mInboxFinder.stop();
                mInboxFinder = null;
            }
        }
    }
    
    
    public void changeMailboxDelayed(long mailboxId, boolean moveToList) {
        // The background step sleeps about 200 ms before the callbacks fire, and the message list
        // is not hidden first.
        changeMailbox(mailboxId, moveToList, true, true, null);
    }

    public void changeMailbox(long mailboxId, boolean moveToList) {
        // No delay, and the message list is hidden at once before the lookup runs.
        changeMailbox(mailboxId, moveToList, false, true, null);
    }

    private void changeMailbox(final long mailboxId, final boolean moveToList, final boolean needSleep,
            final boolean startSync,  final Runnable next) {
        final long prevAccountId = mAccountInfo.id;
        final long prevMailboxId = mMailboxInfo.id;
        // Same mailbox: no background work is done. next runs first, then onMailboxChanged fires
        // even though nothing changed, and no account callback fires.
        if (mailboxId == mMailboxInfo.id) {
            if (next != null) {
                next.run();
            }
            if (mCallback != null) {
                mCallback.onMailboxChanged(moveToList, startSync);
            }
        } else if (mailboxId == -1) {
            // -1 goes through changeToDefaultMailbox, which supplies its own moveToList and
            // startSync values (true and false).
            changeToDefaultMailbox();
        } else {         
            if (!needSleep) {
                // Hidden only for the immediate form; the delayed form leaves the list showing.
                mCallback.setMessageListShown(false);
            }
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                /**
                 * Resolves the account and mailbox for the given mailbox id.
                 */
                @Override
                protected Void doInBackground(Void... params) {
                    // Account
                    long outAccountId = -1;
                    // Any id below -1 is treated as a mailbox of the unified account without a
                    // database lookup; for example, -9 and -2 both map to the unified account.
                    if (mailboxId < -1) {
                        outAccountId = 1152921504606846976L;
                    } else {
                        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext,
                                mailboxId);
                        // A missing mailbox leaves outAccountId at -1. Neither branch below then
                        // writes anything, so onPostExecute sees no change and only runs next.
                        if (mailbox != null) {
                            outAccountId = mailbox.mAccountKey;
                        }      
                    }
                    
                    if (outAccountId == 1152921504606846976L) {
                        // unified accounts
                        boolean combind_is_not_usable = Account.count(mContext,
                                Account.CONTENT_URI) < 2;
                        
                        // Only -2 falls back to the default account's inbox when fewer than two
                        // accounts exist; other virtual ids such as -9 stay on the unified account
                        // even with a single account.
                        if (combind_is_not_usable && mailboxId == -2) {
                            // fewer than two accounts: fall back to the default account
                            long defaultAccountId = Account.getDefaultAccountId(mContext);
                            mAccountInfo.id = defaultAccountId;
                            mAccountInfo.intent = fillAccountIntent(defaultAccountId);
                            
                            // find the inbox
                            mMailboxInfo.id = Mailbox.findMailboxOfType(mContext, defaultAccountId,
                                    0);
                            mMailboxInfo.intent = fillMailboxIntent(mMailboxInfo.id);
                        } else {
                            // unified mailboxes
                            mAccountInfo.id = outAccountId;
                            mAccountInfo.intent = fillAccountIntent(outAccountId);
                            mMailboxInfo.id = mailboxId;
                            mMailboxInfo.intent = fillMailboxIntent(mailboxId);
                        }
                    } else if (outAccountId != -1) {
                        mAccountInfo.id = outAccountId;
                        mAccountInfo.intent = fillAccountIntent(outAccountId);
                        mMailboxInfo.id = mailboxId;
                        mMailboxInfo.intent = fillMailboxIntent(mailboxId);
                    }         
                    
                    // delay the result when requested
                    if(needSleep){ 
                        try { 
                            // Thread.sleep takes milliseconds, so onPostExecute and its callbacks
                            // are delayed by about 200 ms; an interrupt only prints the trace and
                            // continues.
                            Thread.sleep(200); 
                        } catch (InterruptedException e) { 
                            e.printStackTrace(); 
                        } 
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Same comparison rules as in changeAccount: callbacks fire only for ids the
                    // task changed, and the account flag is true when the previous account was -1.
                    if (prevAccountId != mAccountInfo.id) {
                        if (prevAccountId != -1) {
                            mCallback.onAccountChanged(false);
                        } else {
                            mCallback.onAccountChanged(true);
                        }
                    }
                    if (prevMailboxId != mMailboxInfo.id) {
                        // Resetting invalidate here, before next runs, means a selection that next
                        // makes in a non-normal mode is queued until onMailboxOpened.
                        mMailboxInfo.invalidate = false;
                        mCallback.onMailboxChanged(moveToList, startSync);
                    }
                    
                    // next runs after the change callbacks, so a selection it makes sees the new
                    // mailbox ids.
                    if (next != null) {
                        next.run();
                    }
                }

            };
            task.execute();
        }
    }

    // replace the message id with its parent message id
    public void changeMessageToParentId(long messageId) {
        // Sets the id without a database lookup or any callback, unlike the selectMessage
        // overloads.
        if (mMessageInfo.id != messageId) { 
            mMessageInfo.id = messageId;
        }
    }    

    public void selectMessage(long messageId) {
        // Only a different id does anything. The id is set at once, while onMessageSelected, with
        // moveToView false and pager mode, is deferred to onPostExecute of a task whose background
        // step does nothing; the stored search query is left as it was.
        if (mMessageInfo.id != messageId) {
            Log.d(TAG, "FolderWatcher selectMessage : " + mMessageInfo.id + " -> " + messageId);
            mMessageInfo.id = messageId;
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mCallback.onMessageSelected(false, UIHandler.SELECT_MESSAGE_ON_PAGER);
                }
            };
            task.execute();
        }
    }

    public void selectMessage(long messageId, boolean moveToView) {
        // No query, and SELECT_MESSAGE_NORMAL mode.
        selectMessage(messageId, moveToView, null);
    }

    public void selectMessage(final long mailboxId, final long messageId, final boolean moveToView, final boolean isLoadState) {
        // A mailbox id of -1 keeps the current mailbox. isLoadState chooses widget mode; otherwise
        // normal mode is used.
        if (mailboxId == -1) {
            selectMessage(messageId, moveToView, null, isLoadState ? UIHandler.SELECT_MESSAGE_ON_WIDGET
                    : UIHandler.SELECT_MESSAGE_NORMAL);
        } else {
            Runnable next = new Runnable() {
                @Override
                public void run() {
                    if (isLoadState) {
                        selectMessage(messageId, moveToView, null, UIHandler.SELECT_MESSAGE_ON_WIDGET);
                    } else {
                        selectMessage(messageId, moveToView);
                    }
                }
            };
            // Changes mailbox without moving to the list or starting sync, then selects the
            // message in next once the mailbox callbacks have fired.
            changeMailbox(mailboxId, false, false, false, next);
        }
    }
    
    public void selectMessage(final long mailboxId, final long messageId, final boolean moveToView, final int mode) {
        if (mailboxId == -1) {
            // Same as the overload above, but the caller passes the select mode directly.
            selectMessage(messageId, moveToView, null, mode);
        } else {
            Runnable next = new Runnable() {
                @Override
                public void run() {                 
                    selectMessage(messageId, moveToView, null, mode);
                }
            };
            changeMailbox(mailboxId, false, false, false, next);
        }
    }
    
    public void selectMessage(final long messageId, final boolean moveToView, final String withQuery) { 
        // No explicit mode means SELECT_MESSAGE_NORMAL, which never waits for onMailboxOpened.
        selectMessage(messageId, moveToView, withQuery, UIHandler.SELECT_MESSAGE_NORMAL);
    }
    
    public void selectMessage(final long messageId, final boolean moveToView, final String withQuery, final int mode) {
        if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
            EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK", "FolderWatcher::selectMessage(messageId["
                    + messageId + "] moveToView[" + moveToView + "] withQuery[" + withQuery + "] mode[" + mode
                    + ") - start");
        }
        Log.d(TAG, "FolderWatcher selectMessage2 : " + mMessageInfo.id + " -> " + messageId);
        // -1 clears the selection with no callback and leaves any pending selection in
        // mWaitingMessageInfo.
        if (messageId == -1) {
            mMessageInfo.id = messageId;
        } else if (mMessageInfo.id != messageId) {
            // Any mode other than normal waits while the mailbox is not opened. Example: a
            // widget-mode selection right after a mailbox change is stored here, and
            // onMailboxOpened later replays it with moveToView true.
            if (mode != UIHandler.SELECT_MESSAGE_NORMAL && !mMailboxInfo.invalidate) {
                // mailbox not opened yet: keep the request until onMailboxOpened()
                mWaitingMessageInfo.id = messageId;
                Intent intent = new Intent();
                intent.putExtra("intent_search_query",
                        withQuery);
                mWaitingMessageInfo.intent = intent;
                mWaitingMessageInfo.mode = mode;
                if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
                    EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
                            "FolderWatcher::selectMessage() - return : mMailboxInfo.invalidate is false");
                }
            } else {
                if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
                    EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
                            "FolderWatcher::selectMessage() run AyncTask()");
                }
                // Modes other than NORMAL, OLDER and NEWER first check in the background that the
                // message exists; those three modes set the selection and notify right away.
                if (mode != UIHandler.SELECT_MESSAGE_NORMAL && mode != UIHandler.SELECT_MESSAGE_OLDER
                        && mode != UIHandler.SELECT_MESSAGE_NEWER) {
                    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            com.android.emailcommon.provider.EmailContent.Message msg = com.android.emailcommon.provider.EmailContent.Message.restoreMessageWithId(mContext, messageId);
                            if (msg != null) {
                                // The id is written only after the message is found, so a second
                                // identical call made before this task finishes passes the earlier
                                // id check again.
                                mMessageInfo.id = messageId;
                                Intent intent = new Intent();
                                intent.putExtra("intent_search_query", withQuery);
                                mMessageInfo.intent = intent;
                                // A successful selection supersedes anything pending, so the
                                // waiting id is cleared.
                                mWaitingMessageInfo.id = -1;
                                mWaitingMessageInfo.mode = mode;
                                return true;
                            }
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) { 
                            if (result) {                                                        
                                mCallback.onMessageSelected(moveToView, mode);
                            } else {
                                Log.e(TAG, "FolderWatcher::selectMessage() Message not found. Going to messagelist");
                                // Resets the selection so getMessageId reports none before the
                                // callback runs.
                                mMessageInfo.id = -1;
                                mCallback.onMessageNotFound();
                            }
                        }
                    };
                    task.execute();
                } else {
                    mMessageInfo.id = messageId;
                    Intent intent = new Intent();
                    intent.putExtra("intent_search_query",
                                withQuery);
                    mMessageInfo.intent = intent;
                    mWaitingMessageInfo.id = -1;
                    mWaitingMessageInfo.mode = mode;                    
                    mCallback.onMessageSelected(moveToView, mode);
                }
                if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
                    EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
                            "FolderWatcher::selectMessage() - End");
                }
            }
        }
    }

    public void onMailboxOpened() {
        // Marks the mailbox as opened before the replay, so the replayed selection is applied
        // rather than queued again.
        mMailboxInfo.invalidate = true;        
        if (mWaitingMessageInfo.id != -1) {   
            // A mode of -1 replays through the three-argument overload, which uses
            // SELECT_MESSAGE_NORMAL.
            if (mWaitingMessageInfo.mode != -1) {
                selectMessage(mWaitingMessageInfo.id, true, mWaitingMessageInfo.intent
                    .getStringExtra("intent_search_query"), mWaitingMessageInfo.mode);
            } else {
                selectMessage(mWaitingMessageInfo.id, true, mWaitingMessageInfo.intent
                    .getStringExtra("intent_search_query"));
            }
            // Cleared after the replay in either case, so a second onMailboxOpened does not repeat
            // it.
            mWaitingMessageInfo.id = -1;
        }
    }
    
    public void resetWaitingMessageInfo() {
        // Drops the pending selection; the stored mode and intent stay but are ignored while the
        // id is -1.
        mWaitingMessageInfo.id = -1;
    }

    public void onInvalidateMailbox() {
        // Marks the mailbox as not opened, so later selections in non-normal modes are queued
        // until onMailboxOpened.
        mMailboxInfo.invalidate = false;
    }

    /**
     * Returns null when the account row is missing or SecurityPolicy.getInstance gives null.
     * Callers store that null, and getAccountIntent later replaces it with an empty Intent.
     */
    private Intent fillAccountIntent(long accountId) {      
        Intent intent = null;
        if (accountId == 1152921504606846976L) {
            // unified account
            intent = new Intent();
            intent.putExtra("intent_displayname", "");
        } else {
            Account acc = Account.restoreAccountWithId(mContext, accountId);
            if (acc != null) {
                SecurityPolicy sp = SecurityPolicy.getInstance(mContext);
                if (sp != null) {
                    PolicySet ps = sp.getAccountPolicy(acc.mId);
                    intent = new Intent();
                    intent.putExtra("intent_displayname", acc.mDisplayName);
                    intent.putExtra("intent_emailaddress", acc.mEmailAddress);
                    // The hold flag is set only when all four hold: a protocol version is present,
                    // the account is Exchange, FLAGS_SECURITY_HOLD is set and the policy is not
                    // active.
                    if (acc.mProtocolVersion != null && Controller.isExchange(acc.mId) && (acc.mFlags & Account.FLAGS_SECURITY_HOLD) != 0 && !sp.isActive(ps)) {
                        // Exchange account on security hold whose policy is not active
                        intent.putExtra("intent_security_hold", true);
                    }
                }
            }
        }
        return intent;
    }

    /**
     * Positive ids are real mailbox rows, and a missing row yields null. Zero or negative ids
     * always yield a new Intent, with extras chosen per virtual id.
     */
    private Intent fillMailboxIntent(long mailboxId) {
        Intent intent = null;
        FolderProperties fp = FolderProperties.getInstance(mContext);
        if (mailboxId > 0) {
            // specific mailbox
            Mailbox m = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            if (m != null) {
                intent = new Intent();
                // change display name
                String displayName = null;
                if (fp != null) {
                    // A FolderProperties name overrides the mailbox's own name; null or empty
                    // falls back to m.mDisplayName.
                    displayName = fp.getDisplayName(m.mType, m.mId);
                }
                if(displayName == null || "".equals(displayName)) {
                    displayName = m.mDisplayName;
                } 
                intent.putExtra("intent_displayname",
                        displayName);
             
                // Drafts, outbox and type 9 show their total message count; every other type shows
                // its unread count.
                if( m.mType == Mailbox.TYPE_DRAFTS || m.mType == Mailbox.TYPE_OUTBOX ||  m.mType == 9) {
                    intent.putExtra("intent_displaycount",
                            Mailbox.getMessageCountByMailboxId(mContext, m.mId));
                } else {
                    intent.putExtra("intent_displaycount",
                            Mailbox.getMessageUnreadCountByMailboxId(mContext, m.mId));
                }

                intent.putExtra("intent_mailboxtype", m.mType);
            }
        } else {
            // unified mailboxes
            intent = new Intent();
            // Stays 0 when no branch matches. For unmatched ids such as -1, no name or count
            // extras are written at all.
            int boxMsgCount = 0;
            if (mailboxId == -2) {
                // Uses fp without a null check, unlike the positive branch above.
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = Mailbox
                        .getUnreadCountByType(mContext, 0);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -9) {
                intent.putExtra("intent_displayname",
                        mContext.getResources().getString(R.string.general_preferences_item_key_senders));
                String[] viplist = Utility.getVipListaddress(mContext);
                // The VIP count is only queried when at least one VIP address exists; otherwise it
                // stays 0.
                if(viplist != null && viplist.length > 0){ 
                    boxMsgCount = com.android.emailcommon.provider.EmailContent.Message.
                            getVipMessageCount(mContext,com.android.emailcommon.provider.EmailContent.Message.getVipUnreadSelection(viplist));
                }                        
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -12) {
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = com.android.emailcommon.provider.EmailContent.Message
                        .getStarredFlaggedUnreadMessageCount(mContext);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -4) {
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = com.android.emailcommon.provider.EmailContent.Message
                        .getFavoriteUnreadMessageCount(mContext);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -13) {
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = com.android.emailcommon.provider.EmailContent.Message
                        .getFlaggedUnreadMessageCount(mContext);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -8) {
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = Mailbox
                        .getUnreadCountByType(mContext, 5);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -5) {
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = Mailbox
                        .getMessageCountByType(mContext, 3);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -6) {
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = Mailbox
                        .getMessageCountByType(mContext, 4);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -11) {
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = Mailbox
                        .getSavedEmailNum();
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -7) {
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = Mailbox
                        .getMessageCountByType(mContext, 6);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (mailboxId == -14) {
                intent.putExtra("intent_displayname",
                        fp.getDisplayName(1, mailboxId));
                boxMsgCount = Mailbox
                        .getMessageCountByType(mContext, 9);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            } else if (Mailbox.isFilterFolder(mailboxId)) {
                intent.putExtra("intent_displayname",
                      Utility.getDisplayNameForFilter(mContext, mailboxId));
                boxMsgCount = com.android.emailcommon.provider.EmailContent.Message
                        .getFilterMessageCount(mContext,mailboxId, false);
                intent.putExtra("intent_displaycount",
                        boxMsgCount);
            }
            
            // The type extra defaults to 64 and is overridden only for the ids below. Example: -6
            // gives 4, -2 gives 0, and -9 or -1 keep 64.
            int type = 64;
            if(mailboxId == -2) {
                type = 0;
            }
            if (mailboxId == -5) {
                type = 3;
            } else if (mailboxId == -6) {
                type = 4;
            } else if (mailboxId == -8) {
                type = 5;
            } else if (mailboxId == -14) {
                type = 9;
            } else if (mailboxId == -7) { 
                type = 6;
            }
            intent.putExtra("intent_mailboxtype",
                        type);           
        }
        return intent;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Joins the three Info strings, so the output shows only the id and mode of the account,
        // mailbox and message; the waiting selection is not included.
        sb.append("Account info ")
            .append(mAccountInfo.toString())
            .append(" MailboxInfo ")
            .append(mMailboxInfo.toString())
            .append(" MessageInfo ")
            .append(mMessageInfo.toString());
        return sb.toString();
    }
    
}
