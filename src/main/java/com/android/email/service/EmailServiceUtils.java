package com.android.email.service;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.email.EmailApplication;
import com.android.email.NotificationController;
import com.android.email.NotificationControllerCreatorHolder;
import com.android.email.R;
import com.android.email.mail.Store;
import com.android.email.provider.EmailProvider;
import com.android.email.sync.ColdStartSync;
import com.android.email.utils.LogUtils;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.exchange.eas.EasSyncBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's mail services (res/xml/services.xml: POP3, IMAP, Exchange): what each protocol
 * offers, the proxies that reach them, their AccountManager accounts, and the sync of a mailbox.
 */
public class EmailServiceUtils {

    /** The service of an account of no known protocol (the WPS build's NullClient binds it): it serves nothing. */
    public static class NullService extends Service {
        @Override
        public android.os.IBinder onBind(Intent intent) {
            return null;
        }
    }

    private static final String TAG = "EmailServiceUtils";
    /** Asks the notification controller to show the new mail (as MailIntentWorker hands it on). */
    static final String ACTION_UPDATE_NOTIFICATION =
            "com.android.mail.action.update_notification";

    private static List<EmailServiceInfo> sServiceList;

    /** One mail service, as services.xml describes it. */
    public static class EmailServiceInfo {
        public String protocol;
        public String name;
        public String accountType;
        public Class<? extends Service> klass;
        public String intentAction;
        public int port;
        public int portSsl;
        public boolean defaultSsl;
        public boolean usesSmtp;
        public boolean offerLocalDeletes;
        public boolean offerPrefix;
        /** Whether a folder's list may ask the server for more messages (its loadMoreUri). */
        public boolean offerLoadMore;
        /** Whether the service offers client certificates, moving mail between folders, a sync lookback. */
        public boolean offerCerts;
        public boolean offerMoveTo;
        public boolean offerLookback;
        /** Whether the setup may find the account's servers by autodiscover (the WPS server screen reads it; no service of this build sets it). */
        public boolean usesAutodiscover;
        /** Whether the service may download attachments in the background (services.xml's offerAttachmentPreload). */
        public boolean offerAttachmentPreload;
        /** Whether the service offers only some of the security choices; none here does. */
        public boolean limitSecurityOptions;
        public boolean syncContacts;
        public boolean syncCalendar;
        /** Whether the service syncs tasks (the Huawei settings ask): none of this program's services does. */
        public boolean syncTask;
        /** Whether the service searches the server (the Amazon setup asks): none of this program's does, its search is local. */
        public boolean supportsSearch;
        public CharSequence[] syncIntervalStrings;
        public CharSequence[] syncIntervals;
        public int defaultSyncInterval;
        /** The label and the hint of the server field on the setup's advanced settings. */
        public CharSequence serverLabel;
        public CharSequence serverHintText;
        /**
         * The names of the account setup metric counters of this service, which the Amazon build's
         * metrics helper counts under; the program's services.xml names none.
         */
        public String automaticSetupSuccessCounter;
        public String automaticSetupFailedCounter;
        public String advancedSetupSuccessKnownProviderCounter;
        public String advancedSetupSuccessUnknownProviderCounter;
        public String advancedSetupFailedKnownProviderCounter;
        public String advancedSetupFailedUnknownProviderCounter;

        @Override
        public String toString() {
            return "Protocol: " + protocol + ", " + (klass != null ? "Local" : "Remote")
                    + ", Account Type: " + accountType;
        }
    }

    /** The services of services.xml, read once. */
    public static synchronized List<EmailServiceInfo> getServiceInfoList(Context context) {
        if (sServiceList != null) {
            return sServiceList;
        }
        List<EmailServiceInfo> list = new ArrayList<EmailServiceInfo>();
        Resources res = context.getResources();
        try (XmlResourceParser xml = res.getXml(R.xml.services)) {
            int type;
            while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG || !"emailservice".equals(xml.getName())) {
                    continue;
                }
                TypedArray ta = res.obtainAttributes(xml, R.styleable.EmailServiceInfo);
                EmailServiceInfo info = new EmailServiceInfo();
                info.protocol = ta.getString(R.styleable.EmailServiceInfo_protocol);
                info.name = ta.getString(R.styleable.EmailServiceInfo_name);
                info.accountType = ta.getString(R.styleable.EmailServiceInfo_accountType);
                info.intentAction = ta.getString(R.styleable.EmailServiceInfo_intent);
                info.port = ta.getInteger(R.styleable.EmailServiceInfo_port, 0);
                info.portSsl = ta.getInteger(R.styleable.EmailServiceInfo_portSsl, 0);
                info.defaultSsl = ta.getBoolean(R.styleable.EmailServiceInfo_defaultSsl, false);
                info.usesSmtp = ta.getBoolean(R.styleable.EmailServiceInfo_usesSmtp, false);
                info.offerLocalDeletes =
                        ta.getBoolean(R.styleable.EmailServiceInfo_offerLocalDeletes, false);
                info.offerPrefix = ta.getBoolean(R.styleable.EmailServiceInfo_offerPrefix, false);
                info.offerLoadMore =
                        ta.getBoolean(R.styleable.EmailServiceInfo_offerLoadMore, false);
                info.offerCerts = ta.getBoolean(R.styleable.EmailServiceInfo_offerCerts, false);
                info.offerMoveTo = ta.getBoolean(R.styleable.EmailServiceInfo_offerMoveTo, false);
                info.offerLookback = ta.getBoolean(R.styleable.EmailServiceInfo_offerLookback, false);
                info.offerAttachmentPreload =
                        ta.getBoolean(R.styleable.EmailServiceInfo_offerAttachmentPreload, false);
                info.syncContacts = ta.getBoolean(R.styleable.EmailServiceInfo_syncContacts, false);
                info.syncCalendar = ta.getBoolean(R.styleable.EmailServiceInfo_syncCalendar, false);
                info.syncIntervalStrings =
                        ta.getTextArray(R.styleable.EmailServiceInfo_syncIntervalStrings);
                info.syncIntervals = ta.getTextArray(R.styleable.EmailServiceInfo_syncIntervals);
                info.defaultSyncInterval =
                        ta.getInteger(R.styleable.EmailServiceInfo_defaultSyncInterval, 15);
                info.serverLabel = ta.getText(R.styleable.EmailServiceInfo_serverLabel);
                info.serverHintText = ta.getText(R.styleable.EmailServiceInfo_serverHintText);
                String className = ta.getString(R.styleable.EmailServiceInfo_serviceClass);
                if (className != null) {
                    info.klass = Class.forName(className).asSubclass(Service.class);
                }
                ta.recycle();
                list.add(info);
            }
        } catch (XmlPullParserException | IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to read the services", e);
        }
        sServiceList = list;
        return list;
    }

    /** The service of the protocol, or null. */
    public static EmailServiceInfo getServiceInfo(Context context, String protocol) {
        for (EmailServiceInfo info : getServiceInfoList(context)) {
            if (info.protocol.equals(protocol)) {
                return info;
            }
        }
        return null;
    }

    /** The service of the account's receiving protocol, or null. */
    public static EmailServiceInfo getServiceInfo(Context context, long accountId) {
        Account account = Account.restoreAccountWithId(context, accountId);
        return account == null ? null : getServiceInfo(context, account.getProtocol(context));
    }

    public static EmailServiceInfo getServiceInfoForAccount(Context context, long accountId) {
        return getServiceInfo(context, accountId);
    }

    /** The proxy of the protocol's service: this process's for POP3 and IMAP. */
    public static EmailServiceProxy getServiceForProtocol(String protocol) {
        Context context = EmailApplication.getApplication();
        EmailServiceInfo info = getServiceInfo(context, protocol);
        if (info != null && info.klass != null) {
            EmailServiceStub stub = new EmailServiceStub();
            stub.init(context);
            return new EmailServiceProxy(context, stub);
        }
        return new EmailServiceProxy(context, info == null ? null : info.intentAction, null);
    }

    public static EmailServiceProxy getServiceForAccount(Context context, long accountId) {
        Account account = Account.restoreAccountWithId(context, accountId);
        return getServiceForProtocol(account == null ? null : account.getProtocol(context));
    }

    /**
     * The account's service, for a caller that also hands in the services' progress callback
     * (the Samsung build's; ServiceController gathers those reports).
     */
    public static EmailServiceProxy getServiceForAccount(Context context,
            IEmailServiceCallback callback, long accountId) {
        return getServiceForAccount(context, accountId);
    }

    /** The intent that starts the account's service by its action, or null without one. */
    public static Intent getRemoteIntentForAccount(Context context, long accountId) {
        EmailServiceInfo info = getServiceInfoForAccount(context, accountId);
        if (info == null || info.intentAction == null) {
            return null;
        }
        return new Intent(info.intentAction).setPackage(context.getPackageName());
    }

    /** Whether the account signs in with an OAuth token (kept with its login) for a password. */
    public static boolean usesAccountManagerAuthentication(Context context, Account account) {
        HostAuth hostAuth = account.getOrCreateHostAuthRecv(context);
        return (hostAuth.mFlags & HostAuth.FLAG_OAUTH) != 0;
    }

    /** A meeting response can carry the user's comment from Exchange protocol 14.0 on. */
    public static boolean isRespondWithCommentsSupported(Account account) {
        return protocolVersion(account) >= 14.0;
    }

    /**
     * Whether the client sends the organizer the response mail itself: Exchange servers before
     * protocol 16.0 send none when they take a meeting response.
     */
    public static boolean shouldSendStatusUpdateEmail(Account account) {
        return protocolVersion(account) < 16.0;
    }

    private static double protocolVersion(Account account) {
        try {
            return account.mProtocolVersion == null ? 0 : Double.parseDouble(account.mProtocolVersion);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Starts the protocol's service. */
    public static void startService(Context context, String protocol) {
        EmailServiceInfo info = getServiceInfo(context, protocol);
        if (info != null && info.klass != null) {
            context.startService(new Intent(context, info.klass));
        }
    }

    /** Starts the Exchange service: the service whose action this program's services.xml names for "eas". */
    public static void startExchangeService(Context context) {
        EmailServiceInfo info = getServiceInfo(context, "eas");
        if (info != null && info.intentAction != null) {
            context.startService(new Intent(info.intentAction).setPackage(context.getPackageName()));
        }
    }

    /** Hands the command intent (its action and extras) to the service it names. */
    public static void sendCommand(Context context, Intent intent) {
        context.startService(intent);
    }

    /** Stops the protocol's service: its class, or the service its action names in this program. */
    public static void killService(Context context, String protocol) {
        EmailServiceInfo info = getServiceInfo(context, protocol);
        if (info != null && info.klass != null) {
            context.stopService(new Intent(context, info.klass));
        } else if (info != null && info.intentAction != null) {
            context.stopService(new Intent(info.intentAction).setPackage(context.getPackageName()));
        }
    }

    /** Starts the services that run out of this program's code (Exchange), where installed. */
    public static void startRemoteServices(Context context) {
        for (EmailServiceInfo info : getServiceInfoList(context)) {
            if (info.klass == null && info.intentAction != null) {
                Intent intent = new Intent(info.intentAction).setPackage(context.getPackageName());
                if (!context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
                    context.startService(intent);
                }
            }
        }
    }

    /** Turns the protocol logging of the services on (flags not 0) or off. */
    public static void setServicesLogging(Context context, int flags) {
        Store.setDebug(flags != 0);
    }

    public static void setServicesDebugFlags(Context context, int flags) {
        setServicesLogging(context, flags);
    }

    /**
     * Adds the account to the AccountManager, under its service's account type, with the sync of
     * mail, calendar and contacts as asked.
     */
    public static AccountManagerFuture<Bundle> addAccountToManager(Context context,
            Account account, boolean email, boolean calendar, boolean contacts,
            AccountManagerCallback<Bundle> callback) {
        HostAuth hostAuth = account.getOrCreateHostAuthRecv(context);
        EmailServiceInfo info = getServiceInfo(context, hostAuth.mProtocol);
        if (info == null) {
            return null;
        }
        Bundle options = new Bundle();
        options.putString(PopImapAuthenticatorService.OPTIONS_USERNAME, account.mEmailAddress);
        options.putString(PopImapAuthenticatorService.OPTIONS_PASSWORD, hostAuth.mPassword);
        options.putBoolean(PopImapAuthenticatorService.OPTIONS_EMAIL_SYNC_ENABLED, email);
        options.putBoolean(PopImapAuthenticatorService.OPTIONS_CALENDAR_SYNC_ENABLED, calendar);
        options.putBoolean(PopImapAuthenticatorService.OPTIONS_CONTACTS_SYNC_ENABLED, contacts);
        options.putString("account_id", Long.toString(account.mId));
        options.putString("account_display_name", account.mDisplayName);
        return AccountManager.get(context).addAccount(info.accountType, null, null, options, null,
                callback, null);
    }

    public static AccountManagerFuture<Bundle> setupAccountManagerAccount(Context context,
            Account account, boolean email, boolean calendar, boolean contacts,
            AccountManagerCallback<Bundle> callback) {
        return addAccountToManager(context, account, email, calendar, contacts, callback);
    }

    /** Tells the account list's observers that an account came in. */
    public static void onAccountAdded(Context context) {
        context.getContentResolver().notifyChange(Account.NOTIFIER_URI, null);
    }

    /**
     * Syncs one mailbox: the outbox is sent, another mailbox is synced with its server folder.
     * A failure is counted in the sync result (a refused login as an auth failure), and the
     * mailbox keeps the result for its folder: 0 done, 1 connection error, 2 refused login.
     */
    public static void syncMailbox(Context context, long mailboxId, Bundle extras,
            SyncResult syncResult, boolean manual, int deltaMessageCount) {
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
        Account account = mailbox == null ? null
                : Account.restoreAccountWithId(context, mailbox.mAccountKey);
        if (account == null) {
            return;
        }
        int lastSyncResult = 0;
        int newMessages = 0;
        try {
            if (mailbox.mType == Mailbox.TYPE_OUTBOX) {
                getServiceForAccount(context, account.mId).sendMail(account.mId);
            } else if (HostAuth.SCHEME_IMAP.equals(account.getProtocol(context))) {
                newMessages = ImapService.synchronizeMailboxSynchronous(context, account, mailbox,
                        deltaMessageCount != 0, manual);
            } else if (HostAuth.SCHEME_POP3.equals(account.getProtocol(context))) {
                newMessages = Pop3Service.synchronizeMailboxSynchronous(context, account, mailbox,
                        deltaMessageCount);
            } else if (HostAuth.SCHEME_EAS.equals(account.getProtocol(context))) {
                newMessages = EasSyncBase.syncMailbox(context, account, mailbox);
            }
        } catch (AuthenticationFailedException e) {
            syncResult.stats.numAuthExceptions++;
            lastSyncResult = 2;
            LogUtils.error(TAG, "Sync of mailbox #%d refused: %s", mailboxId, e.getMessage());
        } catch (MessagingException | RemoteException e) {
            syncResult.stats.numIoExceptions++;
            lastSyncResult = 1;
            LogUtils.error(TAG, "Sync of mailbox #%d failed: %s", mailboxId, e.getMessage());
        }
        ContentValues values = new ContentValues();
        values.put(Mailbox.UI_LAST_SYNC_RESULT, lastSyncResult);
        // The sync the provider marked (a refresh or a load more) is over.
        values.put(Mailbox.UI_SYNC_STATUS, 0);
        mailbox.update(context, values);
        EmailProvider.notifyMailboxChanged(context, mailbox);
        // A cold-start sync of this mailbox learns how it ended: a failed one is asked again.
        ColdStartSync.Companion.getInstance().onRefreshCompleted(mailboxId, lastSyncResult);
        NotificationController notifications =
                NotificationControllerCreatorHolder.getNotificationController(context);
        if (newMessages > 0 && mailbox.mType == Mailbox.TYPE_INBOX && notifications != null) {
            notifications.updateNotification(context, new Intent(ACTION_UPDATE_NOTIFICATION)
                    .putExtra("accountId", account.mId).putExtra("mailboxId", mailboxId));
        }
    }
}
