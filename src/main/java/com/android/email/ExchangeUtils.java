package com.android.email;

import android.content.Context;
import android.os.RemoteException;

import com.android.email.service.EmailServiceUtils;
import com.android.email.service.ServiceController;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.OoODataList;
import com.android.emailcommon.sync.BaseEmailService;

/**
 * The Samsung build's way to its Exchange service. The program's Exchange service (EasService)
 * runs in this process and is reached through its EmailServiceProxy and ServiceController, so the
 * service given here is a front that hands each request on to those paths.
 */
public class ExchangeUtils {

    private static final String TAG = "ExchangeUtils";

    /** Starts the program's Exchange service. */
    public static void startExchangeService(Context context) {
        EmailServiceUtils.startExchangeService(context);
    }

    /** The Exchange service, reporting to the callback given (or, without one, the services'). */
    public static IEmailService getExchangeService(Context context, IEmailServiceCallback callback) {
        return new ExchangeServiceFront(context.getApplicationContext(), callback);
    }

    private static class ExchangeServiceFront extends BaseEmailService {
        private final Context mContext;
        private IEmailServiceCallback mCallback;

        ExchangeServiceFront(Context context, IEmailServiceCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        private IEmailServiceCallback callback() {
            return mCallback != null ? mCallback : ServiceController.callback();
        }

        private EmailServiceProxy proxy(long accountId) {
            return EmailServiceUtils.getServiceForAccount(mContext, accountId);
        }

        @Override
        public void setCallback(IEmailServiceCallback cb) {
            mCallback = cb;
        }

        @Override
        public void setLogging(int flags) {
            EmailServiceUtils.setServicesLogging(mContext, flags);
        }

        /** A sync of the mailbox; the outbox's sync sends what waits there. */
        @Override
        public void startSync(long mailboxId, boolean userRequest) {
            ServiceController.startSync(mContext, mailboxId, 0);
        }

        /** The outbox sends all that waits there, the messages given among them. */
        @Override
        public void startSyncForMessageId(long mailboxId, long[] messageIds, boolean userRequest) {
            startSync(mailboxId, userRequest);
        }

        @Override
        public void updateFolderList(long accountId) throws RemoteException {
            EmailServiceProxy proxy = proxy(accountId);
            if (proxy != null) {
                proxy.updateFolderList(accountId);
            }
        }

        @Override
        public void hostChanged(long accountId) throws RemoteException {
            ServiceController.hostChanged(mContext, accountId);
        }

        @Override
        public void loadAttachment(long attachmentId, boolean background) {
            EmailContent.Attachment attachment =
                    EmailContent.Attachment.restoreAttachmentWithId(mContext, attachmentId);
            if (attachment != null) {
                ServiceController.loadAttachment(mContext, attachmentId, attachment.mAccountKey,
                        background);
            }
        }

        @Override
        public void cancelLoadAttachmentEAS(long attachmentId) {
            ServiceController.getInstance().cancelLoadAttachment(attachmentId);
        }

        /** The whole body of a message that came in part. */
        @Override
        public void refreshMessageBody(long messageId, boolean withMimeData, boolean saveBody) {
            ServiceController.loadFullMessage(mContext, messageId);
        }

        @Override
        public void loadMore(long messageId) {
            ServiceController.loadFullMessage(mContext, messageId);
        }

        @Override
        public void deleteAccountPIMData(long accountId) throws RemoteException {
            EmailServiceProxy proxy = proxy(accountId);
            if (proxy != null) {
                proxy.deleteAccountPIMData(accountId);
            }
        }

        @Override
        public void sendRecoveryPassword(long accountId, String password) throws RemoteException {
            EmailServiceProxy proxy = proxy(accountId);
            if (proxy != null) {
                proxy.setRecoveryPasswordSettings(mContext, accountId, password, callback());
            }
        }

        @Override
        public void sendMeetingResponse(long messageId, int response) {
            ServiceController.sendMeetingResponse(mContext, messageId, response);
        }

        @Override
        public void sendMeetingEditedResponse(long oldMessageId, long newMessageId, int response) {
            ServiceController.sendMeetingResponse(mContext, newMessageId, response);
        }

        /** Reads the out-of-office state (no data) or sets the first reply given. */
        @Override
        public void OoOffice(long accountId, OoODataList data) {
            if (data == null || data.isEmpty()) {
                ServiceController.getOutOfOfficeState(mContext, accountId);
            } else {
                ServiceController.setOutOfOfficeState(mContext, accountId, data.get(0));
            }
        }

        /** The messages in the account's trash are deleted, and the trash synced. */
        @Override
        public void emptyTrash(long accountId) {
            long trashId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_TRASH);
            if (trashId == Mailbox.NO_MAILBOX) {
                return;
            }
            mContext.getContentResolver().delete(EmailContent.Message.CONTENT_URI,
                    EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                    new String[] {Long.toString(trashId)});
            ServiceController.startSync(mContext, trashId, 0);
        }

        /** The Exchange commands the program's service does not send are logged. */
        private void notOffered(String what, long id) {
            LogUtils.info(TAG, "The Exchange service does not offer %s (#%d)", what, id);
        }

        @Override
        public void folderCreate(long accountId, String name, long parentMailboxId) {
            notOffered("folderCreate", accountId);
        }

        @Override
        public void folderDelete(long mailboxId) {
            notOffered("folderDelete", mailboxId);
        }

        @Override
        public void foldersDelete(long[] mailboxIds) {
            notOffered("foldersDelete", mailboxIds == null ? 0 : mailboxIds.length);
        }

        @Override
        public void folderRename(long mailboxId, String name) {
            notOffered("folderRename", mailboxId);
        }

        @Override
        public void folderMove(long mailboxId, String parentServerId) {
            notOffered("folderMove", mailboxId);
        }

        @Override
        public void moveConversationAlways(long messageId, long mailboxId, byte[] conversationId,
                int moveToInbox) {
            notOffered("moveConversationAlways", messageId);
        }

        @Override
        public void refreshIRMTemplates(long accountId) {
            notOffered("refreshIRMTemplates", accountId);
        }

        @Override
        public void changeSmsSettings(long accountId) {
            notOffered("changeSmsSettings", accountId);
        }

        /** The server search: the program's services search on the device only. */
        @Override
        public void searchMessage(long accountId, long[] mailboxIds, long searchMailboxId,
                String text, String greaterThanDate, String lessThanDate, String deepTraversal,
                String conversationId) {
            notOffered("searchMessage", accountId);
        }
    }
}
