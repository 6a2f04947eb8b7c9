package com.velberia.exchange.service;

/**
 * The WPS Exchange outbox sync's types that the Microsoft 365 outbox (GraphOutboxSync) names.
 * Written from that caller: only the smart send's information, which the Graph send takes and hands
 * as null (it sends every message whole).
 */
public class EasOutboxSyncHandler {
    private final android.content.Context mContext;
    private final com.android.emailcommon.provider.Account mAccount;
    private final com.android.emailcommon.provider.Mailbox mOutbox;

    public EasOutboxSyncHandler(android.content.Context context, com.android.emailcommon.provider.Account account,
            com.android.emailcommon.provider.Mailbox outbox) {
        mContext = context;
        mAccount = account;
        mOutbox = outbox;
    }

    /**
     * Sends the account's outbox through the program's Exchange service (its sendMail: each
     * message to the server, a sent one leaving the outbox, a failed one staying for the next sync).
     */
    public void performSync() {
        try {
            com.android.email.service.EmailServiceUtils.getServiceForAccount(mContext, mAccount.mId)
                    .sendMail(mAccount.mId);
        } catch (android.os.RemoteException e) {
            com.velberia.log.utils.LogUtils.w("EasOutboxSyncHandler", "outbox " + mOutbox.mId + " not sent: "
                    + e.getMessage());
        }
    }

    /** What a smart reply or forward of a message refers to: its original message. */
    public static class SmartSendInfo {
        public final long mOriginalMessageId;

        public SmartSendInfo(long originalMessageId) {
            mOriginalMessageId = originalMessageId;
        }
    }
}
