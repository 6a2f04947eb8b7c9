/*
 * Runs the mail compose screen. It fills the recipient, subject, body and signature fields from an
 * intent, a stored draft, or a message being replied to or forwarded; it keeps the draft stored as
 * the user edits, and it sends it. Loads go through LoadMessageTask, whose results are applied
 * with the field listeners detached before setStateLoaded allows saving. Each save or send goes
 * through sendOrSaveMessage, whose SendOrSaveMessageTask fills draftMessage through updateMessage
 * off the UI thread. setMessageChanged and the exit paths keep hasPendingChanges,
 * backNeedsConfirmation and shouldSaveOnExit, which decide whether leaving saves, asks first, or
 * deletes the draft created in this session.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.Controller;
import com.android.exchange.Eas;
import com.android.email.Email;
import com.android.email.EmailDelayWork;
import com.android.email.LauncherMenuUtil;
import com.android.email.MzUtility;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.RecipientItemClickListener;
import com.android.email.activity.setup.AccountSetupSelectActivity;
import com.android.email.adapter.EmailRecipientAdapter;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.email.utility.AnimationUtility;
import com.android.email.utility.PermissionUtils;
import com.android.email.utility.Signature;
import com.android.email.view.EditAttachmentComponent;
import com.android.email.view.EditAttachmentListView;
import com.android.email.view.WebViewInterface;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.MailContact;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.TextUtilities;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.meizu.commonwidget.RecipientEdit;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.app.ShowAtBottomAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * An activity to compose messages. Provides a basic UI for editing and sending a message.
 */
public class MessageCompose extends AppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener, SaveMessageConfirmationDialog.Callback, View.OnTouchListener,
        com.huawei.email.activity.AttachmentTypeSelectDialog.AddAttachmentCallback {
    private static final String TAG = "MessageCompose";
    private static final String LOG_TAG = "Email";

    /**
     * Private actions that the launch helpers below set on the intent. initFromIntent, isReply and
     * isForward branch on them, and any other action is handled as a new message.
     */
    private static final String ACTION_REPLY = "com.android.email.intent.action.REPLY";
    private static final String ACTION_REPLY_ALL = "com.android.email.intent.action.REPLY_ALL";
    private static final String ACTION_FORWARD = "com.android.email.intent.action.FORWARD";
    private static final String ACTION_EDIT_DRAFT = "com.android.email.intent.action.EDIT_DRAFT";
    private static final String ACTION_SHORTCUT_NEW = "com.android.email.intent.action.SHORTCUT_NEW";
    /**
     * Long extras naming the message to reply to, forward or edit, and the account to write from;
     * both read as -1 when absent.
     */
    private static final String EXTRA_MESSAGE_ID = "message_id";
    private static final String EXTRA_ACCOUNT_ID = "account_id";

    /**
     * Set by the in-app launchers. exitCompose then only finishes and never opens the account's
     * mailbox list.
     */
    public static final String EXTRA_FROM_WITHIN_APP = "from_within_app";

    /** Whether the PGP key-creation panel (com.android.pgp.CreateKeySettingsFragment) is shown over the message. */
    public static boolean isCreateKeyFragmentAttached;

    /** The key-creation panel has closed: the compose menu, which the panel hid, is shown again. */
    public void finishCreateKeyFragment() {
        invalidateOptionsMenu();
    }

    /**
     * Account whose notifications initFromIntent clears; createNotifyReplyIntent sets it.
     */
    private static final String EXTRA_NOFIFY_ACCOUNT_ID = "nofify_account_id";

    /**
     * Instance-state keys written by onSaveInstanceState. onCreate reads back the draft id,
     * action, request id, original message id and confirmation flag; the Cc and quoted-text keys
     * are only written.
     */
    private static final String STATE_KEY_DRAFT_ID =
        "MessageCompose.draftId";
    private static final String STATE_KEY_ACTION =
        "MessageCompose.action";
    private static final String STATE_KEY_ORIGINAL_MESSAGE =
            "MessageCompose.originalMessage";
    private static final String STATE_KEY_CC_SHOWN =
        "MessageCompose.ccShown";
    private static final String STATE_KEY_QUOTED_TEXT_SHOWN =
        "MessageCompose.quotedTextShown";
    private static final String STATE_KEY_REQUEST_ID =
        "MessageCompose.requestId";
    private static final String STATE_KEY_MBACKNEEDSCONFIRMATION =
            "MessageCompose.mBackNeedsShowDialog";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult: the gallery picker,
     * the document picker, and the contact picker for each of the three recipient fields.
     */
    private static final int PICK_ATTACHMENT = 1;
    private static final int PICK_ATTACHMENT_KITKAT = 2;
    private static final int PICK_CONTACTS_FOR_TO = 3;
    private static final int PICK_CONTACTS_FOR_CC = 4;
    private static final int PICK_CONTACTS_FOR_BCC = 5;

    /**
     * Extra that carries ContentValues with an "address" key to the contact picker, and back from
     * it with "displayName" as well.
     */
    private static final String EXTRA_PICK_CONTACTS = "multiple_pick_contacts";

    /**
     * When this extra equals REPLY_TYPE_NOTIFY, initFromIntent marks the source message read and
     * records a usage event.
     */
    private static final String EXTRA_REPLY_TYPE = "replay_type";
    private static final String REPLY_TYPE_NOTIFY = "notify";

    /**
     * Packed address list that initFromIntentExtras puts into the To field.
     */
    public static final String EXTRA_TO_PACKED_ADDRESS =
        "to_packed_address";

    // Ids of the work items posted to the EmailDelayWork
    private static final int DELAY_WORK_HIDE_CC_BCC = 3;
    private static final int DELAY_WORK_SCROLL = 4;

    /**
     * Widest inline image, in pixels, that updateMessage writes into the HTML body. Wider images
     * are scaled down and keep their aspect ratio.
     */
    private static final float IMAGE_ATTACHMENT_WIDTH = 480.0f;

    /**
     * Immutable empty String array
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Save tasks still running, keyed by request id and shared by all instances.
     * onSaveInstanceState stores the current request id, so a recreated activity can find the task
     * here and let LoadMessageTask wait for its result.
     */
    private static final ConcurrentHashMap<Long, SendOrSaveMessageTask> pendingSaveTasks
        = new ConcurrentHashMap<Long, SendOrSaveMessageTask>();

    /**
     * The unique id of the next request.
     */
    private static long nextRequestId = 1L;

    /**
     * Fills draftMessage from the screen and writes it to the provider off the UI thread. When
     * mSendOnly is set, it then hands the message to the Controller to send.
     */
    private class SendOrSaveMessageTask extends EmailAsyncTask<Void, Void, Long> {
        final boolean mSendOnly;
        final long mRequestId;
        private final Context appContext;

        private List<String> toRecipients;

        private List<String> ccRecipients;

        private List<String> bccRecipients;

        public SendOrSaveMessageTask(long requestId, boolean sendOnly) {
            // Passes no tracker, unlike LoadMessageTask, which registers with asyncTracker.
            // cancelPendingTasks therefore doesn't reach a save.
            super(null);

            // While ActivityManager reports a test monkey driving the UI, a send request becomes a
            // plain save, unless Email.DEBUG is on.
            if (sendOnly && ActivityManager.isUserAMonkey() && !Email.DEBUG) {
                Log.d(LOG_TAG, "Inhibiting send while monkey is in charge.");
                sendOnly = false;
            }

            mRequestId = requestId;
            mSendOnly = sendOnly;
            appContext = getApplicationContext();

            // The recipients are read here, on the caller's thread, because the recipient fields
            // are views. doInBackground builds the address lists from these copies.
            toRecipients = toEdit.getRecipients();
            ccRecipients = ccEdit.getRecipients();
            bccRecipients = bccEdit.getRecipients();

            // Registered before it runs, so the request id that onSaveInstanceState stores can be
            // looked up by a recreated activity until onSuccess removes it.
            pendingSaveTasks.put(mRequestId, this);
        }

        @Override
        protected Long doInBackground(Void... params) {
            try {
                // Locks draftMessage so two saves started close together don't fill and write the
                // same object at once.
                synchronized (draftMessage) {
                    MzUtility.logErrorIfFailed(Log.VERBOSE, TAG, "updateSaveMessage");
                    // When sending with the quoted section shown, updateMessage can block this
                    // thread for up to 10 s while it waits for the quoted WebView's HTML (see
                    // requestHtmlContent).
                    updateMessage(draftMessage, account,
                            attachmentComponent.getViewCount() > 0, mSendOnly, toRecipients, ccRecipients,
                            bccRecipients);

                    ContentResolver resolver = getContentResolver();
                    // A stored draft has its message row and body columns updated in place. A new
                    // one is inserted by save, which gives it its id.
                    if (draftMessage.isSaved()) {
                        resolver.update(
                                ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, draftMessage.mId),
                                getMessageContentValues(draftMessage), null, null);
                        ContentValues values = new ContentValues();
                        values.put("textContent", draftMessage.mText);
                        values.put("htmlContent", draftMessage.mHtml);
                        values.put("textReply", draftMessage.textReply);
                        values.put("htmlReply", draftMessage.htmlReply);
                        values.put("introText", draftMessage.introText);
                        values.put("signatureText", draftMessage.signatureText);
                        EmailContent.Body.updateBodyWithMessageId(MessageCompose.this, draftMessage.mId, values);
                        attachmentComponent.deleteRemovedAttachments();
                    } else {
                        // First insert: the row is stored as partially loaded, with bit 0x2000000
                        // set in mFlags. clearDraftFlag clears that bit again with the mask
                        // 0xfdffffff.
                        draftMessage.mFlagLoaded = EmailContent.Message.FLAG_LOADED_PARTIAL;
                        draftMessage.mFlags |= 0x2000000;
                        draftMessage.save(MessageCompose.this);
                    }
                    // The attachments are stored only after the message has its id, since they are
                    // saved against it.
                    attachmentComponent.setMessageId(draftMessage.mId);
                    attachmentComponent.saveAttachments();
                    // Sending: record a usage event when the message has attachments, update the
                    // attachment flags, queue the message with the Controller, then record its
                    // recipients as mail contacts.
                    if (mSendOnly) {
                        if (draftMessage.mFlagAttachment) {
                            UsageStatsManager.getInstance().submitUsageIfEnabled("No_attach", String.valueOf(1));
                        }
                        attachmentComponent.updateAttachmentFlags();
                        controller.sendMessage(draftMessage);
                        // Remember every recipient of the sent message as a mail contact.
                        ArrayList<String> allRecipients = new ArrayList<String>();
                        if ((toRecipients != null) && (toRecipients.size() > 0)) {
                            allRecipients.addAll(toRecipients);
                        }
                        if ((ccRecipients != null) && (ccRecipients.size() > 0)) {
                            allRecipients.addAll(ccRecipients);
                        }
                        if ((bccRecipients != null) && (bccRecipients.size() > 0)) {
                            allRecipients.addAll(bccRecipients);
                        }
                        MailContact.updateFromRecipients(appContext, allRecipients, draftMessage.mAccountKey);
                    }

                    // This id is also the value pendingSave.get() returns to a waiting
                    // LoadMessageTask. The task returns null after a database error.
                    return draftMessage.mId;
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onSuccess(Long messageId) {
            // The task is finished, so a later recreation has nothing to wait for.
            pendingSaveTasks.remove(Long.valueOf(mRequestId));
        }
    }

    /** This handler supports long running instructions */
    private class MessageComposeHandler extends Handler {
        /**
         * handleMessage drops the message when this reference has been cleared.
         */
        private final WeakReference<MessageCompose> activityRef;
        /**
         * Message codes: TOAST_MSG shows msg.obj as a toast, and CONTENT_OBTAINED runs a script in
         * the WebView passed in msg.obj. The rest are posted by the post methods below.
         */
        public static final int TOAST_MSG = 0x01;
        private static final int CONTENT_OBTAINED = 0x02;
        private static final int UPDATE_ATTACHMENT_HEADER = 0x03;
        private static final int UPDATE_DELAYED = 0x04;
        private static final int SCROLL = 0x05;
        private static final int ATTACHMENT_PICKER = 0x06;

        private MessageComposeHandler(MessageCompose messageCompose) {
            activityRef = new WeakReference<MessageCompose>(messageCompose);
        }

        /**
         * Replaces any pending UPDATE_DELAYED, so the last focus change wins. With isRemove set,
         * it only cancels the pending one.
         */
        public void postUpdateDelayed(long delay, boolean isRemove) {
            Message msg = Message.obtain(this, UPDATE_DELAYED);
            removeMessages(UPDATE_DELAYED);
            if (!isRemove)
                sendMessageDelayed(msg, delay);
        }

        /**
         * Keeps only the newest header update: the count goes in arg1 and the total size, boxed as
         * a Long, in obj.
         */
        public void postAttachmentHeader(int number, long size) {
            Message msg = Message.obtain(this, UPDATE_ATTACHMENT_HEADER);
            removeMessages(UPDATE_ATTACHMENT_HEADER);
            msg.arg1 = number;
            msg.obj = size;
            sendMessage(msg);
        }

        /**
         * Replaces a pending scroll with one of the given pixels after the given delay in ms;
         * dropDownListener posts these.
         */
        public void postScroll(long delay, int scroll) {
            Message msg = Message.obtain(this, SCROLL);
            removeMessages(SCROLL);
            msg.arg1 = scroll;
            sendMessageDelayed(msg, delay);
        }

        /**
         * Posts the attachment source dialog. onOptionsItemSelected passes 280 ms when it has just
         * hidden the keyboard.
         */
        public void postShowAttachmentPicker(long delay) {
            Message msg = Message.obtain(this, ATTACHMENT_PICKER);
            removeMessages(ATTACHMENT_PICKER);
            sendMessageDelayed(msg, delay);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MessageCompose activity = activityRef.get();
            if (activity == null)
                return;

            switch (msg.what) {
                case TOAST_MSG:
                    String toast = (String) msg.obj;
                    if (toast != null) {
                        Utility.showToastText(activity, toast);
                    }
                    break;
                case CONTENT_OBTAINED:
                    WebView quoteWeb = (WebView) msg.obj;
                    if (quoteWeb != null) {
                        quoteWeb.loadUrl("javascript:meizu_used_getcontent()");
                    }
                    break;
                case UPDATE_ATTACHMENT_HEADER:
                    // While there are attachments, the header shows their count and formatted
                    // size, and the editor follows attachmentsExpanded, so a collapsed drawer
                    // stays collapsed. With none, the header and the editor are both hidden.
                    int number = msg.arg1;
                    long attachmentSize = (Long) msg.obj;
                    if (number > 0) {
                        String msgCompose = String.format(
                                appContext.getString(R.string.message_compose_attachment_header), number,
                                UiUtilities.formatSize(appContext, attachmentSize));
                        attachmentOpenerInfo.setText(msgCompose);
                        if (attachmentOpener.getVisibility() != View.VISIBLE)
                            attachmentOpener.setVisibility(View.VISIBLE);
                        if (attachmentsExpanded) {
                            attachmentEditorParent.setVisibility(View.VISIBLE);
                        } else {
                            attachmentEditorParent.setVisibility(View.GONE);
                        }
                    } else {
                        attachmentOpener.setVisibility(View.GONE);
                        attachmentEditorParent.setVisibility(View.GONE);
                    }
                    break;
                case UPDATE_DELAYED:
                    // Collapses empty Cc/Bcc rows, then calls registerForPreDraw by reflection on
                    // the focused EditText; any failure of that call is ignored.
                    activity.hideEmptyCcBcc();
                    View focus = activity.getCurrentFocus();
                    if (focus != null && focus instanceof EditText) {
                        try {
                            Reflect.on(focus).call("registerForPreDraw");
                        } catch (Exception e) {
                        }
                    }
                    break;
                case SCROLL:
                    int scrollY = msg.arg1;
                    // Scrolls the content by the pixel amount that dropDownListener computed.
                    activity.scrollView.scrollBy(0, scrollY);
                    break;
                case ATTACHMENT_PICKER:
                    showAttachmentPicker();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Bridge between the activity and the quoted-text WebView. It calls functions in the page's
     * script, receives the script's callbacks, and lets a background save wait for the page's
     * HTML.
     */
    private class MessageQuotedViewInterface extends WebViewInterface {
        private EmailContent.Message message;
        private boolean contentEdited = false;
        /**
         * Set once an inline image was shown or removed. requestHtmlContent passes it to the page
         * when image status is requested.
         */
        private boolean imageActionPending = false;
        /**
         * The thread waiting in requestHtmlContent for getContent to answer, or the last such
         * thread; notifyContentReady wakes it.
         */
        private Thread loadingThread = null;

        public MessageQuotedViewInterface(WebView webView) {
            super("MessageQuotedViewInterface", webView);
        }

        /**
         * Waits at most 10,000 ms, so a page that never answers delays a send by 10 s rather than
         * forever. The caller already holds this monitor.
         */
        private void waitForContent() {
            synchronized (loadingThread) {
                try {
                    loadingThread.wait(10000L);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads the field once, so the null check and the lock use the same thread object. It
         * takes that thread's monitor, which the waiter gives up only inside wait().
         */
        private void notifyContentReady() {
            Thread thread = loadingThread;
            if (thread != null) {
                synchronized (thread) {
                    loadingThread.notifyAll();
                }
            }
        }

        private void setImageActionPending(boolean isPending) {
            imageActionPending = isPending;
        }

        /**
         * Script callback with the page's HTML (null when there is nothing to report) and a JSON
         * array of content ids of images removed in the page. As a JavascriptInterface method, it
         * runs on a WebView bridge thread, not the UI thread.
         */
        @JavascriptInterface
        public void getContent(String content, String removedIds) {
            // Each listed content id is marked removed in the attachment component; for example,
            // ["img1","img2"] marks two. Malformed JSON is logged and skipped.
            if (!Utility.isEmpty(removedIds)) {
                try {
                    JSONArray jsonArray = new JSONArray(removedIds);
                    for (int i = 0 ; i < jsonArray.length(); i++) {
                        String id = jsonArray.getString(i);
                        attachmentComponent.markRemovedByContentId(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Nothing new to store: the page is unedited, sent no content, and a reply is already
            // set. Only the waiter is released.
            if (!contentEdited && (content == null) && (message.htmlReply != null)) {
                notifyContentReady();
                return;
            }
            try {
                // For an unedited page with no content, the source message's own HTML and text
                // become the reply. Otherwise, received content replaces htmlReply.
                if ((content == null) && !contentEdited) {
                    message.htmlReply = sourceMessage.mHtml;
                    message.textReply = sourceMessage.mText;
                } else if (content != null) {
                    message.htmlReply = content;
                }
                long timeMillis = System.currentTimeMillis();
                // Large html replies are written to a file and the file path is kept instead.
                if (message.htmlReply != null && message.htmlReply.getBytes().length > 100 * 1024) {
                    try {
                        try (OutputStream output = openFileOutput(timeMillis + "-html", 0)) {
                            output.write(message.htmlReply.getBytes());
                        }
                        message.htmlReply = getFileStreamPath(timeMillis + "-html").getAbsolutePath();
                    }
                    catch (Exception e) {
                        if (Eas.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only a stored message has its reply columns written now. An unsaved one keeps
                // them in its fields until it is saved.
                if (message.isSaved()) {
                    ContentValues values = new ContentValues();
                    values.put("textReply", message.textReply);
                    values.put("htmlReply", message.htmlReply);
                    EmailContent.Body.updateBodyWithMessageId(Email.getAppContext(), message.mId, values);
                }
            }
            finally {
                // Runs even when storing fails, so a waiting save thread doesn't sit out the full
                // 10 s.
                notifyContentReady();
            }
        }

        /**
         * Loads the page HTML, then runs the page's initContent function; loadQuotedText calls
         * this from a background runnable.
         */
        public void initContent(String content) {
            loadHtml(content);
            callJavascript("initContent");
        }

        public boolean isContentEdited() {
            return contentEdited;
        }

        /**
         * Asks the page for its HTML, which the page sends back through getContent. With
         * waitForContent, the calling thread is remembered and blocks until that answer arrives or
         * 10 s pass. The current thread's monitor is taken before the script call and is released
         * only inside wait(), so notifyContentReady, which needs the same monitor, cannot fire
         * before the wait has begun.
         */
        public void requestHtmlContent(EmailContent.Message message, boolean requestImageStatus,
                boolean waitForContent) {
            this.message = message;
            if (waitForContent) {
                loadingThread = Thread.currentThread();
            }
            synchronized (Thread.currentThread()) {
                // The arguments say whether to report image changes (only when requested and an
                // image action happened), whether the user edited the page, and whether this is a
                // reply with inline images from the source.
                callJavascript("getHtmlContent",
                        (requestImageStatus && imageActionPending),
                        contentEdited,
                        (isReply() && inlineImageAttachments.size() > 0));
                if (waitForContent) {
                    waitForContent();
                }
            }
        }

        /**
         * Called when an attachment with a source attachment id is removed (see the state listener
         * in onCreate). It flags an image action for the next HTML request, as showImage does.
         */
        public void removeImage(String contentId, String contentUri) {
            callJavascript("removeImage", contentId, contentUri);
            setImageActionPending(true);
        }

        /**
         * Script callback on an edit of the quoted text. From then on, getContent keeps the page's
         * content and canForwardOnServer returns false.
         */
        @JavascriptInterface
        public void notifyChanged() {
            contentEdited = true;
            setMessageChanged(true);
        }

        public void showImage(String contentId, String contentUri) {
            callJavascript("showImage", contentId, contentUri);
            setImageActionPending(true);
        }

        /**
         * Opens the attachment whose content uri matches the image the user tapped in the page.
         * The list is locked while it is searched, the last match wins, and nothing opens while
         * the screen is paused.
         */
        @JavascriptInterface
        public void viewImage(String contentUri) {
            ArrayList<EmailContent.Attachment> attachments = attachmentComponent.getAttachments();
            EmailContent.Attachment attach = null;
            synchronized (attachments) {
                for (EmailContent.Attachment attachment : attachments) {
                    if ((attachment.mContentUri != null) && attachment.mContentUri.equals(contentUri))
                        attach = attachment;
                }
            }
            if (attach != null && !paused) {
                MzUtility.openAttachment(MessageCompose.this, attach);
            }
        }

        @Override
        protected void onZoomChanged(WebView view, float newScale,
                float oldscale) {
        }

        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            return false;
        }
    }

    private Controller controller;
    /**
     * Id of the last save request, -1 before any save. onSaveInstanceState stores it so a
     * recreated screen can find that task in pendingSaveTasks.
     */
    private long requestId = -1;
    private TextView senderView;
    private TextView attachmentOpenerInfo;
    private View senderContainer;
    private ImageView attachmentOpenerIcon;
    private View ccBccSenderOpenerContainer;
    private TextView ccBccSenderOpener;
    private View ccBccOpenerContainer;
    private View ccBccWrapper;
    private EditAttachmentComponent attachmentComponent;
    private ViewGroup attachmentEditorParent;
    private EditText signatureEdit;
    private View containerView;

    private EmailRecipientAdapter recipientAdapter;
    private AccountSelectorAdapter accountSelectorAdapter;
    /**
     * Read from preferences in onCreate. When on, the sending account's address is kept in Bcc,
     * and isBccUnchanged doesn't count it as a change.
     */
    private boolean alwaysBccMe;

    /**
     * True between onPause and onResume or onActivityResult; viewImage opens nothing while it is
     * set.
     */
    private boolean paused;
    private EmailDelayWork delayWork;
    private Context appContext;
    private MessageComposeHandler handler;

    /**
     * Sender picker, kept so onDestroy can dismiss it; it is dropped when the account loader
     * resets.
     */
    private AlertDialog senderDialog;

    /**
     * If set to true, the save confirmation dialog is shown on onBackPressed.
     */
    private boolean backNeedsConfirmation;
    /**
     * Account that is currently selected for sending.
     */
    private Account account;

    /** Original message that is being replied to or forwarded. */
    private EmailContent.Message sourceMessage;

    /**
     * The intent action, or the one restored from the instance state. It selects reply, reply all,
     * forward, draft edit, or new-message handling.
     */
    private String action;

    /**
     * False until the fields are filled from the intent or from a loaded message. Until then
     * sendOrSaveMessage refuses to save, so a half-filled draft is never stored.
     */
    private boolean stateLoaded;
    private RecipientEdit toEdit;
    private RecipientEdit ccEdit;
    private RecipientEdit bccEdit;
    private TextView ccBccSenderHint;
    private TextView ccBccHint;
    private TextView senderHint;
    private EditText subjectEdit;
    private EditText bodyEdit;
    private NestedScrollView scrollView;
    private LinearLayout scrollViewContent;
    private RelativeLayout attachmentOpener;
    private View quotedTextContainer;
    private CheckBox quotedTextCheckBox;
    private WebView quotedWebView;
    private MessageQuotedViewInterface quotedViewInterface;

    /**
     * The message that saves write to. loadDraft replaces this object with the loaded draft, and
     * deleteUnsavedDraft resets its id to -1 after deleting it.
     */
    private EmailContent.Message draftMessage = new EmailContent.Message();
    /**
     * Copy of the draft as first loaded, or restored from the instance state by id. onDiscard
     * writes it back. While it is unsaved, a draft created here is deleted when the user discards
     * or leaves an empty message.
     */
    private EmailContent.Message originalMessage = new EmailContent.Message();
    /**
     * True while edits have not yet been handed to a save. saveIfNeeded in onPause, and
     * onBackPressed, save only then.
     */
    private boolean hasPendingChanges;
    /**
     * Cleared when the message is sent or discarded, or when no account exists. onDestroy clears
     * the draft flag only while this and backNeedsConfirmation are both true.
     */
    private boolean shouldSaveOnExit = true;
    /**
     * Attachments of the source message, rebuilt on each source load; its inline images are also
     * in inlineImageAttachments. checkReplyRecipients and send compare the two lists.
     */
    private ArrayList<EmailContent.Attachment> attachments = new ArrayList<EmailContent.Attachment>();
    private ArrayList<EmailContent.Attachment> inlineImageAttachments = new ArrayList<EmailContent.Attachment>();
    /**
     * Whether the attachment drawer is open. toggleAttachments sets it at once when expanding, and
     * only after the animation ends when collapsing.
     */
    private boolean attachmentsExpanded = true;

    private final EmailAsyncTask.Tracker asyncTracker = new EmailAsyncTask.Tracker();
    /**
     * True from the start of a recipient drag until 200 ms after it ends. While it is set, focus
     * changes don't collapse Cc/Bcc.
     */
    private boolean dragInProgress = false;
    /**
     * The To and Cc addresses of a reply as set up (plus the account's own address with
     * always-Bcc). A reply recipient outside this list triggers the original-attachments dialog.
     */
    private ArrayList<String> ownAddresses = new ArrayList<String>();
    /**
     * Set once the original-attachments dialog has been shown, so it is offered at most once per
     * screen.
     */
    private Boolean attachmentWarningShown = Boolean.FALSE;
    /**
     * Set by send before checkReplyRecipients, so declining that dialog goes on with sending.
     */
    private Boolean sendAfterWarning = Boolean.FALSE;
    /**
     * Number of enabled accounts, -1 until counted or loaded. More than one shows the sender row.
     */
    private int accountCount = -1;

    /**
     * Ends a recipient drag cut short by the screen turning off, as the drag watcher's b callback
     * does: it stops the auto-scroll, and after 200 ms hides empty Cc/Bcc rows and clears
     * dragInProgress.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && dragInProgress) {
                delayWork.cancel(DELAY_WORK_SCROLL);
                delayWork.schedule(DELAY_WORK_HIDE_CC_BCC, new Runnable() {
                    @Override
                    public void run() {
                        hideEmptyCcBcc();
                        dragInProgress = false;
                    }
                }, 200L);
            }
        }
    };

    /**
     * Its callback marks the message changed. It is attached in addListeners and detached while
     * loads fill the fields.
     */
    private RecipientEdit.OnRecipientChangedListener recipientChangedListener
        = new RecipientEdit.OnRecipientChangedListener() {
            @Override
            public void a() {
                setMessageChanged(true);
            }
    };

    /**
     * Its callback gathers the addresses of the field it is given and lets checkReplyRecipients
     * decide whether to offer the source attachments.
     */
    private RecipientEdit.OnRecipientSimpleChangedListener recipientSimpleChangedListener
            = new RecipientEdit.OnRecipientSimpleChangedListener() {
        @Override
        public void a(RecipientEdit editText) {
            ArrayList<String> allRecipients = new ArrayList<String>();
            collectAddresses(editText, allRecipients);
            checkReplyRecipients(allRecipients);
        }
    };

    /** Watches for modifications to the Subject, Body and Signature fields. */
    private final TextWatcher bodyTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change to the subject, body or signature marks the message changed, which also
            // refreshes the menu.
            setMessageChanged(true);
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Loads the account list for the sender picker and the sender row. It is registered with id
     * 101 in setAccount and destroyed in onDestroy.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the cursor, and the dialog built on it.
            accountSelectorAdapter.changeCursor(null);
            senderDialog = null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null) {
                // The cursor from AccountSelectorAdapter.createLoader is a CursorWithExtras. An
                // empty one means no account is left, so the screen finishes without saving on
                // exit.
                AccountSelectorAdapter.CursorWithExtras cursorExtra = (AccountSelectorAdapter.CursorWithExtras) cursor;
                if (cursorExtra != null && cursorExtra.getCount() != 0) {
                    int countBefore = accountSelectorAdapter.getCount();
                    accountSelectorAdapter.changeCursor(cursor);
                    accountCount = cursor.getCount();
                    // The sender row and the Cc/Bcc openers are reworked only when the account
                    // count changed; for example, going from 1 to 2 accounts shows the sender row.
                    if (countBefore != accountCount) {
                        showSenderViews(accountCount);
                        hideEmptyCcBcc();
                    }
                } else {
                    if (cursorExtra != null && !cursorExtra.isClosed())
                        cursorExtra.close();
                    EmailActivity.handleNoAccounts(MessageCompose.this);
                    shouldSaveOnExit = false;
                    finish();
                }
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Without an account there is nothing to load. setAccount starts the loader only after
            // setting one.
            if (account == null)
                return null;
            return AccountSelectorAdapter.createLoader(MessageCompose.this, account.mId, -1L);
        }
    };

    /**
     * When a recipient suggestion list opens too close to the bottom of the scroll view, scrolls
     * the content up to make room for it.
     */
    private RecipientEdit.OnDropDownListener dropDownListener = new RecipientEdit.OnDropDownListener() {
        @Override
        public void a(View parent, boolean show) {
            if (show) {
                Rect globalRect = new Rect();
                parent.getGlobalVisibleRect(globalRect);
                int parentBottom = globalRect.bottom;
                scrollView.getGlobalVisibleRect(globalRect);
                // Distance between the field's bottom and the scroll view's visible bottom, both
                // in screen coordinates. For example, with a 200 px minimum and a 50 px distance,
                // the view scrolls 150 px at once. A distance of 0 adds the extra offset dimension
                // and waits 250 ms.
                int distance = globalRect.bottom - parentBottom;
                int minDistance = getResources().getDimensionPixelOffset(
                        R.dimen.message_compose_min_distance_for_popup);
                int dynamicOffset = 0;
                long delay = 0L;
                if (distance < minDistance) {
                    if (distance == 0) {
                        dynamicOffset = getResources().getDimensionPixelOffset(
                                R.dimen.message_compose_min_distance_for_popup_offset);
                        delay = 250L;
                    }
                    handler.postScroll(delay, minDistance + dynamicOffset - distance);
                }
            }
        }
    };

    /**
     * Applies the close transition only when both animation resources exist in the named package.
     * getIdentifier returns 0 for a missing one, and then the default transition stays.
     */
    private static void playCloseAnimation(Activity activity) {
        int enterAnim = activity.getResources().getIdentifier("mz_edit_new_close_enter", "anim", "flyme");
        int exitAnim = activity.getResources().getIdentifier("mz_edit_new_close_exit", "anim", "flyme");
        if (enterAnim > 0 && exitAnim > 0) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * From API 30, removes the light-status-bar appearance; it is called only in night mode.
     */
    private void clearLightStatusBars() {
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().getInsetsController().setSystemBarsAppearance(0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
    }

    private static String getAccountSignature(Account account) {
        return account == null ? null : account.mSignature;
    }

    /**
     * Appends all the field's addresses to the list. A null from getAllNumbers adds nothing.
     */
    private static void collectAddresses(RecipientEdit edit, ArrayList<String> address) {
        ArrayList<String> addresses = (ArrayList<String>) edit.getAllNumbers();
        if (addresses != null)
            address.addAll(addresses);
    }

    /**
     * Shows a single-choice list of every account address with the current account preselected.
     * Picking another account switches the message to it.
     */
    private void showSenderDialog() {
        final Cursor cursor = accountSelectorAdapter.getCursor();
        // Returns while the account cursor isn't ready or the Cc/Bcc views aren't set up.
        if ((cursor == null) || cursor.isClosed() || (ccBccWrapper == null)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MessageCompose.this);
        builder.setTitle(R.string.message_compose_sender_hint);
        int selectedAccount = -1;
        final int addressIndex = cursor.getColumnIndex("emailAddress");
        if ((cursor.getCount() == 0) || (addressIndex < 0)) {
            return;
        }
        String[] items = new String[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            items[i] = cursor.getString(addressIndex);
            // selectedAccount stays -1, so nothing is checked, when no row matches the current
            // account id.
            if ((((AccountSelectorAdapter.CursorWithExtras) cursor).getCurrentAccountId())
                    == accountSelectorAdapter.getAccountIdAt(i))
                selectedAccount = i;
        }

        builder.setSingleChoiceItems(items, selectedAccount, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                cursor.moveToPosition(item);
                long accountId = cursor.getLong(cursor.getColumnIndex("_id"));
                // Picking the account already in use changes nothing.
                if (account != null && account.mId != accountId) {
                    Account account = Account.restoreAccountWithId(MessageCompose.this, accountId);
                    if (account != null) {
                        MzUtility.getAccountAttachmentSizeLimit(account, controller);
                        // With always-Bcc, the old account's address leaves Bcc and ownAddresses,
                        // and the new one joins ownAddresses; setAccount then adds it to Bcc.
                        if (alwaysBccMe) {
                            removeRecipient(bccEdit, MessageCompose.this.account.mEmailAddress);
                            if (ownAddresses.contains(MessageCompose.this.account.mEmailAddress))
                                ownAddresses.remove(MessageCompose.this.account.mEmailAddress);

                            if (account != null && !(ownAddresses.contains(account.mEmailAddress)))
                                ownAddresses.add(account.mEmailAddress);
                        }
                        setAccount(account);
                        setMessageChanged(true);
                    }
                }
            }
        });
        if (MzUtility.isFlymeOs4()) {
            builder.setNegativeButton(R.string.cancel_action, null);
        }
        senderDialog = builder.create();
        senderDialog.show();
    }

    private static String packAddresses(List<String> addresses) {
        return Address.pack(Address.parse(TextUtils.join(",", addresses)));
    }

    /**
     * Shown by send when there are no attachments but the text mentions one. The buttons send
     * anyway, go back to editing, or pick a file; touches outside don't close it.
     */
    private void showAttachmentReminderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MessageCompose.this);
        builder.setTitle(R.string.message_compose_add_attachment_dialog_content);
        builder.setPositiveButton(R.string.message_compose_add_attachment_dialog_accept,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        sendMessage();
                    }
                });
        builder.setNegativeButton(R.string.message_compose_add_attachment_dialog_decline,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {}
                });
        builder.setNeutralButton(R.string.message_compose_add_attachment_dialog_neurtal,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        pickAttachmentFile();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Columns written when an existing draft row is updated, by the save task and by onDiscard.
     * The body columns are written separately.
     */
    private ContentValues getMessageContentValues(EmailContent.Message message) {
        ContentValues values = new ContentValues();
        values.put("timeStamp", message.mTimeStamp);
        values.put("fromList", message.mFrom);
        values.put("toList", message.mTo);
        values.put("ccList", message.mCc);
        values.put("bccList", message.mBcc);
        values.put("subject", message.mSubject);
        values.put("displayName", message.mDisplayName);
        values.put("flagRead", message.mFlagRead);
        values.put("flagAttachment", message.mFlagAttachment);
        values.put("flags", message.mFlags);
        values.put("accountKey", message.mAccountKey);
        values.put("mailboxKey", message.mMailboxKey);
        values.put("threadTopic", message.mThreadTopic);
        values.put("snippet", message.mSnippet);
        values.put("attachInfo", message.attachInfo);
        return values;
    }

    /**
     * Offers to add the source message's attachments to a reply. It cannot be cancelled, so one of
     * the two buttons always decides. Declining during a send goes on through checkAndSend, which
     * passes this check now that attachmentWarningShown is set.
     */
    private void showAddOriginalAttachmentsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MessageCompose.this);
        builder.setTitle(R.string.message_compose_add_original_attachment_dialog_message);
        builder.setPositiveButton(R.string.message_compose_add_original_attachment_dialog_accept,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        attachmentComponent.addExistingAttachments(attachments);
                    }
                });
        builder.setNegativeButton(R.string.message_compose_add_original_attachment_dialog_decline,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (sendAfterWarning) {
                            checkAndSend();
                            sendAfterWarning = Boolean.FALSE;
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the Cc/Bcc rows and hides both openers; with focus set, the cursor goes to Cc.
     */
    private void showCcBccFields(boolean focus) {
        ccBccSenderOpenerContainer.setVisibility(View.GONE);
        ccBccOpenerContainer.setVisibility(View.GONE);
        ccBccWrapper.setVisibility(View.VISIBLE);
        if (focus) {
            ccEdit.requestFocus();
        }
    }

    /**
     * False when the quoted section has never been created.
     */
    private boolean isQuotedTextIncluded() {
        return (quotedTextCheckBox != null) && quotedTextCheckBox.isChecked();
    }

    /**
     * Counts enabled accounts (flagDisable null or 0) once, off the UI thread, then shows the
     * sender row on the UI thread. Later calls reuse accountCount.
     */
    private void updateSenderVisibility() {
        if (accountCount == -1) {
            EmailAsyncTask.runAsyncParallel(
                    new Runnable() {
                        @Override
                        public void run() {
                            accountCount = EmailContent.count(MessageCompose.this,
                                    Account.CONTENT_URI,
                                    "flagDisable is null OR flagDisable= 0",
                                    null);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSenderViews(accountCount);
                                }
                            });
                        }
                    }
            );
        } else {
            showSenderViews(accountCount);
        }
    }

    /**
     * Takes the attachment uris of a share: a single EXTRA_STREAM for ACTION_SEND, or a list for
     * ACTION_SEND_MULTIPLE. It is run again when a requested permission is granted.
     */
    private void addAttachmentsFromIntent(Intent intent) {
        if (Intent.ACTION_SEND.equals(action) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            ArrayList<Parcelable> list = new ArrayList<Parcelable>();
            list.add(uri);
            if (uri != null) {
                attachmentComponent.addAttachmentsFromUris(list);
            }
        }

        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            ArrayList<Parcelable> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            attachmentComponent.addAttachmentsFromUris(list);
        }
    }

    /**
     * Both the button and dismissal finish the screen.
     */
    private void showLoadErrorDialog() {
        final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        Utility.showErrorDialog(this,
                appContext.getResources().getString(R.string.error_loading_message_body),
                finishRunnable, finishRunnable);
    }

    /**
     * Warns about mobile-data use. Continuing sends the message; declining keeps the user
     * composing.
     */
    private void showTrafficWarningDialog(int attachmentSize, boolean draft) {
        String text = appContext.getString(R.string.message_compose_warn_traffic_consume_dialog_content);
        AlertDialog.Builder builder = new AlertDialog.Builder(MessageCompose.this);
        builder.setTitle(text);

        builder.setPositiveButton(R.string.message_compose_warn_download_attachment_dialog_accept,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        sendMessage();
                    }
                });
        builder.setNegativeButton(R.string.message_compose_warn_download_attachment_dialog_decline,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Creates the quoted section once, on first use. It is inflated into the scroll content, with
     * a zoomable WebView and file-URL access turned off. It starts hidden and unchecked, and the
     * checkbox then shows or hides the WebView and marks the message changed.
     */
    private void initQuotedText() {
        if (quotedTextContainer == null) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            quotedTextContainer = inflater.inflate(R.layout.quoted_text, null);
            scrollViewContent.addView(quotedTextContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            quotedTextCheckBox = (CheckBox) UiUtilities.getView(this, R.id.include_quoted_text);
            quotedWebView = (WebView) UiUtilities.getView(this, R.id.quoted_text);
            WebSettings settings = quotedWebView.getSettings();
            // Shall support pinch.
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            quotedWebView.setInitialScale(100);
            quotedWebView.setBackgroundColor(getResources().getColor(R.color.common_background_color));

            quotedWebView.setVisibility(View.GONE);
            quotedTextCheckBox.setChecked(false);

            quotedTextCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                               boolean isChecked) {
                    setQuotedTextShown(isChecked);
                    setMessageChanged(true);
                }

            });
            // Every quoted-text call goes through this bridge from here on. Callers check it for
            // null because the section may never be created.
            quotedViewInterface = new MessageQuotedViewInterface(quotedWebView);
        }
    }

    /**
     * Private helper function for the public start<type> functions
     */
    private static void launchComposeActivity(Activity parent, String action, long messageId) {
        // Puts the message id and the action on the intent, starts the screen, then plays the open
        // transition.
        Intent i = new Intent(parent, MessageCompose.class);
        i.putExtra(EXTRA_MESSAGE_ID, messageId);
        i.setAction(action);
        parent.startActivity(i);
        playOpenAnimation(parent);
    }

    /**
     * Wires the three recipient fields the same way: one shared suggestion adapter, drag between
     * fields, item clicks, the contact-picker button and the drop-down scroll listener. Only the
     * To field reports focus changes to this activity.
     */
    private void setupRecipientEdits() {
        recipientAdapter = new EmailRecipientAdapter(getApplicationContext(), 2);
        toEdit.setAdapter(recipientAdapter);
        ccEdit.setAdapter(recipientAdapter);
        bccEdit.setAdapter(recipientAdapter);
        toEdit.setOnFocusChangeListener(this);
        toEdit.setEnabledDrag(true);
        ccEdit.setEnabledDrag(true);
        bccEdit.setEnabledDrag(true);
        toEdit.setOnItemClickListener(new RecipientItemClickListener(this, toEdit));
        ccEdit.setOnItemClickListener(new RecipientItemClickListener(this, ccEdit));
        bccEdit.setOnItemClickListener(new RecipientItemClickListener(this, bccEdit));
        toEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        ccEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        bccEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);

        toEdit.setOnDropDownListener(dropDownListener);
        ccEdit.setOnDropDownListener(dropDownListener);
        bccEdit.setOnDropDownListener(dropDownListener);

        toEdit.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContacts(PICK_CONTACTS_FOR_TO, MessageCompose.this.toEdit);
            }
        });
        ccEdit.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContacts(PICK_CONTACTS_FOR_CC, MessageCompose.this.ccEdit);
            }
        });
        bccEdit.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContacts(PICK_CONTACTS_FOR_BCC, MessageCompose.this.bccEdit);
            }
        });
        // a marks a drag as started and opens the Cc/Bcc rows without moving focus. b stops any
        // auto-scroll, and 200 ms later hides empty Cc/Bcc rows and clears dragInProgress.
        RecipientEdit.RecipientDragWatcher dragWatcher = new RecipientEdit.RecipientDragWatcher() {
            @Override
            public void a(View v) {
                dragInProgress = true;
                showCcBccFields(false);
            }

            @Override
            public void b(View v) {
                delayWork.cancel(DELAY_WORK_SCROLL);
                delayWork.schedule(DELAY_WORK_HIDE_CC_BCC, new Runnable() {
                    @Override
                    public void run() {
                        hideEmptyCcBcc();
                        dragInProgress = false;
                    }
                }, 200L);
            }
        };
        toEdit.setDragWatcher(dragWatcher);
        ccEdit.setDragWatcher(dragWatcher);
        bccEdit.setDragWatcher(dragWatcher);
    }

    /**
     * Opens the multiple-contact picker for one recipient field. If READ_CONTACTS is missing, it
     * asks for it first under request code 101. The field's current addresses go along in
     * EXTRA_PICK_CONTACTS.
     */
    private void pickContacts(int requestCode, final RecipientEdit recipientEdit) {
        if (!PermissionUtils.hasPermission("android.permission.READ_CONTACTS")) {
            PermissionUtils.requestPermission(this, "android.permission.READ_CONTACTS",
                    101, getString(R.string.permission_msg_contacts));
            return;
        }
        Intent intent = new Intent("com.android.email.intent.action.CONTACT_MULTIPLE_PICK");
        ArrayList<String> allNumbers = (ArrayList<String>) recipientEdit.getAllNumbers();
        if (allNumbers != null && allNumbers.size() > 0) {
            ContentValues[] contentValues = new ContentValues[allNumbers.size()];
            int i = 0;
            int totalNumbersLength = 0;
            for (String number : allNumbers) {
                ContentValues address = new ContentValues();
                address.put("address", number);
                contentValues[i] = address;
                totalNumbersLength += number.getBytes().length;
                i++;
            }
            // Only pass the current recipients when they fit into a binder transaction.
            if (totalNumbersLength < 524288) {
                intent.putExtra(EXTRA_PICK_CONTACTS, contentValues);
            }
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Finds the views and installs their listeners. The window-inset listeners split the bottom
     * inset between the container and the scroll view. Above 200 px, the container gets it as
     * bottom padding and the scroll view gets 0; otherwise, the scroll view gets it. The scroll
     * view also takes the top inset.
     */
    private void initViews() {
        containerView = UiUtilities.getView(this, R.id.container);
        containerView.setOnApplyWindowInsetsListener((v, insets) -> {
            int keepHeight = insets.getSystemWindowInsetBottom();
            if (keepHeight > 200) {
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), keepHeight);
            } else {
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), 0);
            }
            return insets;
        });

        scrollView = (NestedScrollView) UiUtilities.getView(this, R.id.scroll_view);
        scrollView.setOnApplyWindowInsetsListener((v, insets) -> {
            int keepHeight = insets.getSystemWindowInsetBottom();
            if (keepHeight > 200) {
                v.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(), v.getPaddingRight(), 0);
            } else {
                v.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(), v.getPaddingRight(), keepHeight);
            }
            return insets;
        });
        scrollViewContent = (LinearLayout) UiUtilities.getView(this, R.id.scroll_view_content);
        toEdit = (RecipientEdit) UiUtilities.getView(this, R.id.to);
        ccEdit = (RecipientEdit) UiUtilities.getView(this, R.id.cc);
        bccEdit = (RecipientEdit) UiUtilities.getView(this, R.id.bcc);

        toEdit.setDropDownAnchor(R.id.to_parent_layout);
        ccEdit.setDropDownAnchor(R.id.cc_parent_layout);
        bccEdit.setDropDownAnchor(R.id.bcc_parent_layout);

        toEdit.setBackground(null);
        ccEdit.setBackground(null);
        bccEdit.setBackground(null);

        int editTextLeftMargin = getResources().getDimensionPixelSize(
                R.dimen.message_compose_edit_text_margin);
        toEdit.setPadding(editTextLeftMargin, 0, 0, 0);
        ccEdit.setPadding(editTextLeftMargin, 0, 0, 0);
        bccEdit.setPadding(editTextLeftMargin, 0, 0, 0);

        MzUtility.setRecipientAddPadding(toEdit, editTextLeftMargin);
        MzUtility.setRecipientAddPadding(ccEdit, editTextLeftMargin);
        MzUtility.setRecipientAddPadding(bccEdit, editTextLeftMargin);

        ccBccSenderHint = (TextView) UiUtilities.getView(this, R.id.cc_bcc_sender_hint_textview);
        ccBccHint = (TextView) UiUtilities.getView(this, R.id.cc_bcc_hint_textview);
        senderHint = (TextView) UiUtilities.getView(this, R.id.sender_hint_textview);
        signatureEdit = (EditText) UiUtilities.getView(this, R.id.message_signature);
        ccBccSenderOpenerContainer = UiUtilities.getView(this, R.id.cc_bcc_sender_opener_container);
        ccBccSenderOpener = (TextView) UiUtilities.getView(this, R.id.cc_bcc_sender_opener);
        ccBccOpenerContainer = UiUtilities.getView(this, R.id.cc_bcc_opener_container);
        ccBccWrapper = UiUtilities.getView(this, R.id.cc_bcc_wrapper);
        senderView = (TextView) UiUtilities.getView(this, R.id.sender);
        senderContainer = UiUtilities.getView(this, R.id.sender_container);

        ccBccSenderOpenerContainer.setVisibility(View.GONE);
        ccBccOpenerContainer.setVisibility(View.GONE);
        senderContainer.setOnClickListener(this);
        ccBccSenderOpenerContainer.setOnClickListener(this);
        ccBccOpenerContainer.setOnClickListener(this);

        subjectEdit = (EditText) UiUtilities.getView(this, R.id.subject);
        bodyEdit = (EditText) UiUtilities.getView(this, R.id.body_text);
        attachmentOpener = (RelativeLayout) UiUtilities.getView(this, R.id.attachment_opener);
        attachmentOpenerIcon = (ImageView) UiUtilities.getView(this, R.id.attachment_opener_icon);
        // The arrow starts turned 180°, and each toggle rotates it a further 180°.
        attachmentOpenerIcon.setRotation(180.0f);
        attachmentOpenerInfo = (TextView) UiUtilities.getView(this, R.id.attachment_opener_info);
        attachmentOpener.setOnClickListener(this);

        subjectEdit.setOnFocusChangeListener(this);
        bodyEdit.setOnFocusChangeListener(this);
        signatureEdit.setOnFocusChangeListener(this);
        bodyEdit.setOnTouchListener(this);
        subjectEdit.setOnTouchListener(this);
        signatureEdit.setOnTouchListener(this);

        subjectEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Next action on the subject moves to the body, with the cursor after its last
                // non-whitespace character.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    bodyEdit.requestFocus();
                    String text = bodyEdit.getText().toString();
                    bodyEdit.setSelection(getTrimmedLength(text));
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Returning true consumes every drag event, so these text fields never handle a drop
        // themselves.
        View.OnDragListener noDrag = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return true;
            }
        };
        subjectEdit.setOnDragListener(noDrag);
        bodyEdit.setOnDragListener(noDrag);
        signatureEdit.setOnDragListener(noDrag);
        // Auto-scrolls while recipients are dragged. Leaving the scroll view above its visible top
        // scrolls up, and leaving below its bottom scrolls down; any other drag event stops the
        // scroll. It returns false, so the event isn't consumed here.
        scrollView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    float y = event.getY();
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    if (y < rect.top) {
                        // up
                        delayWork.schedule(DELAY_WORK_SCROLL, createScrollRunnable(v, true), 0L);
                    } else if (y > rect.bottom) {
                        // down
                        delayWork.schedule(DELAY_WORK_SCROLL, createScrollRunnable(v, false), 0L);
                    }
                } else {
                    delayWork.cancel(DELAY_WORK_SCROLL);
                }
                return false;
            }
        });
    }

    /**
     * Same as playCloseAnimation, with the open transition.
     */
    private static void playOpenAnimation(Activity activity) {
        int enterAnim = activity.getResources().getIdentifier("mz_edit_new_open_enter", "anim", "flyme");
        int exitAnim = activity.getResources().getIdentifier("mz_edit_new_open_exit", "anim", "flyme");
        if (enterAnim > 0 && exitAnim > 0) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Parses a mailto string. The addresses between the scheme and the '?' are URL-decoded and
     * split on commas; cc, to, bcc, subject and body come from the query.
     */
    private void initFromMailTo(String mailToString) {
        // Everything between "mailto:" and "?" holds the To addresses.
        int schemeIndex = mailToString.indexOf("?");
        String toString;
        try {
            if (schemeIndex == -1) {
                toString = urlDecode(mailToString.substring(7));
            } else {
                toString = urlDecode(mailToString.substring(7, schemeIndex));
            }
            addRecipientStrings(toEdit, toString.split("\\s*,\\s*"));
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, e.getMessage() + " while decoding '" + mailToString + "'");
        }

        // The added hierarchical scheme lets Uri read the query, since getQueryParameters doesn't
        // work on an opaque mailto: Uri.
        Uri mailTo = Uri.parse("foo://" + mailToString);
        List<String> recipients;

        recipients = mailTo.getQueryParameters("cc");
        addRecipientStrings(ccEdit, recipients.toArray(EMPTY_STRING_ARRAY));

        recipients = mailTo.getQueryParameters("to");
        addRecipientStrings(toEdit, recipients.toArray(EMPTY_STRING_ARRAY));

        recipients = mailTo.getQueryParameters("bcc");
        addRecipientStrings(bccEdit, recipients.toArray(EMPTY_STRING_ARRAY));

        // Only the first subject and body values count. The body goes through setBodyText, which
        // puts the cursor after it.
        List<String> subjects = mailTo.getQueryParameters("subject");
        if (subjects.size() > 0) {
            subjectEdit.setText(subjects.get(0));
        }

        List<String> body = mailTo.getQueryParameters("body");
        if (body.size() > 0) {
            setBodyText(body.get(0), getAccountSignature(account));
        }
    }

    /**
     * Hides the Cc/Bcc rows only when they are shown, neither has focus, and both are empty. It
     * then shows the matching opener: the combined sender opener when the sender row is visible,
     * else the plain Cc/Bcc one.
     */
    private void hideEmptyCcBcc() {
        if (!ccEdit.isFocused() && !bccEdit.isFocused()
                && ccEdit.getRecipientCount() == 0 && bccEdit.getRecipientCount() == 0
                && ccBccWrapper.getVisibility() == View.VISIBLE) {
            ccBccWrapper.setVisibility(View.GONE);
            if (senderContainer.getVisibility() == View.VISIBLE) {
                ccBccSenderOpenerContainer.setVisibility(View.VISIBLE);
            } else {
                ccBccOpenerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true if the Bcc field is empty or, with "always bcc me", only holds the own address.
     */
    private boolean isBccUnchanged() {
        // With always-Bcc, a Bcc holding exactly one address returns whether that address equals
        // the account's, ignoring case.
        if (alwaysBccMe) {
            ArrayList<String> bccNumbers = (ArrayList<String>) bccEdit.getAllNumbers();
            if (bccNumbers != null && bccNumbers.size() == 1 && account != null) {
                return account.mEmailAddress.equalsIgnoreCase(bccNumbers.get(0));
            }
        }
        return bccEdit.getValidNumbers() == null;
    }

    /**
     * Deletes the draft only if it was created during this session (no stored original, but a
     * stored draft), then sets its id back to -1. It runs on the serial background executor.
     */
    private void deleteUnsavedDraft() {
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                boolean draftCreated = !originalMessage.isSaved()
                        && draftMessage.isSaved();
                if (draftCreated) {
                    controller.deleteMessage(draftMessage.mId);
                    draftMessage.mId = -1L;
                }
                MzUtility.logErrorIfFailed(Log.VERBOSE, TAG, "auto---------------delete-------------");
            }
        });
    }

    /**
     * True when the body is empty and the signature is unchanged. Unchanged means equal to the
     * account's signature, or, when the account has none, equal to the default signature ignoring
     * case.
     */
    private boolean isBodyUnchanged() {
        String oldSign = "";
        if (account != null) {
            oldSign = account.getSignature();
        }
        String currentSign = signatureEdit.getText().toString().trim();
        String defaultSign = Signature.getSignature(getApplicationContext());
        return Utility.isEmpty(bodyEdit.getText())
                && (TextUtils.isEmpty(oldSign) ? defaultSign
                        .equalsIgnoreCase(currentSign) : oldSign
                        .equals(currentSign));
    }

    /**
     * Clears bit 0x2000000, set at the first insert, and writes only the flags column. A draft
     * that was never stored is left alone.
     */
    private void clearDraftFlag() {
        if (draftMessage == null || !draftMessage.isSaved()) {
            return;
        }
        draftMessage.mFlags &= 0xfdffffff;
        ContentValues values = new ContentValues();
        values.put("flags", draftMessage.mFlags);

        draftMessage.update(appContext, values);
    }

    private boolean isForward() {
        return ACTION_FORWARD.equals(action);
    }

    private void clearDraftFlagAsync() {
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                clearDraftFlag();
            }
        });
    }

    private boolean isFromWidget() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("from_widget", false);
    }

    /**
     * Fills the given message from the UI state.
     *
     * @param message draft to save (never the source message)
     * @param account Account that is being used to compose the message.
     * @param hasAttachments whether the message has attachments
     * @param sending set {@code true} if the message goes to the Outbox and will be
     *                sent; {@code false} to save it as a draft
     * @param toAddresses the To recipients
     * @param ccAddresses the Cc recipients
     * @param bccAddresses the Bcc recipients
     */
    private void updateMessage(EmailContent.Message message, Account account, boolean hasAttachments,
            boolean sending, List<String> toAddresses, List<String> ccAddresses,
            List<String> bccAddresses) {
        // A message id is generated once and kept across later saves.
        final String messageId = message.mMessageId;
        if (messageId == null || messageId.length() == 0) {
            message.mMessageId = Utility.generateMessageId();
        }
        message.mTimeStamp = System.currentTimeMillis();
        // From uses the account's address and sender name. To, Cc and Bcc are packed from the
        // lists the save task captured.
        message.mFrom = new Address(account.getEmailAddress(), account.getSenderName()).pack();
        message.mTo = packAddresses(toAddresses);
        message.mBcc = packAddresses(bccAddresses);
        message.mCc = packAddresses(ccAddresses);

        ArrayList<EmailContent.Attachment> attachments;
        if (hasAttachments) {
            attachments = attachmentComponent.getAttachments();
        } else {
            attachments = new ArrayList<EmailContent.Attachment>();
        }
        // When sending without a subject, a message without attachments gets the localized
        // no-subject text, and one with attachments gets the first file name, such as
        // "report.pdf". Drafts keep an empty subject.
        String subject = subjectEdit.getText().toString();
        if (sending && Utility.isEmpty(subject)) {
            if (!hasAttachments) {
                subject = getString(R.string.mesasge_view_no_subject);
            } else {
                subject = attachments.get(0).mFileName;
            }
        }
        message.mSubject = subject;

        String bodyText = bodyEdit.getText().toString();
        message.mText = bodyText;
        // The plain body is escaped and wrapped as HTML, and the inline images are appended to it
        // below.
        message.mHtml = EmailHtmlUtil.wrapHtml(EmailHtmlUtil.escapeCharacterToDisplay(bodyText));
        message.mSnippet = TextUtilities.formatSnippet(bodyText);

        // attachInfo lists the file names separated by commas, such as "a.pdf,b.jpg".
        message.attachInfo = "";
        // Reply and forward come from the action or from the draft's flags, so a reopened draft
        // keeps them.
        boolean isForward = isForward() || (message.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD) != 0;
        boolean isReply = isReply() || (message.mFlags & EmailContent.Message.FLAG_TYPE_REPLY) != 0;
        for (EmailContent.Attachment attach : attachments) {
            if (Utility.isEmpty(message.attachInfo)) {
                message.attachInfo = attach.mFileName;
            } else {
                message.attachInfo = message.attachInfo + "," + attach.mFileName;
            }
            // Inline images get an <img> tag that refers to them by content id.
            if (MimeUtility.mimeTypeMatchesAny(attach.mMimeType, MzUtility.imageMimeTypes)
                    && (attach.inlineShown || (isForward || isReply) && !isQuotedTextIncluded())
                    && attach.mContentId != null && attach.mContentUri != null) {
                InputStream is = null;
                try {
                    is = appContext.getContentResolver().openInputStream(Uri.parse(attach.mContentUri));
                    // Only the image bounds are decoded. The width is capped at 480 and the height
                    // scaled to match, so 1200×900 becomes 480×360 while 300×200 stays. An image
                    // that can't be read is logged and left out of the HTML.
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, option);
                    is.close();
                    float imgWidth = Math.min(option.outWidth, IMAGE_ATTACHMENT_WIDTH);
                    float imgHeight = (float) option.outHeight / option.outWidth * imgWidth;
                    message.mHtml = message.mHtml
                            + "<div id='attachImgContainer' style='margin:10px 10px 0px 0px;'><img width='"
                            + imgWidth + "' height='" + imgHeight + "' src='cid:" + attach.mContentId + "'/></div>";
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        message.mAccountKey = account.mId;
        // A send targets the account's Outbox and a save its Drafts mailbox; ensureMailboxOfType
        // returns that mailbox's id.
        message.mMailboxKey = controller.ensureMailboxOfType(account.mId, sending ? Mailbox.TYPE_OUTBOX : Mailbox.TYPE_DRAFTS);
        message.mDisplayName = Utility.buildDisplayName(message.mTo, message.mCc);
        message.mFlagRead = true;
        message.mFlagAttachment = hasAttachments;
        message.mThreadTopic = Utility.getThreadTopic(message.mSubject);
        message.signatureText = signatureEdit.getText().toString();

        // The quote header and the reply type are set only when a source message exists and the
        // quoted section is shown.
        if (sourceMessage != null && quotedTextContainer != null
                && quotedTextContainer.getVisibility() == View.VISIBLE) {
            message.sourceMessageKey = sourceMessage.mId;
            if (isForward()) {
                message.mFlags |= EmailContent.Message.FLAG_TYPE_FORWARD;
            } else if (isReply()) {
                message.mFlags |= EmailContent.Message.FLAG_TYPE_REPLY;
            }
            String fromAddresses = Address.toFriendly(Address.unpack(sourceMessage.mFrom));
            Time time = new Time();
            time.set(sourceMessage.mTimeStamp);
            String dateString = time.format(appContext
                    .getString(R.string.mc_pattern_year_month_day_hour_minute));

            String subjectString = sourceMessage.mSubject;

            String toAddress = Address.toFriendly(Address.unpack(sourceMessage.mTo));
            String ccAddress = Address.toFriendly(Address.unpack(sourceMessage.mCc));

            StringBuilder addressBuilder = new StringBuilder();
            // Missing To or Cc lines are left out; a source without Cc, for example, gives only
            // the To line.
            addressBuilder.append(toAddress != null
                    ? getString(R.string.meizu_message_compose_fwd_header_to, toAddress) + "\n" : "");
            addressBuilder.append(ccAddress != null
                    ? getString(R.string.meizu_message_compose_fwd_header_cc, ccAddress) + "\n" : "");
            String addressString = addressBuilder.toString();

            message.introText = getString(R.string.meizu_message_compose_fwd_header_fmt, fromAddresses, dateString,
                    addressString, subjectString);
            // A send blocks here for the quoted HTML, for up to 10 s, and reports image changes. A
            // draft save only requests the HTML.
            if (quotedViewInterface != null) {
                quotedViewInterface.requestHtmlContent(message, sending, sending);
            }
        }

        // Bit 0x20000 records that the quoted text was left out, and processDraftMessage reads it
        // to restore the checkbox. A send without quoted text also drops the intro and the reply,
        // so nothing quoted goes out.
        if (isQuotedTextIncluded()) {
            message.mFlags &= ~0x20000;
        } else {
            message.mFlags |= 0x20000;
            if (sending) {
                message.introText = null;
                message.textReply = null;
                message.htmlReply = null;
            }
        }
    }

    private boolean isFromWithinApp() {
        Intent intent = getIntent();
        return intent != null
                && intent.getBooleanExtra(EXTRA_FROM_WITHIN_APP, false);
    }

    /**
     * True when the stored receive credentials have an empty password and no credential key.
     * checkAndSend then asks for a password.
     */
    private boolean needsPassword() {
        if (account != null) {
            HostAuth auth = HostAuth.restoreHostAuthWithId(this, account.mHostAuthKeyRecv);
            if (auth != null && TextUtils.isEmpty(auth.mPassword)
                    && auth.mCredentialKey <= 0L) {
                return true;
            }
        }
        return false;
    }

    private boolean isReply() {
        return ACTION_REPLY.equals(action)
                || ACTION_REPLY_ALL.equals(action);
    }

    /**
     * Returns true if only the newly added attachments have to be uploaded for this forward.
     */
    private boolean canForwardOnServer() {
        // All conditions are required: server-side forward support, account bit 0x80, a forward,
        // quoted text that is checked and unedited, no attachment removed, and exactly the
        // source's attachment count. send then estimates traffic from the new attachments alone.
        boolean accountFlagSet = (account.mFlags & 0x80) != 0;
        if (!account.supportsSmartForward(appContext)) {
            return false;
        }
        boolean isForwardMessage = isForward() || (draftMessage.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD) != 0;
        if (accountFlagSet && isForwardMessage && quotedTextCheckBox != null && quotedTextCheckBox.isChecked()) {
            if (quotedViewInterface != null
                    && !quotedViewInterface.isContentEdited()
                    && !attachmentComponent.hasRemovedAttachments()
                    && attachmentComponent.getViewCount()
                            == attachmentComponent.getSourceAttachmentCount(appContext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asynchronously loads the message that is replied to or forwarded.
     *
     * @param messageId the id of the message to load
     * @param isSource whether the loaded message should be applied to the UI as the source message
     * @param applyAccount whether to apply the account associated with the message to the UI
     */
    private void loadSourceMessage(long messageId, final boolean isSource, boolean applyAccount) {
        // applyAccount also puts the message's account on the screen (see
        // LoadMessageTask.onSuccess).
        new LoadMessageTask(messageId, null, applyAccount, new OnMessageLoadHandler() {
            @Override
            public void onMessageLoaded(EmailContent.Message message,
                    EmailContent.Body body, EmailContent.Attachment[] attachments) {
                // Flattens the source into one HTML string: the body HTML and escaped signature,
                // then, when the source has an intro, the escaped intro plus its own quoted reply
                // (HTML, else escaped text). The reply fields are then cleared, so sourceMessage
                // holds only the merged HTML.
                String signatureText = body.signatureText;
                if (Utility.isEmpty(signatureText)) {
                    signatureText = "";
                }
                message.mHtml = body.mHtmlContent + EmailHtmlUtil.escapeCharacterToDisplay(signatureText);

                if (!Utility.isEmpty(body.mIntroTextPlain)) {
                    message.mHtml = message.mHtml + EmailHtmlUtil.escapeCharacterToDisplay(body.mIntroTextPlain);
                    String htmlReply = body.mHtmlReply;
                    if (Utility.isEmpty(htmlReply)) {
                        htmlReply = EmailHtmlUtil.escapeCharacterToDisplay(body.mTextReply);
                    }
                    if (!Utility.isEmpty(htmlReply)) {
                        message.mHtml = message.mHtml + htmlReply;
                    }
                }
                message.htmlReply = null;
                message.textReply = null;
                message.introText = null;
                sourceMessage = message;

                // The source attachment list is rebuilt from scratch on each load.
                MessageCompose.this.attachments = new ArrayList<EmailContent.Attachment>();
                // Only a load for the screen fills the subject, recipients and quoted text and
                // empties the body. A load from loadDraft only sets sourceMessage.
                if (isSource) {
                    processSourceMessage(sourceMessage, account);
                    setBodyText(null, getAccountSignature(account));
                }

                // Attachments of a not completely loaded pop3 message can't be added.
                if (message.mFlagLoaded != EmailContent.Message.FLAG_LOADED_COMPLETE && "pop3".equals(account.getProtocol(appContext))) {
                    // For a partly loaded POP3 message, a forward shows after 500 ms that its
                    // attachments can't be added, and a reply skips them silently. Either way, no
                    // source attachments are kept.
                    if (isForward() && isSource) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utility.showToast(MessageCompose.this,
                                        R.string.message_compose_attachment_not_loaded_for_add);
                            }
                        }, 500L);
                        return;
                    }
                    if (isReply()) {
                        return;
                    }
                }
                // Each source attachment gets flag bits from the account (0x100) and from the
                // action (0x800 for a reply, 0x2000 for a forward). Image attachments with a
                // content id and bit 0x1000 also count as inline images.
                boolean accountFlagSet = (account.mFlags & 0x80) != 0;
                for (EmailContent.Attachment av : attachments) {
                    if (accountFlagSet) {
                        av.mFlags |= 0x100;
                    }

                    if (isReply()) {
                        av.mFlags |= 0x800;
                    } else if (isForward()) {
                        av.mFlags |= 0x2000;
                    }
                    MessageCompose.this.attachments.add(av);
                    if (!Utility.isEmpty(av.mContentId)
                            && MimeUtility.mimeTypeMatchesAny(av.mMimeType, MzUtility.imageMimeTypes)
                            && ((av.mFlags & 0x1000) != 0)) {
                        inlineImageAttachments.add(av);
                    }
                }
                // A forward takes all source attachments, and a reply only its inline images,
                // which are added at once.
                if (isForward() && isSource) {
                    attachmentComponent.addExistingAttachments(MessageCompose.this.attachments);
                }
                if (isReply() && isSource) {
                    attachmentComponent.addExistingAttachmentsNow(inlineImageAttachments);
                }
            }

            @Override
            public void onMessageLoadFailed() {
                // A failed background source load, as made from loadDraft, shows nothing.
                if (isSource) {
                    showLoadErrorDialog();
                }
            }
        }).executeParallel(null);
    }

    /**
     * Shows the dialog for adding the original attachments when a reply goes to an address
     * that did not receive the original message.
     */
    private Boolean checkReplyRecipients(ArrayList<String> recipients) {
        // Every early case returns FALSE: the dialog was already shown, there is no list, it isn't
        // a reply, or the source has only inline images.
        if (attachmentWarningShown || (recipients == null) || !isReply()
                || attachments == null || attachments.size() == 0
                || attachments.size() == inlineImageAttachments.size()) {
            return Boolean.FALSE;
        }
        // Stops at the first recipient missing from ownAddresses, ignoring case. For example, with
        // ownAddresses [a, b] and recipients [a, c], a matches and c doesn't, so the dialog opens
        // and TRUE is returned. An empty ownAddresses makes every recipient new.
        boolean falseAddress = false;
        for (String address : recipients) {
            if (falseAddress) {
                break;
            }
            if (ownAddresses.size() == 0) {
                falseAddress = true;
            }
            for (String address2 : ownAddresses) {
                falseAddress = true;
                if (address.equalsIgnoreCase(address2)) {
                    falseAddress = false;
                    break;
                }
                falseAddress = true;
            }
        }
        if (falseAddress) {
            showAddOriginalAttachmentsDialog();
            return attachmentWarningShown = Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Document picker for any type, allowing several openable items at once. The result comes back
     * under PICK_ATTACHMENT_KITKAT.
     */
    private void pickAttachmentFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(i, PICK_ATTACHMENT_KITKAT);
    }

    /**
     * Starts a fixed gallery component for images, with multi-select and no total-size limit. The
     * result comes back under PICK_ATTACHMENT.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setComponent(new ComponentName("com.meizu.media.gallery",
                "com.meizu.media.gallery.AlbumManagerActivity"));
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra("no-rotate", true);
        intent.putExtra("gallery-multi-select", true);
        intent.putExtra("key-no-limit-total-size", true);
        intent.setType(AttachmentUtilities.ATTACHMENT_INTENT_TYPES[0]);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivityForResult(intent, PICK_ATTACHMENT);
    }

    /**
     * Finishes with the close animation. A screen opened from outside the app also opens the
     * account's mailbox list when it was started from a widget or autoFinish is false; every
     * caller in this file passes true.
     */
    private void exitCompose(boolean autoFinish) {
        finish();
        MzUtility.activityAnim(this, false);
        if (isFromWithinApp()) {
            return;
        }
        if (isFromWidget() || !autoFinish) {
            Intent i = EmailActivity.createOpenAccountIntent(this, account.mId);
            startActivity(i);
        }
    }

    private void handlePickedContacts(Intent data, RecipientEdit recipientEdit) {
        if (data != null) {
            Bundle extras = data.getExtras();
            if ((extras != null) && extras.containsKey(EXTRA_PICK_CONTACTS)) {
                Parcelable[] pickContacts = extras.getParcelableArray(EXTRA_PICK_CONTACTS);
                if ((pickContacts != null) && (pickContacts.length > 0)) {
                    String address;
                    String displayName;
                    ArrayList<String> addressList = new ArrayList<>();
                    for (Parcelable pickContact : pickContacts) {
                        ContentValues contactInfo = (ContentValues) pickContact;
                        displayName = contactInfo.getAsString("displayName");
                        address = contactInfo.getAsString("address");
                        if (TextUtils.isEmpty(displayName)) {
                            addressList.add(address);
                        } else {
                            addressList.add(address + ";" + displayName);
                        }
                    }
                    setRecipients(recipientEdit, addressList);
                }
            }
        }
        setMessageChanged(true);
    }

    /**
     * Compose a new message using the given account.
     */
    /** The compose that waits for an account's setup to finish, as the setup screens ask for it (null: none). */
    public static Intent GetComposerIntent() {
        return com.android.email.Email.getStartComposeIntent();
    }

    /**
     * Opens a blank compose for the account from inside the app and records a usage event. A
     * missing activity is only logged.
     */
    public static void startNewMessage(Activity context, long accountId) {
        UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_newmail", String.valueOf(1));
        try {
            Intent i = new Intent(context, MessageCompose.class);
            i.putExtra(EXTRA_ACCOUNT_ID, accountId);
            i.putExtra(EXTRA_FROM_WITHIN_APP, true);
            i.putExtra("popup_activity", false);
            context.startActivity(i);
            playOpenAnimation(context);
        } catch (ActivityNotFoundException anfe) {
            Email.log(anfe.toString());
        }
    }

    /** Opens the compose screen on the account with a mailto link's recipients, subject and body. */
    public static boolean actionCompose(Activity activity, String uriString, long accountId) {
        // ACTION_SENDTO with the mailto uri lets initFromIntentExtras parse it. Returns false only
        // when the activity can't be started.
        try {
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString), activity, MessageCompose.class);
            i.putExtra(EXTRA_ACCOUNT_ID, accountId);
            i.putExtra(EXTRA_FROM_WITHIN_APP, true);
            activity.startActivity(i);
            return true;
        } catch (ActivityNotFoundException anfe) {
            Email.log(anfe.toString());
            return false;
        }
    }

    /** Opens the draft in compose, from a screen or any other context. */
    public static void actionEditDraft(Context context, long messageId) {
        Intent i = new Intent(context, MessageCompose.class);
        i.putExtra(EXTRA_MESSAGE_ID, messageId);
        i.setAction(ACTION_EDIT_DRAFT);
        // Starting an activity from a context that isn't an activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public static void startEditDraft(Activity activity, long messageId) {
        launchComposeActivity(activity, ACTION_EDIT_DRAFT, messageId);
    }

    /**
     * Checks run in this order: valid addresses, at least one recipient, no attachment still being
     * added, the original-attachments prompt for replies, the missing-attachment reminder, then
     * the traffic warning on mobile data. Each dialog ends this call, and its buttons resume the
     * send.
     */
    public void send() {
        if (!areRecipientsValid()) {
            Utility.showToast(MessageCompose.this,
                    R.string.message_compose_error_invalid_email);
        } else if ((toEdit.getRecipientCount() == 0)
                && (ccEdit.getRecipientCount() == 0)
                && (bccEdit.getRecipientCount() == 0)) {
            Utility.showToast(MessageCompose.this,
                    R.string.message_compose_error_no_recipients);
        } else if (attachmentComponent.isAdding()) {
            Utility.showToast(MessageCompose.this,
                    R.string.message_compose_adding_attachment_toast);
        } else {
            // The addresses of all three fields are checked against the original recipients. When
            // the dialog is shown, the send waits for it.
            if (!attachmentWarningShown && isReply()
                    && attachments != null
                    && attachments.size() != 0) {
                ArrayList<String> recipients = new ArrayList<String>();

                collectAddresses(toEdit, recipients);
                collectAddresses(ccEdit, recipients);
                collectAddresses(bccEdit, recipients);
                sendAfterWarning = Boolean.TRUE;
                if (checkReplyRecipients(recipients)) {
                    return;
                }
            }
            // The '*' keeps a keyword from forming across the end of the subject and the start of
            // the body.
            String content = subjectEdit.getText().toString()
                                + "*" + bodyEdit.getText().toString();
            // Remind the user of a missing attachment when the text mentions one.
            if (attachmentComponent.getViewCount() == 0 && ((content
                        .toLowerCase().indexOf("attachment") != -1)
                        || content.indexOf("\u9644\u4ef6") != -1)) {
                showAttachmentReminderDialog();
            } else {
                try {
                    // Hiding the keyboard can fail without a focused view; the error is ignored.
                    InputMethodManager imm = (InputMethodManager) appContext.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    NetworkInfo.State state = activeNetInfo.getState();
                    int netType = activeNetInfo.getType();

                    // The traffic estimate applies only on a connected mobile network. For a
                    // server-side forward it is the new attachments × 1.5; otherwise sizes[0] ×
                    // 2.5 + sizes[1] × 1.5. For example, 2 MB and 1 MB give 6.5 MB, above the
                    // 5,242,880-byte limit, so the warning appears.
                    if (state == NetworkInfo.State.CONNECTED
                            && netType == ConnectivityManager.TYPE_MOBILE) {
                        double totalSize;
                        if (canForwardOnServer()) {
                            totalSize = attachmentComponent.getNewAttachmentsSize() * 1.5;
                        } else {
                            long[] sizes = attachmentComponent.getAttachmentSizes();
                            totalSize = sizes[0] * 2.5 + sizes[1] * 1.5;
                        }
                        int totalSizeInMb = (int) totalSize / 1024 / 1024;
                        if (totalSize >= 5.24288E06) {
                            showTrafficWarningDialog(totalSizeInMb, false);
                            return;
                        }
                    }
                }
                sendMessage();
            }
        }
    }

    /**
     * Starts the forward activity.
     */
    public static void startForward(Activity activity, long messageId) {
        launchComposeActivity(activity, ACTION_FORWARD, messageId);
    }

    private void showSaveConfirmationDialog() {
        SaveMessageConfirmationDialog.newInstance(null).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Starts the reply activity.
     */
    public static void startReply(Activity activity, long messageId, boolean replyAll) {
        launchComposeActivity(activity, replyAll ? ACTION_REPLY_ALL : ACTION_REPLY,
            messageId);
    }

    /**
     * In night mode, the light status bar appearance is cleared.
     */
    private void fitStatusBarWithUiMode() {
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES) {
            clearLightStatusBars();
        }
    }

    private static void addRecipient(RecipientEdit editText, String address) {
        editText.x(address);
    }

    private static void setRecipients(RecipientEdit editText, ArrayList<String> addresses) {
        editText.w(addresses);
    }

    /**
     * Rebuilds the field without the address. It reads all entries, calls O on the field, then
     * sets back the entries that differ from the address ignoring case. An empty field ends right
     * after the O call.
     */
    private void removeRecipient(RecipientEdit recipientEdit, String address) {
        if (Utility.isEmpty(address) || (recipientEdit == null)) {
            return;
        }
        ArrayList<String> recipientsList = (ArrayList<String>) recipientEdit.getAllNumbers();
        recipientEdit.O();
        if ((recipientsList == null) || (recipientsList.size() == 0)) {
            return;
        }
        ArrayList<String> needToSetRecipients = new ArrayList<String>();
        for (String recipient : recipientsList) {
            if ((recipient != null) && !recipient.toLowerCase().equals(address.toLowerCase())) {
                needToSetRecipients.add(recipient);
            }
        }
        setRecipients(recipientEdit, needToSetRecipients);
    }

    /**
     * Adds the address only when no entry matches it ignoring case, so always-Bcc doesn't add the
     * own address twice.
     */
    private void addRecipientIfAbsent(RecipientEdit recipientEdit, String address) {
        if (!Utility.isEmpty(address) && (recipientEdit != null)) {
            ArrayList<String> recipientsList = (ArrayList<String>) recipientEdit.getAllNumbers();
            boolean isCurrentAddress = false;
            if ((recipientsList != null) && (recipientsList.size() != 0)) {
                for (String recipient : recipientsList) {
                    if ((recipient != null) && recipient.toLowerCase().equals(address.toLowerCase())) {
                        isCurrentAddress = true;
                    }
                }
            }

            if (!isCurrentAddress) {
                addRecipient(recipientEdit, address);
            }
        }
    }

    /**
     * Detaches the change listeners, so filling fields in code doesn't mark the message changed;
     * addListeners attaches them again.
     */
    private void removeListeners() {
        toEdit.setOnRecipientChangedListener(null);
        ccEdit.setOnRecipientChangedListener(null);
        bccEdit.setOnRecipientChangedListener(null);

        toEdit.setOnRecipientSimpleChangedListener(null);
        ccEdit.setOnRecipientSimpleChangedListener(null);
        bccEdit.setOnRecipientSimpleChangedListener(null);
        subjectEdit.removeTextChangedListener(bodyTextWatcher);
        bodyEdit.removeTextChangedListener(bodyTextWatcher);
        signatureEdit.removeTextChangedListener(bodyTextWatcher);
    }

    /**
     * Set the addresses for one of the three address boxes
     *
     * @param view the view that should get the string
     * @param addressText packed string of addresses
     */
    private static void setRecipientsFromPacked(RecipientEdit view, String addressText) {
        if (addressText != null && view != null) {
            Address[] packed = Address.unpack(addressText);
            setRecipientsFromAddresses(view, packed);
        }
    }

    /**
     * Returns the default account id; without any account the account setup is started and
     * this activity finishes.
     */
    private long checkDefaultAccount(Intent intent) {
        // With no default account (-1), view, sendto and share intents are handed to account setup
        // and other starts open plain setup. Then the launcher add-account item is added and the
        // screen finishes.
        long accountId = Account.getDefaultAccountId(getApplicationContext());
        if (accountId == -1L) {
            boolean sharedIntent = false;
            if (intent != null) {
                sharedIntent |= Intent.ACTION_VIEW.equals(intent.getAction());
                sharedIntent |= Intent.ACTION_SENDTO.equals(intent.getAction());
                sharedIntent |= Intent.ACTION_SEND.equals(intent.getAction());
                sharedIntent |= Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction());
            }
            if (sharedIntent) {
                AccountSetupSelectActivity.startWithSharedIntent(this, intent);
            } else {
                // There are no accounts set up. Prompt the user to set up an account.
                AccountSetupSelectActivity.start(this);
            }
            LauncherMenuUtil.getInstance().addAddAccountItem();
            finish();
        }
        return accountId;
    }

    private static void setRecipientsFromAddresses(RecipientEdit view, Address[] addresses) {
        if (addresses != null && view != null) {
            ArrayList<String> result = new ArrayList<String>();
            for (Address address : addresses) {
                if (address != null) {
                    String displayName = address.getPersonal();
                    String email = address.getAddress();
                    if (TextUtils.isEmpty(displayName)) {
                        result.add(email);
                    } else {
                        result.add(email + ";" + displayName);
                    }
                }
            }
            setRecipients(view, result);
        }
    }

    /**
     * Initialize the state of this Activity from the given intent.
     */
    private boolean initFromIntent(Intent intent) {
        // Clears notifications for the account passed by a notification reply, or -1 when none was
        // passed.
        long nofifyAccountId = intent.getLongExtra(EXTRA_NOFIFY_ACCOUNT_ID, -1L);
        NotificationController.clearForMailbox(appContext, nofifyAccountId);

        // Share and view intents need an account first. setStateLoaded runs before the fields are
        // filled, so the listeners are attached and the filled fields mark the message changed.
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SENDTO.equals(action)
                || Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (!setAccountFromIntent(intent)) {
                return false;
            }
            setStateLoaded(true);
            initFromIntentExtras(intent);
        } else if (ACTION_REPLY.equals(action) || ACTION_REPLY_ALL.equals(action)
                || ACTION_FORWARD.equals(action)) {
            long sourceMessageId = getIntent().getLongExtra(EXTRA_MESSAGE_ID, -1L);
            if (REPLY_TYPE_NOTIFY.equals(intent.getStringExtra(EXTRA_REPLY_TYPE))) {
                UsageStatsManager.getInstance().submitUsageIfEnabled("Notice_new_re", String.valueOf(1));
                Controller.getInstance().setMessageRead(sourceMessageId, true, false);
            }

            // The title depends on the action. Each case compares with equals, so a hash collision
            // can't set the wrong title.
            String actionTitle = null;
            switch (action.hashCode()) {
                case -840889882:
                    if (action.equals("com.android.email.intent.action.REPLY")) {
                        actionTitle = getString(R.string.reply_email_action);
                    }
                    break;
                case -2130062424:
                    if (action.equals("com.android.email.intent.action.REPLY_ALL")) {
                        actionTitle = getString(R.string.reply_all_email_action);
                    }
                    break;
                case 1881978561:
                    if (action.equals("com.android.email.intent.action.FORWARD")) {
                        actionTitle = getString(R.string.forward_email_action);
                    }
                    break;
            }

            if (!TextUtils.isEmpty(actionTitle)) {
                getSupportActionBar().setTitle(actionTitle);
            }

            // The source loads asynchronously and also applies its account.
            loadSourceMessage(sourceMessageId, true, true);
        } else if (ACTION_EDIT_DRAFT.equals(action)) {
            long draftId = getIntent().getLongExtra(EXTRA_MESSAGE_ID, -1L);
            // Writes flagLoaded 2 to the draft row before loading; onDestroy later writes 1.
            setFlagLoaded(draftId, false);
            loadDraft(draftId, null, true, true);
        } else {
            // New message, including shortcuts: set the account, empty the body, set up the sender
            // row and focus, then mark the state loaded, which stores the empty draft.
            if (ACTION_SHORTCUT_NEW.equals(action)) {
                UsageStatsManager.getInstance().submitUsageIfEnabled("short_new", String.valueOf(1));
            }
            if (!setAccountFromIntent(intent)) {
                return false;
            }
            setBodyText(null, getAccountSignature(account));
            updateSenderVisibility();
            setInitialFocus();
            setStateLoaded(true);
        }
        return true;
    }

    private static void addRecipientStrings(RecipientEdit editText, String[] addresses) {
        if (addresses != null && editText != null) {
            ArrayList<String> result = new ArrayList<String>();
            for (String address : addresses) {
                if (!Utility.isEmpty(address)) {
                    result.add(address);
                }
            }
            setRecipients(editText, result);
        }
    }

    /**
     * Asynchronously loads a Draft for editing in this activity.
     *
     * @param draftId the draftId to load
     * @param pendingSave an optional pending save
     * @param isSource whether the loaded draft should be applied to the UI fields
     * @param setDraftMessage whether the loaded draft should be kept as {@link #originalMessage}
     */
    private void loadDraft(long draftId, SendOrSaveMessageTask pendingSave,
            final boolean isSource, final boolean setDraftMessage) {
        // The id is set before loading, so draftMessage names the draft even before the loaded
        // message replaces it.
        draftMessage.mId = draftId;
        new LoadMessageTask(draftId, pendingSave, true, new OnMessageLoadHandler() {
            @Override
            public void onMessageLoaded(EmailContent.Message message, EmailContent.Body body,
                    EmailContent.Attachment[] attachments) {
                // Rebuilds the reply fields from the body. A large HTML reply moves to a file, as
                // in getContent.
                message.mHtml = body.mHtmlContent;
                message.mText = body.mTextContent;
                message.htmlReply = body.mHtmlReply;

                long timeMillis = System.currentTimeMillis();
                // Large html replies are written to a file and the file path is kept instead.
                if (message.htmlReply != null && message.htmlReply.getBytes().length > 100 * 1024) {
                    try {
                        try (OutputStream output = openFileOutput(timeMillis + "-html", 0)) {
                            output.write(message.htmlReply.getBytes());
                        }
                        message.htmlReply = getFileStreamPath(timeMillis + "-html").getAbsolutePath();
                    } catch (Exception e) {
                        if (Eas.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }
                message.textReply = body.mTextReply;
                message.introText = body.mIntroTextPlain;
                message.sourceMessageKey = body.mSourceKey;
                message.signatureText = body.signatureText;

                draftMessage = message;
                processDraftMessage(message, isSource);
                // A message still in the Outbox is marked changed, so the next save, from onPause,
                // goes through updateMessage, which puts it in Drafts.
                if (Mailbox.getMailboxType(appContext, message.mMailboxKey) == Mailbox.TYPE_OUTBOX) {
                    setMessageChanged(true);
                }

                // Only loads that set the draft message keep it, with its attachments, as
                // originalMessage for onDiscard.
                if (setDraftMessage) {
                    originalMessage.copyFrom(draftMessage);
                }

                ArrayList<EmailContent.Attachment> savedAttachments = new ArrayList<EmailContent.Attachment>();
                for (EmailContent.Attachment attachment : attachments) {
                    savedAttachments.add(attachment);
                }
                attachmentComponent.addExistingAttachments(savedAttachments);
                if (setDraftMessage) {
                    originalMessage.attachments = savedAttachments;
                }
                // A draft that replies or forwards loads its source in the background, without
                // filling fields or changing the account, so quoting and attachment checks have
                // it.
                long sourceKey = message.sourceMessageKey;
                if (sourceKey != -1L) {
                    loadSourceMessage(sourceKey, false, false);
                }
            }

            @Override
            public void onMessageLoadFailed() {
                showLoadErrorDialog();
            }
        }).executeParallel(null);
    }

    /**
     * The attachment source picked in the Huawei source grid (AttachmentTypeSelectDialog): 1 the gallery, as the
     * picker's image entry, 2 a file; this compose has no other source (camera, recorder, audio, quick response).
     */
    @Override
    public void doActionByCommand(int command) {
        if (command == 1) {
            if (!PermissionUtils.hasPermission("android.permission.READ_MEDIA_IMAGES")) {
                PermissionUtils.requestPermission(MessageCompose.this, "android.permission.READ_MEDIA_IMAGES", 103,
                        getString(R.string.permission_msg_storage));
            } else {
                pickImage();
            }
        } else if (command == 2) {
            pickAttachmentFile();
        }
    }

    /**
     * Shows the dialog for choosing between adding an image and adding a file.
     */
    private void showAttachmentPicker() {
        // The dialog is posted with a delay, so the screen may be finishing by the time it runs.
        if (isFinishing()) {
            return;
        }
        new ShowAtBottomAlertDialog.Builder(MessageCompose.this)
                .setTitle(R.string.choose_attachment_dialog_title)
                .setItems(R.array.dialog_select_attach_array,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // The image entry needs READ_MEDIA_IMAGES. Request code
                                        // 103 makes onRequestPermissionsResult open the gallery
                                        // once it is granted.
                                        if (!PermissionUtils.hasPermission("android.permission.READ_MEDIA_IMAGES")) {
                                            Log.w(TAG, "no permission: READ_MEDIA_IMAGES");
                                            PermissionUtils.requestPermission(MessageCompose.this,
                                                    "android.permission.READ_MEDIA_IMAGES", 103,
                                                    getString(R.string.permission_msg_storage));
                                        } else {
                                            pickImage();
                                        }
                                        break;
                                    case 1:
                                        pickAttachmentFile();
                                        break;
                                }
                            }
                        }, true)
                .create().show();
    }

    /**
     * Adds the packed addresses that differ from the account's (ignoring case) and aren't already
     * in list. The list grows, so To and Cc never repeat an address. For example, with list [a]
     * and source "a, b, own" only b is added. Returns whether any address was added.
     */
    private static boolean addNewAddresses(String sourceAddresses,
            String accountAddress, RecipientEdit editText, ArrayList<Address> list) {
        boolean addressAdded = false;
        ArrayList<String> addressesList = new ArrayList<String>();
        for (Address address : Address.unpack(sourceAddresses)) {
            if (!address.getAddress().equalsIgnoreCase(accountAddress)
                    && !list.contains(address)) {

                list.add(address);
                String displayName = address.getPersonal();
                String email = address.getAddress();
                if (TextUtils.isEmpty(displayName)) {
                    addressesList.add(email);
                } else {
                    addressesList.add(email + ";" + displayName);
                }

                addressAdded = true;
            }
        }
        if (addressesList.size() != 0) {
            setRecipients(editText, addressesList);
        }
        return addressAdded;
    }

    private void addListeners() {
        toEdit.setOnRecipientChangedListener(recipientChangedListener);
        toEdit.setOnRecipientSimpleChangedListener(recipientSimpleChangedListener);
        ccEdit.setOnRecipientChangedListener(recipientChangedListener);
        ccEdit.setOnRecipientSimpleChangedListener(recipientSimpleChangedListener);
        bccEdit.setOnRecipientChangedListener(recipientChangedListener);
        bccEdit.setOnRecipientSimpleChangedListener(recipientSimpleChangedListener);
        subjectEdit.addTextChangedListener(bodyTextWatcher);
        bodyEdit.addTextChangedListener(bodyTextWatcher);
        signatureEdit.addTextChangedListener(bodyTextWatcher);
    }

    /**
     * Clears the pending flag before saving, so a second call saves nothing more.
     */
    private void saveIfNeeded() {
        if (!hasPendingChanges)
            return;
        setMessageChanged(false);
        sendOrSaveMessage(false);
    }

    /**
     * Returns true if no recipient field holds an address.
     */
    private boolean hasNoRecipients() {
        // Missing views count as no recipients, which keeps Send disabled.
        return toEdit == null || ccEdit == null || bccEdit == null
                || (toEdit.getAllNumbers() == null
                && ccEdit.getAllNumbers() == null && bccEdit.getAllNumbers() == null);
    }

    /**
     * Each run schedules the next one under the same id 20 ms later and scrolls 10 px, about 500
     * px per second, until DELAY_WORK_SCROLL is cancelled.
     */
    private Runnable createScrollRunnable(final View view, final boolean isUp) {
        return new Runnable() {
            @Override
            public void run() {
                delayWork.schedule(DELAY_WORK_SCROLL, createScrollRunnable(view, isUp), 20L);
                view.scrollBy(0, isUp ? -10 : 10);
            }
        };
    }

    /**
     * Returns true if all fields are blank (no subject, body, recipients, attachments).
     */
    private boolean isMessageEmpty() {
        // Bcc and body go through isBccUnchanged and isBodyUnchanged, so an auto-added own Bcc
        // address or an untouched signature still count as empty.
        return toEdit.getValidNumbers() == null
                && ccEdit.getValidNumbers() == null
                && Utility.isEmpty(subjectEdit.getText())
                && attachmentComponent.getAttachments().isEmpty()
                && isBccUnchanged()
                && isBodyUnchanged();
    }

    /**
     * Starts an AsyncTask to save a message and optionally sends a message.
     * @param send if true, send the message after saving.
     */
    private void sendOrSaveMessage(boolean send) {
        // Nothing is saved before the fields are filled from the intent or from a load.
        if (!stateLoaded) {
            Log.w(LOG_TAG, "Attempted to save draft message prior to the state being fully " +
                    "loaded");
            return;
        }

        // nextRequestId is static, so the increment and task start share the map's lock across
        // instances.
        synchronized (pendingSaveTasks) {
            requestId = nextRequestId++;
            SendOrSaveMessageTask sendOrSaveTask = new SendOrSaveMessageTask(
                    requestId, send);
            sendOrSaveTask.executeParallel(new Void[0]);
        }
    }

    /**
     * Cancels only the tasks in asyncTracker; in this file, only LoadMessageTask registers there.
     * Returns whether any were running.
     */
    private boolean cancelPendingTasks() {
        if (asyncTracker.getTaskCountForTest() > 0) {
            asyncTracker.cancellAllInterrupt();
            MzUtility.logErrorIfFailed(Log.VERBOSE, TAG, "canceled: true");
            return true;
        }
        MzUtility.logErrorIfFailed(Log.VERBOSE, TAG, "canceled: false");
        return false;
    }

    /**
     * Set the account and update any dependent displays/values.
     */
    private void setAccount(Account newAccount) {
        // A null account is logged and ignored, leaving the current one in place.
        if (newAccount == null) {
            Log.e(TAG, "setAccount Error !! Beacuse account = null !!");
            return;
        }
        // The attachment component gets the new size limit and account id first. With always-Bcc,
        // the new address goes into Bcc. initLoader creates the account loader on the first call
        // and reuses it afterwards.
        attachmentComponent.setMaxTotalSize(MzUtility.getAccountAttachmentSizeLimit(newAccount, controller));
        attachmentComponent.setAccountId(newAccount.mId);
        this.account = newAccount;
        mAccount = newAccount;
        currentAccountId = newAccount.mId;
        senderView.setText(newAccount.mEmailAddress);
        ccBccSenderOpener.setText(newAccount.mEmailAddress);
        String signature = newAccount.getSignature();
        // An empty account signature falls back to the default signature.
        if (TextUtils.isEmpty(signature)) {
            signature = Signature.getSignature(getApplicationContext());
        }

        signatureEdit.setText(signature);
        if (alwaysBccMe) {
            addRecipientIfAbsent(bccEdit, this.account.mEmailAddress);
        }
        getSupportLoaderManager().initLoader(101, null, loaderCallbacks);
        setFromAccount();
    }

    /**
     * When a password is missing, asks for one. On confirm, the account's protocolVersion and
     * syncKey are cleared and send runs; cancelling does nothing.
     */
    private void checkAndSend() {
        if (needsPassword()) {
            Utility.ClkDialogInterface enterID = new Utility.ClkDialogInterface() {
                @Override
                public void onConfirm(ContentValues cv) {
                    ContentValues values = new ContentValues();
                    values.put("protocolVersion", (String) null);
                    values.put("syncKey", (String) null);
                    account.update(MessageCompose.this, values);
                    send();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDismiss() {
                }
            };
            Utility.showPasswordDialog(account, this, enterID);
        } else {
            send();
        }
    }

    /**
     * Uses the account from the extra, else the default one; -1 means setup was started and the
     * screen finished. When the id has no account, the screen finishes and setAccount ignores the
     * null.
     */
    private boolean setAccountFromIntent(Intent intent) {
        long accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1L);
        if (accountId == -1L) {
            accountId = checkDefaultAccount(intent);
        }
        if (accountId == -1L) {
            return false;
        }
        Account account = Account.restoreAccountWithId(this, accountId);
        if (account == null) {
            finish();
        }
        setAccount(account);
        return true;
    }

    /**
     * Calls O on all three fields, then puts the own address back into Bcc when always-Bcc is on.
     */
    private void clearRecipients() {
        toEdit.O();
        ccEdit.O();
        bccEdit.O();
        if (alwaysBccMe && account != null) {
            addRecipientIfAbsent(bccEdit, account.mEmailAddress);
        }
    }

    private void setAction(String action) {
        if (Objects.equal(action, this.action)) {
            return;
        }
        this.action = action;
    }

    /**
     * Returns the data that needs to be displayed in the quoted text WebView.
     */
    private String buildQuotedHtml(String content) {
        // Puts the bundled script in the head, sets a device-width viewport, and wraps the content
        // in quotedMessageDiv.
        return "<html><head>" + getQuotedWebViewJs()
                + "<meta name=\"viewport\" content=\"width=device-width\"/>"
                + "</head><body bgcolor='#fafafa'>"
                + "<div id='quotedMessageDiv' >" + content + "</div></body></html>";
    }

    /**
     * More than one account shows the sender row and the combined opener; otherwise the plain
     * Cc/Bcc opener is shown. Cc/Bcc rows that hold addresses are always shown.
     */
    private void showSenderViews(int accountCount) {
        if (accountCount > 1) {
            senderContainer.setVisibility(View.VISIBLE);
            ccBccSenderOpenerContainer.setVisibility(View.VISIBLE);
            ccBccOpenerContainer.setVisibility(View.GONE);
        } else {
            senderContainer.setVisibility(View.GONE);
            ccBccSenderOpenerContainer.setVisibility(View.GONE);
            ccBccOpenerContainer.setVisibility(View.VISIBLE);
        }
        if ((ccEdit.getRecipientCount() > 0) || (bccEdit.getRecipientCount() > 0)) {
            showCcBccFields(false);
        }
    }

    /**
     * Loads an inline image span's picture from its content uri into the span, at the given size (-1, -1: the
     * picture's own size); a picture that cannot be read leaves the span on its placeholder.
     */
    public void doImageFetch(com.android.email.activity.composer.htmlspancontroller.Image image, int width,
            int height) {
        // try-with-resources closes the stream. An image that can't be decoded returns with the
        // span unchanged.
        try (InputStream in = getContentResolver().openInputStream(image.getContentUri())) {
            android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return;
            }
            android.graphics.drawable.BitmapDrawable drawable =
                    new android.graphics.drawable.BitmapDrawable(getResources(), bitmap);
            // The bounds use the given size, or the bitmap's own where -1 is given; a 640×480
            // image with (-1, 200) gives 640×200.
            drawable.setBounds(0, 0, width < 0 ? bitmap.getWidth() : width, height < 0 ? bitmap.getHeight() : height);
            image.setLoadedDrawable(drawable);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "inline image not read: " + e);
        }
    }

    /** Which of the compose dialogs (activity/compose) is open; each sets it back to TYPE_NONE as it closes. */
    public enum DIALOG {
        TYPE_NONE
    }

    /**
     * Shared by all instances; TYPE_NONE is the only value.
     */
    public static DIALOG mIsShownDialog = DIALOG.TYPE_NONE;

    /** The cancel dialog's choices: save keeps the draft and leaves, discard drops it, cancel goes on composing. */
    public com.android.email.activity.compose.ComposeCancelDialog.OnCancelItemSelected getmCancelDialogCallback() {
        return new com.android.email.activity.compose.ComposeCancelDialog.OnCancelItemSelected() {
            @Override
            public void onPositiveButtonClicked(boolean valueBool) {
                onSave();
            }

            // The neutral button keeps the user composing, so it does nothing.
            @Override
            public void onNeutralButtonClicked(boolean valueBool) {
            }

            @Override
            public void onNegativeButtonClicked(boolean valueBool) {
                onDiscard();
            }
        };
    }

    /** The compose screen on the given account (-1: the default one). */
    public static Intent getMessageComposeIntent(Context context, long accountId) {
        Intent i = new Intent(context, MessageCompose.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        return i;
    }

    /**
     * Shortcuts need a real account: -1 throws IllegalArgumentException.
     */
    public static Intent createShortcutIntent(Context context, long accountId) {
        if (accountId == -1L) {
            throw new IllegalArgumentException();
        }
        Intent i = new Intent(context, MessageCompose.class);
        i.setAction(ACTION_SHORTCUT_NEW);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        i.putExtra(EXTRA_FROM_WITHIN_APP, true);
        return i;
    }

    /**
     * Sets the checkbox and shows the WebView only when it is checked. Does nothing before the
     * quoted section exists.
     */
    private void setQuotedTextShown(boolean isChecked) {
        if (quotedTextCheckBox != null && quotedWebView != null) {
            quotedTextCheckBox.setChecked(isChecked);
            quotedWebView.setVisibility(quotedTextCheckBox.isChecked() ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * For a notification reply, initFromIntent sees the notify reply type, marks the source read,
     * and clears the account's notifications.
     */
    public static Intent createNotifyReplyIntent(Context context, long messageId, long accountId,
            boolean replyAll) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_REPLY_TYPE, REPLY_TYPE_NOTIFY);
        intent.putExtra(EXTRA_NOFIFY_ACCOUNT_ID, accountId);
        intent.setAction(replyAll ? ACTION_REPLY_ALL : ACTION_REPLY);
        return intent;
    }

    /**
     * Standard form decoding: "%40" becomes '@' and '+' becomes a space.
     */
    private String urlDecode(String string) throws UnsupportedEncodingException {
        return URLDecoder.decode(string, "UTF-8");
    }

    /**
     * Writes flagLoaded for the row on the serial executor: 1 when isClear is set, else 2. An id
     * of -1 is skipped.
     */
    private void setFlagLoaded(final long draftId, final boolean isClear) {
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                if (draftId == -1L) {
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("flagLoaded", isClear ? 1 : 2);
                final Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI,
                        draftId);
                getContentResolver().update(uri, values, null, null);
            }
        });
    }

    /**
     * Loads and initializes the "quoted text" portion of the UI based on the provided HTML and
     * text messages.
     */
    private void loadQuotedText(String textPart, String htmlPart) {
        initQuotedText();
        // A draft's short reply value ending in "-html" is the path of a file that holds the html.
        if (htmlPart != null && htmlPart.length() < 100 && htmlPart.endsWith("-html")
                && htmlPart.equals(draftMessage.htmlReply)) {
            htmlPart = Utility.readFileContent(htmlPart);
        }
        // HTML takes priority, and plain text is converted only when there is none. The WebView is
        // filled from a background runnable, after initQuotedText has made sure the bridge exists.
        boolean htmlEmpty = TextUtils.isEmpty(htmlPart);
        String content = htmlEmpty ? textPart : htmlPart;
        if (content != null) {
            final String html =
                htmlEmpty ? EmailHtmlUtil.textToHtml(content) : content;
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    if (quotedViewInterface != null)
                        quotedViewInterface.initContent(buildQuotedHtml(html));
                }
            });
        }
    }

    /**
     * Updates whether the message has unsaved changes and whether leaving needs a confirmation.
     */
    private void setMessageChanged(boolean modified) {
        // Only a change recomputes backNeedsConfirmation, which holds when the draft was stored
        // before or the message isn't empty. For example, typing and then deleting everything in a
        // new message leaves it empty, so Back deletes the new draft without asking.
        // mbCheckUserInputExist only ever turns on.
        if (modified) {
            backNeedsConfirmation = originalMessage.isSaved() || !isMessageEmpty();
            invalidateOptionsMenu();
        }
        if (hasPendingChanges != modified)
            hasPendingChanges = modified;
        mbCheckUserInputExist |= modified;
    }

    /**
     * Starts the save-and-send, clears pending changes, and turns off saving on exit.
     * backNeedsConfirmation is set so that onDestroy doesn't delete the draft being sent; then the
     * screen finishes.
     */
    private void sendMessage() {
        sendOrSaveMessage(true);
        setMessageChanged(false);
        shouldSaveOnExit = false;
        backNeedsConfirmation = true;
        setResult(RESULT_OK);
        NotificationController.getInstance(appContext).updateSendingNotification();
        finish();
    }

    /**
     * On the first change to loaded, attaches the listeners and stores a draft that has no row
     * yet, so later saves update that row. A call with the same value does nothing.
     */
    private void setStateLoaded(boolean state) {
        if (state == stateLoaded)
            return;

        stateLoaded = state;
        addListeners();
        if (account != null && draftMessage != null && !draftMessage.isSaved()) {
            sendOrSaveMessage(false);
        }
    }

    /**
     * Expands or collapses the attachment drawer.
     */
    private void toggleAttachments(final boolean expand) {
        // When collapsing, attachmentsExpanded stays true until the animation ends, so a header
        // update in the meantime keeps the editor visible. The body, signature and quoted section
        // follow by the editor's measured height.
        String description = getResources()
                .getString(
                        expand ? R.string.description_is_expand
                                : R.string.description_unexpand);
        attachmentOpenerIcon.setContentDescription(description);
        attachmentOpenerIcon.animate().setDuration(0L).rotationBy(180.0f).start();
        if (attachmentEditorParent != null) {
            int attachmentEditorHeight = attachmentEditorParent.getMeasuredHeight();
            if (expand) {
                attachmentsExpanded = expand;
                attachmentEditorParent.setVisibility(View.VISIBLE);
                attachmentEditorParent.startAnimation(AnimationUtility.createExpandAnimation(this));
                bodyEdit.startAnimation(AnimationUtility.createFollowExpandAnimation(bodyEdit,
                        -attachmentEditorHeight));
                signatureEdit.startAnimation(AnimationUtility.createFollowExpandAnimation(signatureEdit,
                        -attachmentEditorHeight));
                if (quotedTextContainer != null) {
                    quotedTextContainer.startAnimation(AnimationUtility.createFollowExpandAnimation(
                            quotedTextContainer, -attachmentEditorHeight));
                }
            } else {
                attachmentEditorParent.startAnimation(AnimationUtility.createCollapseAnimation(this,
                        new Runnable() {
                    @Override
                    public void run() {
                        attachmentsExpanded = expand;
                        attachmentEditorParent.setVisibility(View.GONE);
                    }
                }));
                bodyEdit.startAnimation(AnimationUtility.createFollowCollapseAnimation(bodyEdit,
                        -attachmentEditorHeight));
                signatureEdit.startAnimation(AnimationUtility.createFollowCollapseAnimation(signatureEdit,
                        -attachmentEditorHeight));
                if (quotedTextContainer != null) {
                    quotedTextContainer.startAnimation(AnimationUtility.createFollowCollapseAnimation(
                            quotedTextContainer, -attachmentEditorHeight));
                }
            }
        }
    }

    /**
     * Focus goes to To when it is empty, else to an empty subject, else to the body with the
     * cursor after its last non-whitespace character.
     */
    private void setInitialFocus() {
        if (toEdit.getRecipientCount() == 0) {
            toEdit.requestFocus();
        } else if (subjectEdit.length() == 0) {
            subjectEdit.requestFocus();
        } else {
            bodyEdit.requestFocus();
            String body = bodyEdit.getText().toString();
            bodyEdit.setSelection(getTrimmedLength(body));
        }
    }

    /**
     * Replies to the Reply-To addresses, or to From when there are none. When one of those
     * addresses is the account's own, the reply goes to the source's original To. Reply all adds
     * the source's To (unless replying to self) and its Cc, skipping the own address and repeats.
     */
    @VisibleForTesting
    void setupReplyRecipients(EmailContent.Message sourceMessage, Account account, boolean replyAll) {
        // Clear To, Cc and Bcc fields
        clearRecipients();

        // Use the Reply-To if available, else the sender
        Address[] replyToAddresses = Address.unpack(sourceMessage.mReplyTo);
        if (replyToAddresses.length == 0) {
            replyToAddresses = Address.unpack(sourceMessage.mFrom);
        }

        boolean replyToSelf = false;
        String senderString = account.mEmailAddress;

        for (Address email : replyToAddresses) {
            if (senderString.equalsIgnoreCase(email.getAddress())) {
                replyToSelf = true;
                break;
            }
        }

        if (replyToSelf) {
            // Replying to a message the user sent: reply to its original recipients.
            setRecipientsFromPacked(toEdit, sourceMessage.mTo);
        } else {
            setRecipientsFromAddresses(toEdit, replyToAddresses);
        }

        if (replyAll) {
            ArrayList<Address> recipients = new ArrayList<Address>();
            for (Address a : replyToAddresses) {
                recipients.add(a);
            }
            if (!replyToSelf) {
                addNewAddresses(sourceMessage.mTo, senderString, toEdit, recipients);
            }
            addNewAddresses(sourceMessage.mCc, senderString, ccEdit, recipients);
        }
        // The resulting To and Cc addresses fill ownAddresses for checkReplyRecipients. With more
        // than one, the account's own address is removed from the list and passed to To's Q and,
        // when that returns false, to Cc's Q.
        collectAddresses(toEdit, ownAddresses);
        collectAddresses(ccEdit, ownAddresses);

        if (ownAddresses.size() > 1 && ownAddresses.contains(this.account.mEmailAddress)) {
            ownAddresses.remove(this.account.mEmailAddress);
            if (!toEdit.Q(this.account.mEmailAddress)) {
                ccEdit.Q(this.account.mEmailAddress);
            }
        }

        // Always-Bcc puts the own address back, so a Bcc to oneself doesn't count as a new
        // recipient.
        if (alwaysBccMe) {
            if (this.account != null && !ownAddresses.contains(this.account.mEmailAddress)) {
                ownAddresses.add(this.account.mEmailAddress);
            }
        }
    }

    // The Samsung compose dialogs' calls (compose.ComposeAlertDialogs).

    /** The priority chosen for the message: 0 low, 1 normal, 2 high (kept as the message's importance). */
    private int priorityOption = 1;

    /** Whether sending is held back (an attachment too large to send). */
    private boolean sendMenuDisabled;

    public int getPriorityOptionValue() {
        return priorityOption;
    }

    /**
     * Stored as the draft's importance; the message is then marked changed.
     */
    public void setPriorityOptionValue(int priority) {
        priorityOption = priority;
        draftMessage.mImportance = priority;
        setMessageChanged(true);
    }

    /** The message's rights-management template is taken off (it is sent unprotected). */
    public void initIRMTemplateValue() {
        draftMessage.mIRMTemplateId = null;
        draftMessage.mIRMTemplateName = null;
        draftMessage.mIRMTemplateDescription = null;
        setMessageChanged(true);
    }

    /** The send item of the menu is disabled. */
    public void disableSendMenuItem() {
        // onPrepareOptionsMenu reads this flag; nothing in this file clears it.
        sendMenuDisabled = true;
        invalidateOptionsMenu();
    }

    /** No account to write from: the program's add-account page opens. */
    public void onAccountSetup() {
        com.android.email.login.LoginNavigator.startAddAccountPage(this);
    }

    /** Opens the PGP key creation panel over the message, for the sending account. */
    public void launchCreatekeyActivity() {
        // Passes the sender name and address when an account is set. commitAllowingStateLoss lets
        // the panel be added even after the state was saved. The static flag is then set and the
        // menu refreshed.
        com.android.pgp.CreateKeySettingsFragment fragment = new com.android.pgp.CreateKeySettingsFragment();
        Bundle args = new Bundle();
        if (account != null) {
            args.putString("SenderName", account.getSenderName());
            args.putString("EmailId", account.mEmailAddress);
        }
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "CreateKeySettingsFragment").commitAllowingStateLoss();
        isCreateKeyFragmentAttached = true;
        invalidateOptionsMenu();
    }

    /** Shows the keyboard on the body, or hides it. */
    public void showSoftKeyboard(boolean show) {
        // Showing also calls onKeyboardShown; hiding goes through hideSoftInput, which calls
        // onKeyboardHidden.
        if (show) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(bodyEdit, 0);
            onKeyboardShown();
        } else {
            hideSoftInput();
        }
    }

    public void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(bodyEdit.getWindowToken(), 0);
        onKeyboardHidden();
    }

    /**
     * Restores the original draft, or deletes the newly created one, and leaves the composer.
     */
    @Override
    public void onDiscard() {
        // No save on exit. In the background, with a stored original: attachments not in the
        // original are deleted (their thumbnails recycled), original image attachments with bit
        // 0x400 get their flag reset, and the original fields are written back to the row and
        // body. Without one, a draft created here is deleted.
        shouldSaveOnExit = false;
        EmailAsyncTask.runAsyncSerial(new Runnable() {
            @Override
            public void run() {
                if (originalMessage.isSaved()) {
                    if (originalMessage.attachments != null) {
                        EmailContent.Attachment[] attachments = EmailContent.Attachment
                                .restoreAttachmentsWithMessageId(MessageCompose.this, draftMessage.mId);
                        for (EmailContent.Attachment attachment : attachments) {
                            boolean attachmentInOriginalMessage = false;
                            for (EmailContent.Attachment originalAttachment : originalMessage.attachments) {
                                if (originalAttachment.mId == attachment.mId) {
                                    attachmentInOriginalMessage = true;
                                    break;
                                }
                            }
                            if (!attachmentInOriginalMessage) {
                                if (attachment.thumbnail != null) {
                                    attachment.thumbnail.recycle();
                                    attachment.thumbnail = null;
                                }
                                controller.deleteAttachment(attachment);
                            } else if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, MzUtility.imageMimeTypes)
                                    && (attachment.mFlags & 0x400) != 0) {
                                EditAttachmentComponent.updateFlag(attachment, false, appContext);
                            }
                        }
                    }
                    // copyFrom restores the draft from originalMessage before both are written.
                    // sourceMessageKey is restored here too, which a normal save doesn't write.
                    draftMessage.copyFrom(originalMessage);
                    final Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI,
                            draftMessage.mId);
                    getContentResolver().update(uri, getMessageContentValues(draftMessage), null, null);
                    ContentValues values = new ContentValues();
                    values.put("textContent", draftMessage.mText);
                    values.put("htmlContent", draftMessage.mHtml);
                    values.put("textReply", draftMessage.textReply);
                    values.put("htmlReply", draftMessage.htmlReply);
                    values.put("introText", draftMessage.introText);
                    values.put("signatureText", draftMessage.signatureText);
                    values.put("sourceMessageKey", draftMessage.sourceMessageKey);
                    EmailContent.Body.updateBodyWithMessageId(MessageCompose.this, draftMessage.mId, values);
                    attachmentComponent.deleteRemovedAttachments();
                } else if (draftMessage.isSaved()) {
                    controller.deleteMessage(draftMessage.mId);
                }

                MzUtility.logErrorIfFailed(Log.VERBOSE, TAG, "discard---------------delete-------------");
            }
        });

        exitCompose(true);
    }

    /**
     * Handle an incoming intent.
     *
     * Try to glean content from the various well-known intent fields.
     */
    @VisibleForTesting
    void initFromIntentExtras(Intent intent) {
        // Extras fill the fields in this order: EXTRA_EMAIL into To, then Cc, Bcc, the subject and
        // the packed To, then the data uri, the body text and the attachments.
        String[] extraStringArray = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        if (extraStringArray != null) {
            addRecipientStrings(toEdit, extraStringArray);
        }

        extraStringArray = intent.getStringArrayExtra(Intent.EXTRA_CC);
        if (extraStringArray != null) {
            addRecipientStrings(ccEdit, extraStringArray);
        }

        extraStringArray = intent.getStringArrayExtra(Intent.EXTRA_BCC);
        if (extraStringArray != null) {
            addRecipientStrings(bccEdit, extraStringArray);
        }

        String extraString = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        if (extraString != null) {
            subjectEdit.setText(extraString);
        }

        String addressList = intent.getStringExtra(EXTRA_TO_PACKED_ADDRESS);
        if (addressList != null) {
            setRecipientsFromPacked(toEdit, addressList);
        }

        Uri dataUri = intent.getData();
        if (dataUri != null) {
            if ("mailto".equals(dataUri.getScheme())) {
                initFromMailTo(dataUri.toString());
            } else if (!"flyme_3dtouch".equals(dataUri.getScheme())) {
                // Otherwise the data holds the addresses.
                String name = dataUri.getSchemeSpecificPart();
                if (name != null) {
                    addRecipientStrings(toEdit, name.split(","));
                }
            }
        }

        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            setBodyText(text, getAccountSignature(account));
        }
        addAttachmentsFromIntent(intent);

        updateSenderVisibility();
        setInitialFocus();
        invalidateOptionsMenu();
    }

    /**
     * Returns the length of the given text without trailing whitespace.
     */
    public int getTrimmedLength(String body) {
        // Counts up to the last character above ' ', so control characters also count as trailing
        // whitespace. For example, "Hi \n" gives 2, and null or "" gives 0.
        if (body == null || body.length() == 0) {
            return 0;
        }
        int lengthText = body.length();
        while (lengthText > 0 && body.charAt(lengthText - 1) <= ' ') {
            lengthText--;
        }
        return lengthText;
    }

    /**
     * Returns false as soon as any field's F returns true.
     */
    @VisibleForTesting
    boolean areRecipientsValid() {
        for (RecipientEdit edit : new RecipientEdit[] {toEdit, ccEdit,
                bccEdit}) {
            if (edit.F()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the draft and leaves the composer.
     */
    @Override
    public void onSave() {
        // Keeps the draft on exit. In the background, it clears the draft flag, requests the
        // quoted HTML without waiting, and updates the attachment flags; the screen leaves at
        // once.
        shouldSaveOnExit = true;
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                clearDraftFlag();
                if (quotedViewInterface != null) {
                    quotedViewInterface.requestHtmlContent(draftMessage, true, false);
                }
                attachmentComponent.updateAttachmentFlags();
            }
        });
        setResult(RESULT_OK);
        exitCompose(true);
    }

    /**
     * Reads the quoted-text script from the assets each time buildQuotedHtml runs.
     */
    protected String getQuotedWebViewJs() {
        return Utility.readAssetFile(appContext,
                "message_compose_quoted_web_view.js");
    }

    /**
     * setFields fills the subject, the recipients (Cc and Bcc only when non-empty), the body and
     * the signature; the loaded draft then counts as unchanged. Replies and forwards restore the
     * quoted section from the reply fields, shown unless bit 0x20000 marks it as left out.
     */
    @VisibleForTesting
    void processDraftMessage(EmailContent.Message message, boolean setFields) {
        if (setFields) {
            subjectEdit.setText(message.mSubject);
            setRecipientsFromAddresses(toEdit, Address.unpack(message.mTo));
            Address[] ccArray = Address.unpack(message.mCc);
            if (ccArray.length > 0) {
                setRecipientsFromAddresses(ccEdit, ccArray);
            }

            Address[] bccArray = Address.unpack(message.mBcc);
            if (bccArray.length > 0) {
                setRecipientsFromAddresses(bccEdit, bccArray);
            }
            bodyEdit.setText(message.mText);
            signatureEdit.setText(message.signatureText);

            updateSenderVisibility();
            setInitialFocus();
        }
        setMessageChanged(false);
        invalidateOptionsMenu();

        boolean needIntro = ((message.mFlags & EmailContent.Message.FLAG_TYPE_FORWARD) != 0)
                || ((message.mFlags & EmailContent.Message.FLAG_TYPE_REPLY) != 0);
        if (needIntro) {
            loadQuotedText(message.textReply, message.htmlReply);
            setQuotedTextShown((draftMessage.mFlags & 0x20000) == 0);
        }
    }

    /**
     * Every finish, wherever it is called, plays the close transition.
     */
    @Override
    public void finish() {
        super.finish();
        playCloseAnimation(this);
    }

    /**
     * Prefixes "Re: " or "Fwd: " unless the subject already starts with it, ignoring case. For
     * example, "RE: Plan" stays, while a forward of "Plan" becomes "Fwd: Plan". Both show the
     * source as quoted text.
     */
    @VisibleForTesting
    void processSourceMessage(EmailContent.Message message, Account account) {
        String subject = message.mSubject;
        if (subject == null) {
            subject = "";
        }

        if (ACTION_REPLY.equals(action) || ACTION_REPLY_ALL.equals(action)) {
            setupReplyRecipients(message, account, ACTION_REPLY_ALL.equals(action));
            if (!subject.toLowerCase().startsWith("re:")) {
                subjectEdit.setText("Re: " + subject);
            } else {
                subjectEdit.setText(subject);
            }
            loadQuotedText(message.mText, message.mHtml);
            setQuotedTextShown(true);
        } else if (ACTION_FORWARD.equals(action)) {
            // Clear To, Cc and Bcc fields
            clearRecipients();
            subjectEdit.setText(!subject.toLowerCase().startsWith("fwd:") ? "Fwd: " + subject : subject);
            loadQuotedText(message.mText, message.mHtml);
            setQuotedTextShown(true);
        } else {
            Log.w(LOG_TAG, "Unexpected action for a call to processSourceMessage " + action);
        }

        updateSenderVisibility();
        setInitialFocus();
        invalidateOptionsMenu();
    }

    /** Whether the Samsung tool bar's drawing page is open (ToolBarView starts one at a time). */
    public boolean isDrawingPopupMode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the Samsung tool bar's drawing page (started for its result) has closed: it may be opened again
        isDrawingPopupMode = false;
        // paused was set by onPause when the picker opened. It is cleared before any result is
        // read, so viewImage works again.
        paused = false;
        // A result without data does nothing.
        if (data == null)
            return;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_ATTACHMENT:
                case PICK_ATTACHMENT_KITKAT:
                    if (data != null) {
                        ArrayList<Parcelable> uris = null;
                        // The uris come from a "fileList" extra, else from clip data (several
                        // picks), else from the data uri.
                        if (data.hasExtra("fileList")) {
                            uris = data.getParcelableArrayListExtra("fileList");
                        } else if (data.getClipData() != null) {
                            uris = new ArrayList<>();
                            int itemCount = data.getClipData().getItemCount();
                            for (int i = 0; i < itemCount; i++) {
                                uris.add(data.getClipData().getItemAt(i).getUri());
                            }
                        } else if (data.getData() != null) {
                            Uri uri = data.getData();
                            uris = new ArrayList<>();
                            uris.add(uri);
                        }
                        if (uris != null) {
                            attachmentComponent.addAttachmentsFromUris(uris);
                        }
                        setMessageChanged(true);
                    }
                    break;
                case PICK_CONTACTS_FOR_TO:
                    handlePickedContacts(data, toEdit);
                    break;
                case PICK_CONTACTS_FOR_CC:
                    handlePickedContacts(data, ccEdit);
                    break;
                case PICK_CONTACTS_FOR_BCC:
                    handlePickedContacts(data, bccEdit);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Stops running loads first. When confirmation is needed, pending changes are saved before
        // the save/discard dialog; otherwise a draft created here is deleted and the screen exits.
        cancelPendingTasks();
        if (backNeedsConfirmation) {
            if (hasPendingChanges) {
                setMessageChanged(false);
                sendOrSaveMessage(false);
            }
            showSaveConfirmationDialog();
        } else {
            deleteUnsavedDraft();
            exitCompose(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attachment_opener:
                // Expands when the editor isn't visible, else collapses it.
                toggleAttachments(attachmentEditorParent.getVisibility() != View.VISIBLE);
                break;
            case R.id.cc_bcc_opener_container:
            case R.id.cc_bcc_sender_opener_container:
                showCcBccFields(true);
                break;
            case R.id.sender_container:
                showSenderDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Pads the bottom of the scroll content by the mz_smartbar_height dimension, then updates
        // the status bar, the orientation and the menu.
        if (scrollView != null) {
            View child = scrollView.getChildAt(0);
            int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.mz_smartbar_height);
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(),
                    dimensionPixelOffset);
        }
        fitStatusBarWithUiMode();
        super.onConfigurationChanged(config);
        mCurrentOrientation = config.orientation;
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkDefaultAccount may finish the screen before any view exists. onDestroy and
        // onSaveInstanceState check scrollView for that case.
        if (checkDefaultAccount(getIntent()) == -1L) {
            return;
        }
        fitStatusBarWithUiMode();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.mz_titlebar_ic_back_dark);
        ActivityHelper.setupActivity(this);
        setContentView(R.layout.message_compose);
        backNeedsConfirmation = false;
        delayWork = new EmailDelayWork();
        appContext = getApplicationContext();
        handler = new MessageComposeHandler(this);
        controller = Controller.getInstance();
        initViews();
        onInitViews();
        // Pictures made for messages go under the cache directory.
        tempDirectory = getCacheDir().getPath() + "/compose";
        setupRecipientEdits();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // From API 33 the receiver is registered with an export flag; older versions use the plain
        // call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(screenOffReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(screenOffReceiver, filter);
        }
        alwaysBccMe = getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE).getBoolean("always_bcc_me", false);
        attachmentEditorParent = (ViewGroup) UiUtilities.getView(this, R.id.attachment_editor_parent);
        EditAttachmentListView attachmentListView = (EditAttachmentListView) UiUtilities.getView(this,
                R.id.attachment_editor);
        attachmentComponent = new EditAttachmentComponent(this, attachmentListView);
        // account is still null at this point; setAccount sets the limit again once an account is
        // chosen.
        attachmentComponent.setMaxTotalSize(MzUtility.getAccountAttachmentSizeLimit(account, controller));
        // Attachment changes feed back into the screen. When adding ends, the message is marked
        // changed; totals go to the header through the handler; and images tied to a source
        // attachment are shown or removed in the quoted page.
        attachmentComponent.setStateChangeListener(
                new EditAttachmentComponent.AttachmentsStateChangeListener() {
            @Override
            public void onDirtyChanged(boolean adding) {
                if (!adding) {
                    setMessageChanged(true);
                }
            }

            @Override
            public void onTotalChanged(int count, long size) {
                handler.postAttachmentHeader(count, size);
            }

            @Override
            public void onAttachmentAdded(EmailContent.Attachment attachment) {
                if (attachment.sourceAttachmentId > 0L && quotedViewInterface != null) {
                    quotedViewInterface.showImage(attachment.mContentId, attachment.mContentUri);
                }
            }

            @Override
            public void onAttachmentRemoved(EmailContent.Attachment attachment) {
                if (attachment.sourceAttachmentId > 0L && quotedViewInterface != null) {
                    quotedViewInterface.removeImage(attachment.mContentId, attachment.mContentUri);
                }
            }
        });
        // On restore, the original message is read back by id. With neither a draft id nor a
        // pending save, the intent is processed again; otherwise the draft is loaded, waiting on
        // the pending save for its id when the draft id is -1.
        if (savedInstanceState != null) {
            EmailContent.Message restoredOriginal = EmailContent.Message.restoreMessageWithId(this,
                    savedInstanceState.getLong(STATE_KEY_ORIGINAL_MESSAGE, -1L));
            originalMessage = restoredOriginal != null ? restoredOriginal : new EmailContent.Message();
            backNeedsConfirmation = savedInstanceState.getBoolean(STATE_KEY_MBACKNEEDSCONFIRMATION);
            long draftId = savedInstanceState.getLong(STATE_KEY_DRAFT_ID, -1L);
            long existingSaveTaskId = savedInstanceState.getLong(STATE_KEY_REQUEST_ID, -1L);
            setAction(savedInstanceState.getString(STATE_KEY_ACTION));
            SendOrSaveMessageTask existingSaveTask = pendingSaveTasks.get(existingSaveTaskId);
            if (draftId == -1L && existingSaveTask == null) {
                initFromIntent(getIntent());
            } else {
                loadDraft(draftId, existingSaveTask, true, false);
            }
        } else {
            Intent intent = getIntent();
            setAction(intent.getAction());
            initFromIntent(intent);
        }
        accountSelectorAdapter = new AccountSelectorAdapter(this, false);
        if (!MzUtility.isPermissionDialogComplete(this)) {
            if (!MzUtility.isPermissionDialogShown(this)) {
                MzUtility.runAfterPolicyCheck(this, new Runnable() {
                    @Override
                    public void run() {
                        MzUtility.showPermissionPolicyDialog(MessageCompose.this, false);
                    }
                });
            } else {
                MzUtility.setPermissionDialogShown(this, true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.message_compose_option, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Cleans up only if onCreate got past the account check. Leaving an empty new message
        // deletes its draft; a kept draft has its draft flag cleared when saving on exit is on.
        if (scrollView != null) {
            if (!backNeedsConfirmation) {
                deleteUnsavedDraft();
            }
            if (backNeedsConfirmation && shouldSaveOnExit) {
                clearDraftFlagAsync();
            }

            getLoaderManager().destroyLoader(101);
            if (toEdit != null)
                toEdit.D();
            if (ccEdit != null)
                ccEdit.D();
            if (bccEdit != null)
                bccEdit.D();

            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
            }
            // Writes flagLoaded 1 for the draft row.
            setFlagLoaded(draftMessage.mId, true);

            if (senderDialog != null) {
                senderDialog.dismiss();
                senderDialog = null;
            }
            if (attachmentComponent != null) {
                attachmentComponent.clearBitmaps();
            }

            delayWork.cancelAll();

            if (quotedViewInterface != null) {
                quotedViewInterface.destroy2();
            }
            // The WebView is removed from its parent, unhooked from its clients, then destroyed.
            if (quotedTextContainer != null) {
                ((LinearLayout) quotedTextContainer).removeView(quotedWebView);
                quotedWebView.setWebChromeClient(null);
                quotedWebView.setWebViewClient(null);
                if (quotedWebView.getParent() != null) {
                    ((ViewGroup) quotedWebView.getParent()).removeView(quotedWebView);
                }
                quotedWebView.destroy();
                quotedWebView = null;
            }
            asyncTracker.cancellAllInterrupt();

            removeListeners();
            if (recipientAdapter != null) {
                recipientAdapter.clearCaches();
            }
            recipientChangedListener = null;
            recipientSimpleChangedListener = null;
            // Drops queued handler messages, so none runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Body or signature focus runs UPDATE_DELAYED at once. Gaining subject focus runs it at
        // once, and losing subject focus cancels a pending one. To focus hides empty Cc/Bcc rows.
        // Nothing happens during a recipient drag.
        switch (v.getId()) {
            case R.id.body_text:
            case R.id.message_signature:
                if (!dragInProgress && hasFocus) {
                    handler.postUpdateDelayed(0L, false);
                }
                break;
            case R.id.subject:
                if (!dragInProgress) {
                    handler.postUpdateDelayed(hasFocus ? 0 : 50, !hasFocus);
                }
                break;
            case R.id.to:
                if (!dragInProgress && hasFocus) {
                    hideEmptyCcBcc();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Email.canHandleClick gates menu clicks; when it returns false, the click is ignored.
        if (!Email.canHandleClick()) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.add_attachment:
                // With the keyboard up, it is hidden first and the picker waits 280 ms.
                if (Utility.isSoftInputShown(this)) {
                    hideSoftInput();
                    handler.postShowAttachmentPicker(280L);
                } else {
                    handler.postShowAttachmentPicker(0L);
                }
                return true;
            case R.id.send:
                UsageStatsManager.getInstance().submitUsageIfEnabled("No_send", String.valueOf(1));
                checkAndSend();
                return true;
            default:
                return false;
        }
    }

    /**
     * Any time we're leaving the message compose activity, save the current message as a draft.
     */
    @Override
    public void onPause() {
        // Stops directory observing, calls L on each recipient field, then saves pending changes.
        super.onPause();
        paused = true;
        if (recipientAdapter != null)
            recipientAdapter.unregisterDirectoryObserver();
        if (toEdit != null)
            toEdit.L();
        if (ccEdit != null)
            ccEdit.L();
        if (bccEdit != null)
            bccEdit.L();
        saveIfNeeded();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.send);
        if (item != null) {
            // Send is enabled only when there is a recipient and disableSendMenuItem hasn't been
            // called.
            item.setEnabled(!sendMenuDisabled && !hasNoRecipients());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // When the first permission is granted (0), codes 102 and 106–108 add the shared
        // attachments again and 103 opens the gallery; other codes go to the superclass.
        switch (requestCode) {
            case 102:
            case 106:
            case 107:
            case 108:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    addAttachmentsFromIntent(getIntent());
                }
                break;
            case 103:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    pickImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Listeners are off while the views restore their text, so the restored text doesn't mark
        // the message changed.
        removeListeners();
        super.onRestoreInstanceState(savedInstanceState);
        addListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (recipientAdapter != null)
            recipientAdapter.registerDirectoryObserver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written if onCreate stopped early. The draft id is kept only while
        // confirmation is pending, which is when the draft is to be kept.
        if (scrollView != null) {
            long draftId = draftMessage.mId;
            if (backNeedsConfirmation && draftId != -1L) {
                outState.putLong(STATE_KEY_DRAFT_ID, draftId);
            }
            outState.putBoolean(STATE_KEY_CC_SHOWN,
                    ccBccWrapper.getVisibility() == View.VISIBLE);
            if (quotedTextContainer != null) {
                outState.putBoolean(STATE_KEY_QUOTED_TEXT_SHOWN,
                        quotedTextContainer.getVisibility() == View.VISIBLE);
            }
            outState.putString(STATE_KEY_ACTION, action);
            outState.putLong(STATE_KEY_REQUEST_ID, requestId);
            outState.putLong(STATE_KEY_ORIGINAL_MESSAGE, originalMessage == null ? -1L : originalMessage.mId);
            outState.putBoolean(STATE_KEY_MBACKNEEDSCONFIRMATION, backNeedsConfirmation);
            outState.putBoolean("mbCheckUserInputExist", mbCheckUserInputExist);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        UsageStatsManager.getInstance().pageStart(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        UsageStatsManager.getInstance().pageEnd(TAG);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Plays a click sound on touch-down in the text fields; returning false leaves the touch
        // to the view.
        if ((view == bodyEdit || view == subjectEdit || view == signatureEdit)
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
        }
        return false;
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Keeps action in step with a replaced intent.
        super.setIntent(newIntent);
        setAction(newIntent.getAction());
    }

    /**
     * Replaces the body and puts the cursor at its end; "Hello" leaves it at 5. Null or empty text
     * leaves an empty body with the cursor at 0.
     */
    @VisibleForTesting
    void setBodyText(CharSequence bodyText, String defaultSignature) {
        bodyEdit.setText("");
        int bodyTextLength = 0;
        if (!Utility.isEmpty(bodyText)) {
            bodyEdit.append(bodyText);
            bodyTextLength = bodyText.length();
        }
        bodyEdit.setSelection(bodyTextLength);
    }

    /**
     * Reads a message, its body, its account and its attachments off the UI thread, then hands
     * them to the load handler on the UI thread. It registers with asyncTracker, so
     * cancelPendingTasks can stop it.
     */
    private class LoadMessageTask extends EmailAsyncTask<Void, Void, Object[]> {
        private long messageId;
        private final SendOrSaveMessageTask pendingSave;
        private final OnMessageLoadHandler loadHandler;
        private boolean applyAccount;

        /**
         * @param messageId the message to load
         * @param previousSave a reference to any previous save task so that we can ensure
         *        the data that was last saved is loaded
         * @param applyAccount whether to apply the account associated with the message to the ui
         */
        public LoadMessageTask(long messageId, SendOrSaveMessageTask previousSave,
                boolean applyAccount, OnMessageLoadHandler loadHandler) {
            super(asyncTracker);

            this.messageId = messageId;
            this.pendingSave = previousSave;
            this.loadHandler = loadHandler;
            this.applyAccount = applyAccount;
        }

        /**
         * Resolve which message ID we'll be opening; without an id, the result of the pending
         * save task is used.
         */
        private long resolveMessageId() throws InterruptedException, ExecutionException {
            // With id -1 and a pending save, blocks on that save task until it returns its id.
            if (messageId == -1L) {
                if (pendingSave != null) {
                    messageId = pendingSave.get();
                }
            }
            return messageId;
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            long resolvedId;
            try {
                resolvedId = resolveMessageId();
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "Unable to load draft message since existing " +
                        "save task failed: " + e);
                return null;
            } catch (ExecutionException e) {
                Log.e(LOG_TAG, "Unable to load draft message since existing " +
                        "save task failed: " + e);
                return null;
            }
            // Returns null when the message or its body can't be read; onSuccess treats null as a
            // failure.
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(MessageCompose.this, resolvedId);
            if (message == null) {
                return null;
            }
            long accountId = message.mAccountKey;
            Account account = Account.restoreAccountWithId(MessageCompose.this, accountId);
            EmailContent.Body body;
            try {
                body = EmailContent.Body.restoreBodyWithMessageId(MessageCompose.this, message.mId);
            } catch (RuntimeException e) {
                Log.d(LOG_TAG, "Exception while loading message body: " + e);
                return null;
            }
            return new Object[] { message, body, account,
                    EmailContent.Attachment.restoreAttachmentsWithMessageId(MessageCompose.this, resolvedId) };
        }

        @Override
        protected void onSuccess(Object[] loaded) {
            // Success needs four entries with a message, a body and an account; missing
            // attachments become an empty array. Listeners are off while the handler fills the
            // fields, and the state is marked loaded afterwards.
            if (loaded != null && loaded.length == 4) {
                EmailContent.Message message = (EmailContent.Message) loaded[0];
                EmailContent.Body body = (EmailContent.Body) loaded[1];
                Account account = (Account) loaded[2];
                EmailContent.Attachment[] attachments = (EmailContent.Attachment[]) loaded[3];
                if (attachments == null) {
                    attachments = new EmailContent.Attachment[0];
                }
                if (message != null && body != null && account != null) {
                    removeListeners();
                    if (applyAccount) {
                        setAccount(account);
                    }
                    loadHandler.onMessageLoaded(message, body, attachments);
                    addListeners();
                    setStateLoaded(true);
                    return;
                }
                loadHandler.onMessageLoadFailed();
                return;
            }
            loadHandler.onMessageLoadFailed();
        }
    }

    /**
     * Listener for getting notified when a message has been loaded from a {@link LoadMessageTask}.
     */
    private interface OnMessageLoadHandler {
        void onMessageLoaded(EmailContent.Message message, EmailContent.Body body,
                EmailContent.Attachment[] attachments);

        void onMessageLoadFailed();
    }

    /** The Huawei S/MIME hook's send once the user chose how: sent as the screen's send button sends. */
    public void smimeSendMessage() {
        send();
    }

    /** Composes from the account of that id (a meeting's proposal names its organizer's account). */
    public void openRestoreAccountById(long accountId) {
        // An unknown id leaves the account unchanged.
        Account account = Account.restoreAccountWithId(this, accountId);
        if (account != null) {
            setAccount(account);
        }
    }

    /**
     * Fills a recipient field of a reply to all with the addresses, leaving out the account's own
     * (the Huawei "no reply to self" setting).
     */
    public static void openSafeAddAddresses(String toAddress, String accountEmail,
            com.huawei.mail.chips.EmailChipsContainer view,
            java.util.ArrayList<com.android.emailcommon.mail.Address> addresses) {
        // Skips the account's own address, ignoring case, and adds the rest, in toString form, to
        // the chips view.
        java.util.ArrayList<String> kept = new java.util.ArrayList<>();
        for (com.android.emailcommon.mail.Address address : addresses) {
            if (!address.getAddress().equalsIgnoreCase(accountEmail)) {
                kept.add(address.toString());
            }
        }
        com.huawei.mail.chips.EmailChipsContainer.addAddresses(view, kept.toArray(new String[0]));
    }

    /**
     * The meeting's new time proposed in this answer (ProposeNewTimeDialog): the times and the place are written at
     * the top of the body.
     */
    public void onProposedNewTime(long startTime, long endTime, String location) {
        // Prepends a line of the form "<label>: <date range>, <place>" to the body; an empty place
        // drops the comma part.
        String proposal = getString(R.string.message_view_invite_propose_new_time) + ": "
                + android.text.format.DateUtils.formatDateRange(this, startTime, endTime,
                        android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME)
                + (TextUtils.isEmpty(location) ? "" : ", " + location) + "\n";
        bodyEdit.getText().insert(0, proposal);
    }

    // The HTML-body members of the Samsung compose screen, for the screens built on this one
    // (setup/AccountSettingsHtmlSignature) and the pictures they insert (SelectMapActivity,
    // MessageComposeDrawingModePopup).

    /** The HTML body editor: only on a screen that edits an HTML signature (isHtmlSignatureSetting), else null. */
    protected com.android.email.htmleditor.HtmlEditingView mNewBody;
    /** The HTML body's contents as last read from mNewBody (getMailContents). */
    protected com.android.email.htmleditor.HtmlEditingView.WebHTMLMarkupData mWebHTMLMarkupData_NewBody;
    /** The account the message is written from (set with it). */
    protected Account mAccount;
    /** The screen's scrolling content (set once the views are). */
    protected View mScrollView;
    /**
     * The orientation at view setup, updated in onConfigurationChanged.
     */
    protected int mCurrentOrientation;
    /** This screen has no allow-contacts row. */
    protected boolean mIsAllowContactsLayoutVisible = false;
    /** Whether the user has changed the message since the screen opened (kept across a restart). */
    protected boolean mbCheckUserInputExist;
    /** Whether mNewBody's page has loaded (set by the screen's page client). */
    protected boolean mPageFinished;

    /** The folder of the pictures made for a message (drawings, maps); each account has its own below it. */
    public static String tempDirectory;
    /**
     * Static, so it outlives the screen; getCurrentAccountID returns it.
     */
    private static long currentAccountId = -1L;

    /** The id of the account the compose screen writes from last, -1 before any. */
    public static long getCurrentAccountID() {
        return currentAccountId;
    }

    /**
     * Runs once the views are set up: a screen that edits an HTML signature gets the HTML editor in the
     * body field's place (the plain body and signature fields are hidden).
     */
    protected void onInitViews() {
        // A screen that edits an HTML signature puts the editor at the body's position with the
        // body's layout params, and hides the body and signature fields.
        mScrollView = scrollView;
        mCurrentOrientation = getResources().getConfiguration().orientation;
        if (isHtmlSignatureSetting()) {
            mNewBody = new com.android.email.htmleditor.HtmlEditingView(this);
            ViewGroup parent = (ViewGroup) bodyEdit.getParent();
            parent.addView(mNewBody, parent.indexOfChild(bodyEdit), bodyEdit.getLayoutParams());
            bodyEdit.setVisibility(View.GONE);
            signatureEdit.setVisibility(View.GONE);
        }
    }

    /** Whether this screen edits an account's HTML signature instead of a message: no. */
    public boolean isHtmlSignatureSetting() {
        return false;
    }

    /** Shows the account's address as the sender. */
    protected void setFromAccount() {
        if (account != null) {
            senderView.setText(account.mEmailAddress);
            ccBccSenderOpener.setText(account.mEmailAddress);
        }
    }

    /** Saves the message, and sends it if asked; its attachments are saved with it either way. */
    protected void sendOrSaveMessage(boolean send, boolean attachmentsChanged) {
        // attachmentsChanged has no effect here; the save stores the attachments either way.
        sendOrSaveMessage(send);
    }

    /** Marks the message as changed (saved as a draft on leaving) or unchanged. */
    protected void setDraftNeedsSaving(boolean needsSaving) {
        setMessageChanged(needsSaving);
    }

    /** The S/MIME options taken from the message answered: this screen has none. */
    protected void configureSmimeOptions(EmailContent.Message baseMsg) {
    }

    /** Shows the HTML body, followed by the quoted text ("" for none), in the HTML editor. */
    protected void restoreNewBody(String htmlBody, String quotedText) {
        if (mNewBody != null) {
            // Null parts count as empty; for example, ("<p>Hi</p>", null) loads "<p>Hi</p>".
            String html = (htmlBody == null ? "" : htmlBody) + (quotedText == null ? "" : quotedText);
            mNewBody.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /** Whether the uri holds a picture (by its type, else its name's extension). */
    protected boolean IsImageFile(Uri uri) {
        String mimeType = uri == null ? null : AttachmentUtilities.inferMimeTypeForUri(this, uri);
        return mimeType != null && mimeType.startsWith("image/");
    }

    /**
     * A picture the user brought in (requestCode: from where) goes into the HTML body at the cursor, or
     * among the attachments where the screen has no HTML body.
     */
    protected void insertImage(int requestCode, Uri uri) {
        // With no HTML editor the picture is added as an attachment; either way, the message is
        // marked changed.
        if (mNewBody != null) {
            mNewBody.insertImage(uri.toString());
        } else {
            ArrayList<Parcelable> uris = new ArrayList<>();
            uris.add(uri);
            attachmentComponent.addAttachmentsFromUris(uris);
        }
        setMessageChanged(true);
    }

    /** The keyboard was shown on the body. */
    public void onKeyboardShown() {
    }

    /** The keyboard was hidden. */
    public void onKeyboardHidden() {
    }

    /** A drop target: onDrop gets what is dropped on the view. */
    public abstract static class MWOnDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Returns true for every event, which the platform needs at drag start to keep sending
            // events to the view, the drop included.
            if (event.getAction() == DragEvent.ACTION_DROP) {
                onDrop(event);
            }
            return true;
        }

        public abstract void onDrop(DragEvent event);
    }
}
