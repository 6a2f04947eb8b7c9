/*
 * Decodes and checks S/MIME messages for a secure conversation view, and keeps their body and
 * attachments hidden until that work is done. The host calls setController first. updateMessage
 * then sets the starting status, starts one LoadMessageTask once the message is fully loaded, and
 * blanks content that is not yet ready. LoadMessageTask runs the decode through SmimeController on
 * a background thread. Its callback writes shared fields (mVerifyStatus, mShowSmimeAttach,
 * mLocalTrust) that updateMessage, smimeHandleClick and isLocalTrust read later, and it reports
 * progress with toasts and info bars on the controller's views. saveSecurity records an encrypted
 * message so onDestroy can wipe its decoded content from the provider. Apart from setController,
 * each public override does nothing or returns false when S/MIME is disabled.
 */
package com.android.mail.ui;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import androidx.collection.SparseArrayCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.baseutils.LogUtils;
import com.android.email.provider.Utilities;
import com.android.email.security.SmimeController;
import com.android.email.security.SmimeControllerFactory;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.CertTrust;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.R;
import com.android.email.browse.ConversationMessage;
import com.android.email.browse.ConversationPager;
import com.android.email.utils.FragmentStatePagerAdapter2;
import com.android.email.providers.Conversation;
import com.huawei.emailcommon.utility.HwUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class HwSecureConversationViewFragmentExImpl extends HwSecureConversationViewFragmentEx {
    private static final String TAG = "HwSecureConversationViewFragmentExImpl";
    /**
     * Set by onDestroy; each runnable posted to the UI thread checks it, so no view is touched
     * after the fragment is destroyed.
     */
    private boolean mIsDestroy = false;
    private boolean isInited = false;
    private SecureConversationViewController mViewController;
    /**
     * Id of the message whose decoded content onDestroy wipes; -1 means none was recorded by
     * saveSecurity.
     */
    private long mEncryptedId = -1;
    /**
     * Security flags saved together with mEncryptedId; clearEncryptMessage tests bit 2 of this
     * value and may rewrite it.
     */
    private int mSecutiy = -1;
    /**
     * Keeps updateMessage from starting LoadMessageTask more than once; reLoadEncryptedMessage
     * also clears it before it starts its own task.
     */
    private boolean mIsFirtLoadSmimeTask = true;
    private LoadMessageTask mLoadMessageTask;
    /**
     * Becomes true only in the task's finally block; until then showLoadingStatus keeps the
     * loading state for secured messages.
     */
    private boolean mIsSmimeLoadComplete = false;
    /**
     * Created with the looper of the constructing thread, so the delayed dismissal posted from
     * doInBackground runs there rather than on the worker thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Read once when the object is built; a later change to the S/MIME setting has no effect on
     * this instance.
     */
    private boolean mIsSmimeEnabled = SmimeUtilities.isSmimeEnabled();
    private final int ATTACH_ORIG = 0;
    private final int ATTACH_SMIME_SUCESS = 1;
    private final int ATTACH_SMIME_FAIL = 2;
    /**
     * ATTACH_SMIME_FAIL makes updateMessage report no attachments; LoadMessageTask resets the
     * value to ATTACH_ORIG at the start of each run.
     */
    private int mShowSmimeAttach = ATTACH_ORIG;
    /**
     * Progress of the current check: stays INITIAL (-1) until updateMessage sees security > 0, and
     * reaches COMPLETED only in the task's finally block.
     */
    private int mVerifyStatus = -1;
    private final int INITIAL = -1;
    private final int DECRYPTING = 1;
    private final int VERIFYING = 2;
    private final int COMPLETED = 3;
    /**
     * Toasts are shown only while this is true, so a pager page that is not in view stays silent.
     */
    private boolean mUserVisible;
    /**
     * Set only by onVerifyOk and never cleared here; isLocalTrust exposes it.
     */
    private boolean mLocalTrust = false;

    @Override
    public void setController(SecureConversationViewController controller) {
        mViewController = controller;
    }

    /**
     * Starts the wipe of decoded content before it marks the fragment destroyed. For a secured
     * message it also drops that message's entry from the failed-fetch map.
     */
    @Override
    public void onDestroy(final Context context) {
        if (mIsSmimeEnabled) {
            clearEncryptMessage(context);
            mIsDestroy = true;
            if (mViewController != null && mViewController.getMessage() != null
                    && mViewController.getMessage().security > 0) {
                HwUtils.getFetchEasMessageFailedMap().remove(mViewController.getMessage().id);
            }
        }
    }

    /**
     * Returns early when saveSecurity recorded nothing. The thread reads mEncryptedId when it runs
     * and resets it to -1 afterwards, so a second call made after that does nothing.
     */
    private void clearEncryptMessage(final Context context) {
        if (mEncryptedId < 0) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                clearEncryptMessage(context, mEncryptedId);
                mEncryptedId = -1;
            }
        }).start();
    }

    /**
     * Runs on a worker thread because it does provider queries. It skips messages that are gone,
     * not encrypted, or when storage is low. It deletes attachment rows only for fully loaded
     * messages, then blanks every body text column so the decoded content is not kept.
     */
    private void clearEncryptMessage(Context context, long messageId) {
        LogUtils.i(TAG, "ClearEncryptMessage message.mId:" + messageId);
        if (messageId == -1 || context == null) {
            LogUtils.w(TAG, "messageId not valid or context is null");
            return;
        }

        Message message = Message.restoreMessageWithId(context, messageId);
        if (message == null || !message.isEncrypted()) {
            LogUtils.d(TAG, "message is null or is not Encrypted ,so return");
            return;
        }

        if (HwUtils.isStorageLow()) {
            LogUtils.w(TAG, "clearEncryptMessage failed because Storage is low. ");
            return;
        }

        if (message.mFlagLoaded == Message.FLAG_LOADED_COMPLETE) {
            context.getContentResolver().delete(Attachment.CONTENT_URI, "messageKey=?",
                    new String[] { Long.toString(messageId) });
        }

        ContentValues cv = new ContentValues();
        cv.put("htmlContent", "");
        cv.put("textContent", "");
        cv.put("htmlReply", "");
        cv.put("textReply", "");
        cv.put("introText", "");
        context.getContentResolver().update(Body.CONTENT_URI, cv, "messageKey = ?",
                new String[] { Long.toString(messageId) });

        // Example: saved flags 0x12 (18) give 18 & 2 = 2, so the stored security becomes 17; saved
        // flags 0x10 give 0 and the row is left alone.
        if ((mSecutiy & 2) != 0) {
            mSecutiy = 17;
            ContentValues values = new ContentValues();
            values.put("security", mSecutiy);
            Uri uri = ContentUris.withAppendedId(Message.MESSAGE_CONTENT_URI, messageId);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * The loading state shows for a secured message from a non-POP3 account until the body is
     * fully loaded and LoadMessageTask has finished.
     */
    @Override
    public boolean showLoadingStatus(Context context,
            SecureConversationViewController controller) {
        if (mIsSmimeEnabled && controller.getMessage() != null) {
            // The last path segment of accountUri must be a numeric account id, or parseLong
            // throws NumberFormatException.
            Long messageAccount = Long.parseLong(controller.getMessage().accountUri.getLastPathSegment());
            String protocol = HwUtils.getAccountProtocolById(context, messageAccount);
            return !"pop3".equals(protocol) && controller.getMessage() != null
                    && controller.getMessage().security != 0
                    && (controller.getMessage().mLoadedStatus != Message.FLAG_LOADED_COMPLETE || !mIsSmimeLoadComplete);
        }
        return false;
    }

    /**
     * Returns true, so the click is consumed, only while the status is DECRYPTING or VERIFYING,
     * after showing the matching toast. With the load-more view visible, or with the status
     * INITIAL or COMPLETED, the click passes through.
     */
    @Override
    public boolean smimeHandleClick(Activity activity) {
        boolean result = false;
        if (mIsSmimeEnabled && mViewController != null) {
            ConversationMessage message = mViewController.getMessage();
            if (message != null && message.security > 0) {
                if (mViewController.isLoadMoreViewVisible()) {
                    return result;
                }
                LogUtils.i(TAG, "smimeHandleClick mVerifyStatus: " + mVerifyStatus);
                switch (mVerifyStatus) {
                    case DECRYPTING:
                        showDecryptToast(activity);
                        result = true;
                        break;
                    case VERIFYING:
                        showVerifyingToast(activity);
                        result = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Passes View.GONE, so the info bar is hidden while decryption runs.
     */
    private void showDecryptToast(Activity activity) {
        showToast(activity, R.string.hw_secure_conversation_view_fragment_ex_impl_02d6, View.GONE);
    }

    /**
     * Can be called from the background task, so the view change is posted to the UI thread.
     */
    private void showDecryptOk(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsDestroy && mViewController != null) {
                        setViewVisibility(mViewController.getDisplayEmailTypeView(), View.GONE);
                    }
                }
            });
        }
    }

    /**
     * The toast appears only for the visible page, but the layout from getLinearLayout(false) is
     * shown even when the page is off screen.
     */
    private void showDecryptFailed(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isUserVisible() && !mIsDestroy) {
                        Toast.makeText(activity.getApplicationContext(), R.string.hw_secure_conversation_view_fragment_ex_impl_02e0,
                                Toast.LENGTH_SHORT).show();
                    }
                    if (!mIsDestroy && mViewController != null) {
                        setViewVisibility(mViewController.getLinearLayout(false), View.VISIBLE);
                    }
                }
            });
        }
    }

    private void showVerifyingToast(Activity activity) {
        showToast(activity, R.string.hw_secure_conversation_view_fragment_ex_impl_02d3, View.GONE);
    }

    private void showVerifyOkToast(Activity activity) {
        showToast(activity, R.string.hw_secure_conversation_view_fragment_ex_impl_02d5, View.GONE);
    }

    /**
     * Passes View.VISIBLE, so after a failed or untrusted verification the info bar stays on
     * screen with text.
     */
    private void showVerifyFailToast(Activity activity) {
        showToast(activity, R.string.hw_secure_conversation_view_fragment_ex_impl_02df, View.VISIBLE);
    }

    private void showVerifyUntrustToast(Activity activity) {
        showToast(activity, R.string.hw_secure_conversation_view_fragment_ex_impl_02d1, View.VISIBLE);
    }

    /**
     * Callers include the background task, so all view work goes through runOnUiThread. The toast
     * depends on the page being visible, but the info bar's visibility is set either way, and its
     * text is updated only when it is made visible.
     */
    private void showToast(final Activity activity, final int id, final int visibility) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isUserVisible() && !mIsDestroy) {
                        Toast.makeText(activity.getApplicationContext(), id, Toast.LENGTH_SHORT).show();
                    }
                    if (!mIsDestroy && mViewController != null && mViewController.getLinearLayout(true) != null) {
                        mViewController.getLinearLayout(true).setVisibility(visibility);
                        if (visibility == View.VISIBLE) {
                            TextView infoView = (TextView) mViewController.getLinearLayout(true).findViewById(
                                    R.id.secured_message_info);
                            if (infoView != null) {
                                // The verify-fail toast text is shown in the info bar with a different string
                                infoView.setText(id == R.string.hw_secure_conversation_view_fragment_ex_impl_02df ? R.string.hw_secure_conversation_view_fragment_ex_impl_02de : id);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Called from doInBackground when bit 0x10 is set. It shows the email-type view and hides the
     * web view until the delayed dismissal in the task's finally block shows it again.
     */
    private void uiUpdateEmailSecurity(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsDestroy) {
                        if (mViewController != null) {
                            setViewVisibility(mViewController.getDisplayEmailTypeView(), View.VISIBLE);
                            mViewController.changeWebViewVisState(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Changes the given message in place before it is displayed. It seeds the status, starts the
     * decode task once, and hides content that is not ready yet.
     */
    @Override
    public void updateMessage(Activity activity, ConversationMessage message) {
        if (activity == null || message == null || !mIsSmimeEnabled) {
            return;
        }

        if (mVerifyStatus == -1 && message.security > 0) {
            // Example: security 0x11 gives 0x11 & 0x10 = 0x10, so DECRYPTING; security 0x01 gives
            // 0, so VERIFYING.
            mVerifyStatus = ((message.security & 0x10) != 0) ? DECRYPTING : VERIFYING;
            LogUtils.i(TAG, "update VerifyStatus to " + mVerifyStatus);
        }

        // The task needs the complete stored message, so it starts only after loading is complete,
        // and only on the first such call.
        if (message.mLoadedStatus == Message.FLAG_LOADED_COMPLETE && message.security > 0 && mIsFirtLoadSmimeTask) {
            mIsFirtLoadSmimeTask = false;
            mLoadMessageTask = new LoadMessageTask(activity, message.getId());
            mLoadMessageTask.executeParallel();
        }

        if (mShowSmimeAttach == ATTACH_SMIME_FAIL) {
            message.hasAttachments = false;
        }
        Long messageAccount = Long.parseLong(message.accountUri.getLastPathSegment());
        String protocol = HwUtils.getAccountProtocolById(activity, messageAccount);

        // For non-POP3 accounts, body and attachments stay blank until the task sets COMPLETED;
        // POP3 messages keep their content.
        if (!"pop3".equals(protocol) && mVerifyStatus != COMPLETED && message.security > 0) {
            message.hasAttachments = false;
            message.bodyHtml = "";
            message.bodyText = "";
        }

    }

    /**
     * Records the message only when bit 0x10 is set; a later call for another such message
     * overwrites the earlier id.
     */
    @Override
    public void saveSecurity(ConversationMessage message) {
        if (message == null || !mIsSmimeEnabled) {
            return;
        }

        if ((message.security & 0x10) != 0) {
            mEncryptedId = message.getId();
            mSecutiy = message.security;
        }
    }

    /**
     * toCancel sets the flag that checkIfThreadCancelled polls during the decode, and cancel(true)
     * cancels the async task itself. Clearing the field makes a repeated call do nothing.
     */
    @Override
    public void cancelTask() {
        if (mIsSmimeEnabled && mLoadMessageTask != null) {
            mLoadMessageTask.toCancel();
            mLoadMessageTask.cancel(true);
            mLoadMessageTask = null;
        }
    }

    @Override
    public void doCheckMenuEvent(SecureConversationViewController conversationViewController) {
        if (mIsSmimeEnabled) {
            conversationViewController.checkCertEvent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
            Conversation conversation) {
        if (!mIsSmimeEnabled) {
            return;
        }
        // Result from request 1: the info bar is hidden only when the returned trustStatus is true
        // and the message has security bit 4; otherwise it is shown. Example: trustStatus true
        // with security 0x13 gives 0x13 & 4 = 0, so the bar stays visible.
        if (requestCode == 1) {
            if (resultCode == 1 && data != null) {
                boolean trustStatus = data.getBooleanExtra("trustStatus", false);
                boolean verifyOK = false;
                if (mViewController != null) {
                    if (mViewController.getMessage() != null) {
                        verifyOK = (mViewController.getMessage().security & 4) != 0;
                    }
                    setViewVisibility(mViewController.getLinearLayout(true),
                            (trustStatus && verifyOK) ? View.GONE : View.VISIBLE);
                }
            }
        } else if (requestCode == 2 &&
                resultCode == Activity.RESULT_OK)
        {
            // After request 2 succeeds, every cached page holding an encrypted conversation is
            // decoded again.
            reLoadMessage(activity);
        }
    }

    /**
     * Acts only when bit 0x10 is set on the conversation. It hides both info layouts and clears
     * the first-load flag, so updateMessage cannot start a second task. It also resets the
     * completion flag so the loading state returns while the new task runs.
     */
    @Override
    public void reLoadEncryptedMessage(Activity activity, Conversation conversation) {
        if (mIsSmimeEnabled && activity != null && conversation != null) {
            if ((conversation.security & 0x10) != 0) {
                setViewVisibility(mViewController.getLinearLayout(false), View.GONE);
                setViewVisibility(mViewController.getLinearLayout(true), View.GONE);
                mIsFirtLoadSmimeTask = false;
                mIsSmimeLoadComplete = false;
                mLoadMessageTask = new LoadMessageTask(activity, conversation.id);
                mLoadMessageTask.executeParallel();
            }
        }
    }
    /**
     * Expects the root view's parent to be a ConversationPager whose adapter is a
     * FragmentStatePagerAdapter2 caching SecureConversationViewFragment instances; otherwise a
     * cast throws ClassCastException. The loop also includes this fragment's own page.
     */
    private void reLoadMessage(Activity activity) {
        ConversationPager pager = (ConversationPager) mViewController.getRootView().getParent();
        FragmentStatePagerAdapter2 adapter = (FragmentStatePagerAdapter2) pager.getAdapter();
        SparseArrayCompat<Fragment> fragments = adapter.getCachedFragments();
        for (int i = 0, size = fragments.size(); i < size; i++) {
            SecureConversationViewFragment f = (SecureConversationViewFragment) fragments.valueAt(i);
            Conversation conv = f.getConversation();
            if (conv != null && (conv.security & 0x10) != 0) {
                f.reLoadEncryptedMessage(activity, conv);
            }
        }
    }

    @Override
    public boolean isUserVisible() {
        if (mIsSmimeEnabled) {
            return mUserVisible;
        } else {
            return false;
        }
    }

    @Override
    public void setUserVisible(boolean isVisible) {
        if (mIsSmimeEnabled) {
            mUserVisible = isVisible;
        }
    }

    @Override
    public boolean isLocalTrust() {
        if (mIsSmimeEnabled) {
            return mLocalTrust;
        } else {
            return false;
        }
    }

    private void setViewVisibility(View view, int mode) {
        if (view != null) {
            view.setVisibility(mode);
        }
    }

    /**
     * Example: security 0x10 hides the web view, while 0x30 (bit 0x20 also set) leaves it as it
     * is.
     */
    @Override
    public void shouldHideWebView(ConversationMessage message) {
        if (!mIsSmimeEnabled || message == null) {
            return;
        }
        if ((message.security & 0x10) != 0
                && (message.security & 0x20) == 0) {
            mViewController.changeWebViewVisState(false);
        }
    }

    /**
     * Decodes a stored secured message on a background thread. Results reach the UI only through
     * the callback methods and the delayed handler post, so onSuccess is left empty.
     */
    private class LoadMessageTask extends EmailAsyncTask<Void, Void, Message> {
        /**
         * Written by toCancel on the calling thread and read by checkIfThreadCancelled on the
         * worker thread.
         */
        private boolean isCancelled;
        private long mId;
        private Activity mActivity;

        public LoadMessageTask(Activity activity, long id) {
            super(null);
            mId = id;
            mActivity = activity;
        }

        /**
         * The early return for a missing or destroyed activity happens before the try, so in that
         * case the finally block does not run and the status stays as it was. Any other path,
         * including a missing mailbox, goes through the finally block.
         */
        @Override
        protected Message doInBackground(Void... params) {
            LogUtils.i(TAG, "start LoadMessageTask");
            mShowSmimeAttach = ATTACH_ORIG;
            Activity activity = mActivity;
            if (activity == null || activity.isDestroyed()) {
                LogUtils.w(TAG, "activity null");
                return null;
            }
            Message message = Message.restoreMessageWithId(activity, mId);
            try {
                if (message != null) {
                    Mailbox mailbox = Mailbox.restoreMailboxWithId(activity, message.mMailboxKey);
                    if (mailbox == null) {
                        LogUtils.w(TAG, "mailbox removed ?");
                        return null;
                    }
                }
                if (message != null && message.isSecured()) {
                    final SmimeController smimeController = SmimeControllerFactory.getInstance();
                    if (smimeController != null) {
                        // Existing attachment files and rows are removed first, so the attachment
                        // set is rebuilt from the decoded content instead of being duplicated.
                        AttachmentUtilities.deleteAllAttachmentFiles(activity, message.mAccountKey, message.mId);
                        message.mFlagAttachment = false;
                        if ((message.mSecurity & 0x10) != 0) {
                            uiUpdateEmailSecurity(activity);
                        }
                        Uri deleteUri = ContentUris.withAppendedId(Attachment.MESSAGE_ID_URI, message.mId);
                        activity.getContentResolver().delete(deleteUri, null, null);
                        // Keeps only bits 0x10, 0x02 and 0x01 of the in-memory flags. Example:
                        // 0x37 & 0x13 = 0x13, and 0x34 & 0x13 = 0x10.
                        message.mSecurity &= 0x13;
                        SmimeController.SmimeCallback callback = new SmimeController.SmimeCallback() {
                            // The first sender address is the key for the certificate chains
                            // stored and removed below.
                            String emailAddress = Address.getFirstMailAddress(message.mFrom);

                            // A certificate counts as trusted when any CertTrust row matches its
                            // serial number in lowercase hex (serial 255 gives "ff"). The stored
                            // chain for the sender is removed either way; it is saved again as
                            // this single certificate only when a trusted row was found.
                            @Override
                            public void onVerifyOkButNotTrust() {
                                boolean trustedCertFound = false;
                                Cursor cursor = null;
                                X509Certificate cert = null;
                                if (message != null) {
                                    try {
                                        cert = SmimeController
                                                .getCertByMessageId(activity, message.mAccountKey, message.mId);
                                        if (cert != null) {
                                            String serialNumber = cert.getSerialNumber().toString(16);
                                            cursor = activity.getContentResolver().query(CertTrust.CONTENT_URI,
                                                    null, "serialNumber=?", new String[] { serialNumber }, null);
                                            if (cursor != null) {
                                                if (cursor.moveToFirst()) {
                                                    trustedCertFound = true;
                                                }
                                            }
                                        }
                                    } finally {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                }
                                try {
                                    if (message != null) {
                                        X509Certificate[] x509Certificates = smimeController
                                                .getCertificateChain(emailAddress, activity, message.mAccountKey);
                                        if (x509Certificates != null) {
                                            smimeController
                                                    .removeCertificateChain(emailAddress, activity, message.mAccountKey);
                                        }
                                    }
                                } catch (CertificateException ce) {
                                    LogUtils.e(TAG, "remove certificate exception", ce);
                                }

                                if (trustedCertFound) {
                                    showVerifyOkToast(activity);
                                    if (message != null){
                                        try {
                                            if (cert != null) {
                                                smimeController.saveCertificateChain(new X509Certificate[] { cert }, emailAddress,
                                                        activity, message.mAccountKey);
                                            }
                                        } catch (CertificateException ce) {
                                            LogUtils.e(TAG, "save certificate exception", ce);
                                        }
                                    }
                                } else {
                                    showVerifyUntrustToast(activity);
                                }
                            }

                            @Override
                            public void onDecryptStart() {
                                showDecryptToast(activity);
                                mVerifyStatus = DECRYPTING;
                                LogUtils.i(TAG,"Decrypt start:" + mId);
                            }

                            @Override
                            public void onDecryptOk() {
                                // Recording success here stops the enveloped-data check after the
                                // decode from marking the attachments as failed.
                                mShowSmimeAttach = ATTACH_SMIME_SUCESS;
                                showDecryptOk(activity);
                                LogUtils.i(TAG,"Decrypt Successful:" + mId);
                            }

                            @Override
                            public void onDecryptFailed() {
                                showDecryptFailed(activity);
                                LogUtils.i(TAG,"Decrypt Failed:" + mId);
                            }

                            @Override
                            public void onVerifyStart() {
                                showVerifyingToast(activity);
                                mVerifyStatus = VERIFYING;
                                LogUtils.i(TAG,"Verify start:" + mId);
                            }

                            // Marks local trust and replaces any stored chain for the sender with
                            // the certificate taken from this message, then shows the success
                            // toast.
                            @Override
                            public void onVerifyOk() {
                                mLocalTrust = true;
                                X509Certificate cert = SmimeController
                                        .getCertByMessageId(activity, message.mAccountKey, message.mId);
                                if (cert != null) {
                                    try {
                                        X509Certificate[] x509Certificates = smimeController
                                                .getCertificateChain(emailAddress, activity, message.mAccountKey);
                                        if (x509Certificates != null) {
                                            smimeController
                                                    .removeCertificateChain(emailAddress, activity, message.mAccountKey);
                                        }
                                        smimeController.saveCertificateChain(new X509Certificate[] { cert }, emailAddress, activity,
                                                message.mAccountKey);
                                    } catch (CertificateException ce) {
                                        LogUtils.e(TAG, "CertificateChain exception", ce);
                                    }
                                }
                                showVerifyOkToast(activity);
                                LogUtils.i(TAG,"Verify Successful:" + mId);
                            }

                            @Override
                            public void onVerifyError() {
                                showVerifyFailToast(activity);
                                LogUtils.i(TAG,"Verify Error:" + mId);
                            }

                            // Throws once toCancel has run; the resulting InterruptedException is
                            // logged by the catch below, and the finally block still runs.
                            @Override
                            public void checkIfThreadCancelled() throws InterruptedException {
                                if (isCancelled) {
                                    throw new InterruptedException("the thread is canceled");
                                }
                            }
                        };
                        // When the decode returns a message and the task was not cancelled, an
                        // enveloped result that was never decrypted marks the attachments as
                        // failed. The decoded content is then copied into the stored message.
                        MimeMessage decodedMimeMessage = smimeController
                                .getDecodedMimeMessage(activity, message, callback);
                        if (decodedMimeMessage != null){
                            if (!isCancelled) {
                                if (SmimeUtilities.isEnvelopedData(decodedMimeMessage)) {
                                    if (mShowSmimeAttach != ATTACH_SMIME_SUCESS) {
                                        mShowSmimeAttach = ATTACH_SMIME_FAIL;
                                    }
                                }
                                Utilities.copyMessageContent(activity, decodedMimeMessage, message,
                                        1, HwUtils.getAccountProtocolById(activity, message.mAccountKey));
                            }
                        }
                    }
                }
            } catch (MessagingException me) {
                LogUtils.e(TAG, "Exception while decoding message", me);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, "LoadMessageTask is canceled", e);
            } finally {
                // Runs after success, failure or cancellation alike, so updateMessage stops
                // blanking the body even if decoding failed. Only a restored message gets the post
                // that, 4000 ms later on mHandler's thread, dismisses the loading state and shows
                // the web view.
                mIsSmimeLoadComplete = true;
                mVerifyStatus = COMPLETED;
                LogUtils.i(TAG,"Verify Completed:" + mId);
                if (message != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewController != null) {
                                mViewController.dismissLoadingStatus();
                                mViewController.changeWebViewVisState(true);
                            }
                        }
                    }, 4000);
                }
            }
            return message;
        }

        @Override
        protected void onSuccess(Message result) {

        }

        public void toCancel() {
            isCancelled = true;
        }
    }
}
