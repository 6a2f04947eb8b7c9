/*
 * Tests the account's outgoing SMTP settings by opening and closing a sender, and returns the
 * error, or null on success. For addresses containing "qq.com", a first failure triggers one retry
 * with TLS and port 587. A passing retry saves the new send settings; a failing one restores the
 * old flags and port.
 */
package com.velberia.email.activity.setup;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.email.mail.Sender;
import com.velberia.emailcommon.mail.MessagingException;

public class AccountSmtpCheck {

    private static final String QQ = "qq.com";
    private final Context mContext;
    private final Account mAccount;

    public AccountSmtpCheck(Context context, SetupData setupData) {
        mContext = context.getApplicationContext();
        mAccount = setupData.getAccount();
    }

    public MessagingException smtpCheck(boolean isUpdateSmtp) {
        try {
            // throw MessagingException if not success
            Sender sender = Sender.getInstance(mContext, mAccount);
            sender.close();
            sender.open();
            sender.close();

            if (isUpdateSmtp) {
                mAccount.mHostAuthSend.update(mContext, mAccount.mHostAuthSend.toContentValues());
            }
        } catch (MessagingException e) {
            // The isUpdateSmtp check ends the recursion, so a failing retry returns its own error
            // instead of retrying again.
            if (!mAccount.mEmailAddress.contains(QQ) || isUpdateSmtp) return e;

            // Retry once with the alternative sender flags and port 587
            int oldFlags = mAccount.mHostAuthSend.mFlags;
            int oldPort = mAccount.mHostAuthSend.mPort;
            mAccount.mHostAuthSend.setFlags(HostAuth.FLAG_TLS);
            mAccount.mHostAuthSend.setPort(587);
            // Passing true makes a successful retry persist the changed flags and port.
            MessagingException retryResult = smtpCheck(true);
            if (retryResult != null) {
                mAccount.mHostAuthSend.setFlags(oldFlags);
                mAccount.mHostAuthSend.setPort(oldPort);
            }
            return retryResult;
        }
        return null;
    }
}
