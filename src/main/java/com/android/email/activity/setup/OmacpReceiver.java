/*
 * Turns account settings received in a broadcast into stored email accounts. On preset-database
 * devices, a recovery-status broadcast is handled first: the process is killed if a restore is
 * needed, and otherwise the broadcast is ignored. For any other broadcast, the "email" bundle
 * extra is read into EmailData objects by createEmailDataList. Each entry then goes through
 * onReceive on its own. It gets an Account (new, or an existing one with the same address when the
 * customization object allows conversion), fills the incoming POP3 or IMAP and the outgoing SMTP
 * host settings, and takes a unique display name from getAccountName and a sender name from
 * getOwnerName. Finally it is committed, registered with the AccountManager and the services are
 * started.
 */
package com.android.email.activity.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.huawei.cust.HwCustUtils;
import com.huawei.email.utils.DemoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * OmacpReceiver receives the broadcasts which contain the email account data of
 * OMACP and then saves it to the database of Email.
 */
public class OmacpReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "OmacpReceiver";

    /**
     * Replaced with a new SetupDataFragment for every entry, so each entry starts from its own
     * fresh Account object; nothing else in this class reads it.
     */
    private SetupDataFragment mSetupData;

    /**
     * Saves the email accounts carried by the broadcast.
     *
     * @param context the context information can be used when saving settings.
     * @param intent the Intent which contains email account settings.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            LogUtils.i(LOG_TAG, "onReceive->action is " + LogUtils.getActionFromIntent(intent));
            // The recovery branch needs a non-null context, a preset-database device and that
            // exact action string. A recovery broadcast that needs no restore returns here without
            // touching the "email" extra.
            if (context != null && DemoUtil.isPresetDBDevice()
                && "com.huawei.retail.assistant.RECOVERY_STATUS_CHANGED".equals(intent.getAction())) {
                LogUtils.i(LOG_TAG, "onReceive->get restore broadcast");
                if (DemoUtil.needRestore(context)) {
                    LogUtils.i(LOG_TAG, "onReceive->get restore broadcast and kill self");
                    Process.killProcess(Process.myPid());
                } else {
                    LogUtils.i(LOG_TAG, "onReceive->get restore broadcast but no need restore");
                    return;
                }
            }
        }
        // Stays null for a null intent or a missing "email" bundle, and both cases are reported as
        // invalid data. An empty but present bundle instead yields an empty list, and nothing is
        // saved.
        List<EmailData> list = null;
        if (intent != null) {
            list = createEmailDataList(intent.getBundleExtra("email"));
        }
        if (list == null) {
            LogUtils.e(LOG_TAG, "Received invalid email setting data.");
            return;
        }
        LogUtils.w(LOG_TAG, "Start saveing email settings...");
        EmailData emailData;
        int size = list.size();
        // Every failure inside the loop uses continue, so one bad entry is skipped without
        // stopping the entries after it.
        for (int i = 0; i < size; i++) {
            emailData = list.get(i);
            if (emailData == null) {
                LogUtils.e(LOG_TAG, "The " + i + " email setting data is null or invalid.");
            } else {
                // Use a placeholder address when the email address is missing.
                if (TextUtils.isEmpty(emailData.emailName)) {
                    // The placeholder keeps the existing-account lookup and setEmailAddress from
                    // receiving an empty address.
                    emailData.emailName = "username@domain";
                }

                mSetupData = new SetupDataFragment();
                mSetupData.setFlowMode(0);
                Account mAccount = mSetupData.getAccount();

                // A customization object is created per entry. When isConvertable is true, the
                // account found by address replaces the fresh one, its host settings are written
                // straight back with update, and its display name is set to the raw accountName.
                HwCustOmacpReceiver mCust = (HwCustOmacpReceiver) HwCustUtils.createObj(
                        HwCustOmacpReceiver.class, new Object[] {});
                // Check whether there is an existing account with the same email address.
                Account existAccount = mCust.getExistingAccountCustom(context, emailData.emailName);
                if (mCust.isConvertable()) {
                    LogUtils.d(LOG_TAG, "Convert Email account!");
                    mAccount = existAccount;
                }

                // This is reached with null when conversion is enabled but no account with this
                // address exists.
                if (mAccount == null) {
                    LogUtils.e(LOG_TAG, "mAccount is null!");
                    continue;
                }
                // RuntimeException also covers NumberFormatException from Integer.parseInt. For
                // example, inPort "abc" skips the whole entry, and nothing for it is committed.
                try {
                    // for POP3 protocol
                    if (emailData.inServerType == null) {
                        LogUtils.e(LOG_TAG, "Protocol type is null.");
                        continue;
                    } else if (emailData.inServerType.equals("pop3")) {
                        // Null user names and passwords become empty strings before setLogin is
                        // called.
                        if (emailData.inUserName == null) {
                            emailData.inUserName = "";
                        }
                        if (emailData.inPasswd == null) {
                            emailData.inPasswd = "";
                        }

                        // build receiver auth host
                        HostAuth recvAuth = mAccount.getOrCreateHostAuthRecv(context);

                        recvAuth.setLogin(emailData.inUserName, emailData.inPasswd);
                        // An empty or null inPort falls back to 110, the standard POP3 port. The
                        // security flags come from the customization object for "pop3", the given
                        // security type and a default of 0.
                        recvAuth.setConnection("pop3", emailData.inServerAddr, TextUtils
                                .isEmpty(emailData.inPort) ? 110 : Integer
                                .parseInt(emailData.inPort), mCust.getAuthFlag("pop3",
                                emailData.inSecType, 0));
                        // Only a converted existing account gets its receive host row updated
                        // directly here.
                        if (mCust.isConvertable()) {
                            recvAuth.update(context, recvAuth.toContentValues());
                        }
                    } else if (emailData.inServerType.equals("imap")) {
                        // for IMAP protocol
                        if (emailData.inUserName == null) {
                            emailData.inUserName = "";
                        }
                        if (emailData.inPasswd == null) {
                            emailData.inPasswd = "";
                        }
                        // build receiver auth host
                        HostAuth recvAuth = mAccount.getOrCreateHostAuthRecv(context);
                        recvAuth.setLogin(emailData.inUserName, emailData.inPasswd);
                        // Same steps as POP3, with the standard IMAP port 143 as the default when
                        // inPort is empty.
                        recvAuth.setConnection("imap", emailData.inServerAddr, TextUtils
                                .isEmpty(emailData.inPort) ? 143 : Integer
                                .parseInt(emailData.inPort), mCust.getAuthFlag("imap",
                                emailData.inSecType, 0));

                        // build delete policy
                        mAccount.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);

                        if (mCust.isConvertable()) {
                            recvAuth.update(context, recvAuth.toContentValues());
                        }
                    } else {
                        // The type comparison is exact and case-sensitive, so values such as
                        // "POP3" or "IMAP4" end up here and the entry is skipped.
                        LogUtils.e(LOG_TAG, "Invalid protocol type.");
                        continue;
                    }

                    // for SMTP
                    if (emailData.outUserName == null) {
                        emailData.outUserName = "";
                    }
                    if (emailData.outPasswd == null) {
                        emailData.outPasswd = "";
                    }
                    // build sender auth host
                    HostAuth sendAuth = mAccount.getOrCreateHostAuthSend(context);
                    sendAuth.setLogin(emailData.outUserName, emailData.outPasswd);
                    // SMTP settings are built for both incoming protocols, with the standard SMTP
                    // port 25 as the default when outPort is empty.
                    sendAuth.setConnection("smtp", emailData.outServerAddr, TextUtils
                            .isEmpty(emailData.outPort) ? 25 : Integer
                            .parseInt(emailData.outPort), mCust.getAuthFlag("smtp",
                            emailData.outSecType, 0));

                    if (mCust.isConvertable()) {
                        sendAuth.update(context, sendAuth.toContentValues());
                    }
                } catch (RuntimeException e) {
                    LogUtils.e(LOG_TAG, "Save settings failed.");
                    continue;
                }

                // build account values
                mAccount.setSyncInterval(30);
                // getAccountName makes the name unique among stored accounts. When converting, the
                // next line overwrites it with the raw accountName, which may be null.
                mAccount.setDisplayName(getAccountName(context, emailData.accountName));

                if (mCust.isConvertable()) {
                    mAccount.setDisplayName(emailData.accountName);
                }

                // notify on new mail, without vibration
                mAccount.setFlags(Account.FLAGS_NOTIFY_NEW_MAIL);
                mAccount.setDefaultAccount(false);
                // The sender name is copied from the current default account, or is null when
                // there is none.
                mAccount.setSenderName(getOwnerName(context));
                // Committing to the database runs first, then AccountManager registration, then
                // the service start, so the account is stored before it is registered.
                mAccount.setEmailAddress(emailData.emailName);
                // add account to database
                AccountSettingsUtils.commitSettings(context, mAccount);
                // Create the account in the AccountManager
                EmailServiceUtils.setupAccountManagerAccount(context, mAccount, true, false, false, null);
                // Starts the services if necessary
                com.android.email.Email.setServicesEnabledAsync(context);
            }
        }
        LogUtils.w(LOG_TAG, "Complete saveing email settings.");
    }

    /**
     * Returns the sender name of the default account. It returns null when getDefaultAccountId
     * gives -1 or the account row cannot be restored.
     */
    private String getOwnerName(Context context) {
        long id = Account.getDefaultAccountId(context);
        Account account = null;
        String name = null;
        if (id != -1) {
            account = Account.restoreAccountWithId(context, id);
            if (null != account) {
                name = account.getSenderName();
            }
        }
        return name;
    }

    /**
     * Returns a display name based on the given one that no existing account uses,
     * adding a numeric suffix when needed.
     */
    private String getAccountName(Context context, String baseAccountName) {
        // A null base name becomes "account" before any suffixing.
        if (baseAccountName == null) {
            baseAccountName = "account";
        }
        // Only the displayName column of every stored account is read.
        String[] projection = new String[] {"displayName"};
        Cursor c = context.getContentResolver().query(Account.CONTENT_URI,
                projection, null, null, null);
        int oldAccountCount = 0;
        int suffixNumber = 0;
        // With no cursor or no accounts, the base name is returned unchanged, and the cursor is
        // closed if it exists.
        if (c == null || c.getCount() <= 0) {
            if (c != null) {
                c.close();
            }
            return baseAccountName;
        } else {
            oldAccountCount = c.getCount();
            String newAccountName = baseAccountName;
            // Each candidate name is checked against all rows from the first row. The loop ends
            // only when a candidate matches no row, and the cursor is closed on that path. For
            // example, with base "Work" and stored names "Work" and "Work_01", the candidates are
            // Work, Work_01, then Work_02, which is returned.
            while (true) {
                boolean haveSameName = false;
                c.moveToFirst();
                for (int i = 0; i < oldAccountCount; i++) {
                    String oldAccountName = c.getString(0);
                    // find samename account
                    if (oldAccountName != null && oldAccountName.equals(newAccountName)) {
                        haveSameName = true;
                        break;
                    } else {
                        c.moveToNext();
                    }
                }
                if (!haveSameName) {
                    c.close();
                    return newAccountName; // return the new name
                }
                suffixNumber++;
                // The suffixes 1 to 9 are zero-padded to two digits, and later ones are not:
                // Work_09 is followed by Work_10.
                if (suffixNumber <= 9) {
                    newAccountName = baseAccountName + "_0" + suffixNumber;
                } else {
                    newAccountName = baseAccountName + "_" + suffixNumber;
                }
            }
        }
    }

    /**
     * create an list of EmailData objects which hold data array of
     * account settings got from the input Bundle object.
     */
    private List<EmailData> createEmailDataList(Bundle bundle) {
        // A null bundle returns null, which onReceive treats as invalid data.
        if (bundle == null) {
            return null;
        }

        List<EmailData> list = new ArrayList<EmailData>();
        // A missing "accountSize" reads as 0 and gives an empty list, not null.
        int size = bundle.getInt("accountSize");
        EmailData emailData;
        Bundle account;
        for (int i = 0; i < size; i++) {
            emailData = new EmailData();
            // For each account...
            account = bundle.getBundle(String.valueOf(i));
            if (account != null) {
                // general email data
                emailData.uid = account.getInt("uid");
                emailData.accountName = account.getString("accountName");
                emailData.emailName = account.getString("emailName");
                emailData.autoCheckInterval = account.getInt("autoCheckInterval");
                emailData.defaultAccount = account.getBoolean("defaultAccount");
                emailData.notifyNewMail = account.getBoolean("notifyNewMail");
                emailData.ringtoneUri = account.getString("ringtoneUri");
                emailData.vibrate = account.getBoolean("vibrate");

                // incoming server data
                emailData.inUserName = account.getString("inUserName");
                emailData.inPasswd = account.getString("inPasswd");
                emailData.inServerType = account.getString("inServerType");
                emailData.inServerAddr = account.getString("inServerAddr");
                emailData.inPort = account.getString("inPort");
                emailData.inSecType = account.getString("inSecType");
                emailData.inDelPolicy = account.getString("inDelPolicy");

                // outgoing data, for smtp
                emailData.outUserName = account.getString("outUserName");
                emailData.outPasswd = account.getString("outPasswd");
                emailData.outServerAddr = account.getString("outServerAddr");
                emailData.outPort = account.getString("outPort");
                emailData.outSecType = account.getString("outSecType");
                emailData.outReqSignIn = account.getBoolean("outReqSignIn");
                list.add(emailData);
                // The debug line logs status fields but leaves out names, addresses, user names
                // and passwords.
                LogUtils.d(LOG_TAG, "emailData : "
                        + "uid = " + emailData.uid
                        + "autoCheckInterval = " + emailData.autoCheckInterval
                        + "defaultAccount = " + emailData.defaultAccount
                        + "notifyNewMail = " + emailData.notifyNewMail
                        + "ringtoneUri = " + emailData.ringtoneUri
                        + "vibrate = " + emailData.vibrate
                        + "inSecType = " + emailData.inSecType
                        + "inDelPolicy = " + emailData.inDelPolicy
                        + "outSecType = " + emailData.outSecType
                        + "outReqSignIn = " + emailData.outReqSignIn
                        );
            }
        }
        return list;
    }

    /**
     * Holds the settings of one account taken from the OMACP bundle.
     */
    private static class EmailData {
        private int uid;
        private String accountName; // the account name
        private String emailName;
        private int autoCheckInterval;
        private boolean defaultAccount;
        private boolean notifyNewMail;
        private String ringtoneUri;
        private boolean vibrate;

        // incoming data
        private String inUserName;
        private String inPasswd;
        private String inServerType;
        private String inServerAddr;
        /**
         * Kept as text: empty or null means the protocol's default port, and anything else must
         * parse as an int.
         */
        private String inPort;
        /**
         * Passed as-is to the customization object to get the authentication flags.
         */
        private String inSecType;
        private String inDelPolicy;

        // outgoing data
        private String outUserName;
        private String outPasswd;
        private String outServerAddr;
        private String outPort;
        private String outSecType;
        private boolean outReqSignIn;
    }
}
