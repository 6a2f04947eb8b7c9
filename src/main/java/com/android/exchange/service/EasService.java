package com.android.exchange.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.email.service.EmailServiceStub;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.exchange.EasSyncThread;
import com.android.email.service.exchange.EmailMeetingResponseRequest;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.eas.EasFolderSync;
import com.android.exchange.eas.EasPing;
import com.android.exchange.eas.EasSendMail;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The Exchange ActiveSync mail service: the service that services.xml names for "eas" by its
 * action com.android.email.EXCHANGE_INTENT. Its binder checks an account's settings on the
 * server, reads the account's folders, sends its outbox and answers meeting requests, in this
 * process (EmailServiceProxy);
 * started, it restarts the push of the accounts.
 */
public class EasService extends Service {

    private EasServiceStub mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new EasServiceStub();
        mBinder.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Started again after a boot (EmailServiceUtils.startRemoteServices): each Exchange account
     * that syncs by push pings again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String accountType = EmailServiceUtils.getServiceInfo(this, HostAuth.SCHEME_EAS).accountType;
        for (Account account : Account.getEASAccounts(this)) {
            if (account.mSyncInterval == Account.CHECK_INTERVAL_PUSH) {
                EasPing.reping(new android.accounts.Account(account.mEmailAddress, accountType));
            }
        }
        return START_NOT_STICKY;
    }

    /** A mailbox's sync alarm (the Samsung-era builds' ExchangeService alarm): the mailbox syncs now. */
    public static void handleMailboxAlarm(Context context, long mailboxId) {
        com.android.email.service.ServiceController.startSync(context, mailboxId, 0);
    }

    /** Where the Samsung-era builds' Exchange service reports to its listeners: the engines' one broadcaster. */
    public static com.android.emailcommon.service.EmailServiceCallback getCallback() {
        return com.android.emailcommon.sync.ProtocolService.callback();
    }

    /** The work of the service on an Exchange account. */
    public static class EasServiceStub extends EmailServiceStub {

        private static final String TAG = "EasService";

        /** The OPTIONS handshake, then the first folder list: the login's check. */
        @Override
        public Bundle validate(Account account) {
            return new EasFolderSync(mContext, account).validate();
        }

        @Override
        public void updateFolderList(long accountId) {
            Account account = Account.restoreAccountWithId(mContext, accountId);
            if (account != null) {
                int result = new EasFolderSync(mContext, account).performOperation();
                if (result != EasFolderSync.RESULT_OK) {
                    LogUtils.error(TAG, "Folders of account #%d not read: %d", accountId, result);
                }
            }
        }

        /**
         * Hands each message of the outbox to the server, which keeps the copy in its Sent Items
         * (the Sent mailbox gets it by its sync); one that fails stays for the next try.
         */
        @Override
        public void sendMail(long accountId) {
            Account account = Account.restoreAccountWithId(mContext, accountId);
            long outboxId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_OUTBOX);
            if (account == null || outboxId == Mailbox.NO_MAILBOX) {
                return;
            }
            ArrayList<Long> messageIds = new ArrayList<Long>();
            try (Cursor cursor = mContext.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI, EmailContent.ID_PROJECTION,
                    EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                    new String[] {Long.toString(outboxId)}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    messageIds.add(cursor.getLong(0));
                }
            }
            for (long messageId : messageIds) {
                int result = new EasSendMail(mContext, account, messageId).performOperation();
                if (result == EasSendMail.RESULT_OK) {
                    EmailContent.delete(mContext, EmailContent.Message.CONTENT_URI, messageId);
                } else {
                    LogUtils.error(TAG, "Message #%d not sent: %d", messageId, result);
                }
            }
        }

        /**
         * Answers the meeting request of the message with the engine's MeetingResponse command,
         * sent in the background over the account's EasSyncThread connection; as EasProtocolService
         * sends it, no reply mail goes to the organizer. The answer is kept in the message's flags
         * first, as on POP3 and IMAP.
         */
        @Override
        public void sendMeetingResponse(long messageId, int response) throws RemoteException {
            super.sendMeetingResponse(messageId, response);
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
            Mailbox mailbox = message == null ? null : Mailbox.restoreMailboxWithId(mContext, message.mMailboxKey);
            EasSyncThread svc = mailbox == null ? null : EasSyncThread.setupServiceForAccount(mContext,
                    Account.restoreAccountWithId(mContext, message.mAccountKey));
            if (svc == null) {
                return;
            }
            Utility.runAsync(() -> {
                try {
                    new EmailMeetingResponseRequest(messageId, mailbox.mServerId, message.mServerId,
                            message.mMeetingInfo, response, false).execute(svc);
                } catch (IOException e) {
                    LogUtils.error(TAG, "Meeting response of #%d not sent: %s", messageId, e.getMessage());
                }
            });
        }
    }
}
