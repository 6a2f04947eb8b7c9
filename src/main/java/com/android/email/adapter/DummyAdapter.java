/*
 * Implements the ProtocolAdapter operations without contacting any server. Mail operations
 * immediately report the stored MessagingException through mResultCallback, with zero counts and
 * -1 for some ids, while account and profile operations report the status Bundle through
 * mServiceCallback. Which error is reported is fixed at construction: the no-argument form keeps
 * the exception created with -1, the int form sets the given type and fills status with a code and
 * text, and the boolean form sets type 12 when legacy is disabled. A few methods have no effect at
 * all, and getMaxAttachmentUploadSize returns a real limit.
 */
package com.android.email.adapter;

import android.content.Context;
import android.os.Bundle;

import com.android.email.EmailLog;
import com.android.email.activity.ActivityResourceInterface;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncService;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.utility.AttachmentUtilities;

import java.util.HashSet;
import java.util.List;

public class DummyAdapter extends ProtocolAdapter {

    private static String TAG = "DummyAdapter";

    private boolean mDisableLegacy = false;

    /**
     * All the mResultCallback calls below pass this one object; the constructors only change its
     * type.
     */
    private MessagingException mErrorException = new MessagingException(-1);
    /**
     * Filled only by the int constructor; with the other constructors the service callbacks
     * receive a Bundle without status_code or status_text.
     */
    Bundle status = new Bundle();

    public DummyAdapter() {
        super();
        this.mDisableLegacy = false;
    }

    /**
     * Needs mContext, inherited from ProtocolAdapter, to be set once super() returns, because the
     * status text is resolved from the exception's type.
     */
    public DummyAdapter(int errorException) {
        super();
        this.mErrorException .setExceptionType(errorException);
        status.putInt("status_code", -1);
        status.putString("status_text",mContext.getString(ActivityResourceInterface.getMessagingExceptionErrorStringResourceId(mErrorException)));
    }

    /**
     * Java still runs the no-argument super() implicitly; with disableLegacy false the exception
     * keeps its initial type of -1.
     */
    public DummyAdapter(boolean disableLegacy) {
        this.mDisableLegacy = disableLegacy;
        if (mDisableLegacy) {
            this.mErrorException.setExceptionType(12);
        }
    }

    @Override
    public void initProtocol() {
        // intentional
    }

    @Override
    public void updateMailbox(long msgAccountId, long mailboxID, boolean userRequest) {
            // Nothing is fetched: the error is logged and reported at once, with 0 and -1 as the
            // trailing arguments.
            EmailLog.e(TAG, "updateMailbox: ignored msgException=" + mErrorException.getExceptionType());
            mResultCallback.updateMailboxCallback(mErrorException, msgAccountId, mailboxID, 0, -1);
    }

    /* get email maximum attachment upload setting value */
    @Override
    public int getMaxAttachmentUploadSize(long accountId){
    	// Takes the limit from AttachmentUtilities with the flag false and ignores accountId.
    	return AttachmentUtilities.getMaxAttachmentUploadSize(mContext, false);
    }

    @Override
    public void updateMailboxList(long msgAccountId) {
            EmailLog.e(TAG, "updateMailboxList: ignored msgException=" + mErrorException.getExceptionType());
            mResultCallback.updateMailboxListCallback(mErrorException, msgAccountId, 0);
    }

    @Override
    public void loadAttachment(long attachmentId, long messageId, long mailboxId, long accountId,
            boolean prune, boolean reconnect, boolean background) {

            EmailLog.e(TAG, "loadAttachment: ignored msgException=" + mErrorException.getExceptionType());
            mResultCallback.loadAttachmentCallback(mErrorException, accountId, messageId, attachmentId, 0);
    }

    @Override
    public boolean deleteMessage(HashSet<Long> messageId, long accountId, long sourceMailboxId){
        // Signals failure only through the return value; no callback fires for deletions.
        return false;
    }

    @Override
    public void loadMessageForView(long messageID) {
            mResultCallback.loadMessageForViewCallback(mErrorException, -1, messageID, 0);
    }

    @Override
    public void loadMore(long messageID) {
            mResultCallback.loadMoreCallback(mErrorException, messageID, 0);
    }

    @Override
    public void refreshMessageBody(long msgId, boolean force, boolean saveMessage) {
            // Reuses loadMoreCallback, so listeners see a body refresh failing the same way as a
            // load-more; force and saveMessage are ignored.
            mResultCallback.loadMoreCallback(mErrorException, msgId, 0);
    }

    @Override
    public void sendMessage(long mailBoxId, long messageId, long accountId) {
            mResultCallback.sendMailCallback(mErrorException, accountId, messageId, 0);
    }

    @Override
    public void sendPendingMessages(long accountId) {
            // Uses message id -1 because no single message is involved.
            mResultCallback.sendMailCallback(mErrorException, accountId, -1L, 0);
    }

    @Override
    public void sendPendingMessagesUsingMessageId(long accountId, long[] messageId) {
            // The given message ids are ignored and the report matches sendPendingMessages.
            mResultCallback.sendMailCallback(mErrorException, accountId, -1L, 0);
    }

    @Override
    public void addUserAccount(final String serverAddress,
            final String sourceAccount, final String password,
            final List<SncService> list) {
        // None of the server, account, password or service arguments are used; only the status
        // Bundle and -1 are reported.
        mServiceCallback.addUserAccountStatus(status,-1);
    }

    /**
     * Unlike the other account methods, no service callback fires here.
     */
    @Override
    public void getUserConfiguredAccounts() {
        // intentional
    }

    @Override
    public void setServiceCallback(Context context) {
        // intentional
    }

    @Override
    public void getUserProfile() {
        // Passes null where a profile result would otherwise go.
        mServiceCallback.getUserProfileStatus(status,null);
    }

    @Override
    public void refreshIRMTemplates(long accountId) {
        // intentional
    }

    @Override
    public void modifyUserAccount(long accountId, Bundle b, List<SncService> sncList) {
        // Reports the status Bundle and ignores the account id, the Bundle argument and the
        // service list.
        mServiceCallback.modifyUserAccountStatus(status);
    }

    @Override
    public void deleteAccountSync(long accountId, Context context) {
        // Reports status with -1; the context argument is not used.
        mServiceCallback.deleteUserAccountStatus(status, -1);
    }

    @Override
    public void updateUserProfile(SncProfileV2 sncProfileV2) {
        // Reports status without using the given profile.
        mServiceCallback.updateUserProfileStatus(status);
    }

    @Override
    public void deleteUserProfile(SncExchangeInfo info) {
        // Reports status without using the given exchange info.
        mServiceCallback.deleteProfileStatus(status);
    }

}
