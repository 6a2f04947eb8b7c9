package com.android.email.mail;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.mail.store.ImapStore;
import com.android.email.mail.store.Pop3Store;
import com.android.email.mail.store.ServiceStore;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.CertificateValidationException;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import jakarta.mail.Session;

import java.util.HashMap;
import java.util.Properties;

import javax.net.ssl.SSLException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The mail store of an account's receiving server (IMAP or POP3): its folders, and the check of
 * its settings. The protocol work is done by Jakarta Mail, on the host, port, security and login
 * of the account's HostAuth.
 */
public abstract class Store {

    public static final String VALIDATE_RESULT_CODE = "validate_result_code";
    public static final String VALIDATE_ERROR_MESSAGE = "validate_error_message";

    private static volatile boolean sDebug;

    protected final Context mContext;
    protected final Account mAccount;
    protected final HostAuth mHostAuth;

    private jakarta.mail.Store mStore;

    protected Store(Context context, Account account) {
        mContext = context;
        mAccount = account;
        mHostAuth = account.getOrCreateHostAuthRecv(context);
    }

    /** The store of the account's receiving protocol. */
    public static Store getInstance(Account account, Context context) throws MessagingException {
        String protocol = account.getOrCreateHostAuthRecv(context).mProtocol;
        if (HostAuth.SCHEME_IMAP.equals(protocol)) {
            return new ImapStore(context, account);
        } else if (HostAuth.SCHEME_POP3.equals(protocol)) {
            return new Pop3Store(context, account);
        } else if (HostAuth.SCHEME_EAS.equals(protocol)) {
            return new ServiceStore(context, account);
        }
        throw new MessagingException("No store for protocol " + protocol);
    }

    /** The store's keeper of data that lasts between its sessions; the engine's callers hand none. */
    public interface PersistentDataCallbacks {
    }

    /** The stores made from store uris, by uri (Account.getStoreUri). */
    private static final HashMap<String, Store> sStores = new HashMap<String, Store>();

    /**
     * The store of a store uri (the mail engine's form): one per uri, made by the static
     * newInstance(uri, context, callbacks) of the class that res/xml/stores.xml names for its scheme.
     */
    public static Store getInstance(String uri, Context context, PersistentDataCallbacks callbacks)
            throws MessagingException {
        synchronized (sStores) {
            Store store = sStores.get(uri);
            if (store == null) {
                StoreInfo info = StoreInfo.getStoreInfo(uri, context);
                if (info == null) {
                    throw new MessagingException("No store for " + uri);
                }
                try {
                    store = (Store) Class.forName(info.mClassName)
                            .getMethod("newInstance", String.class, Context.class, PersistentDataCallbacks.class)
                            .invoke(null, uri, context, callbacks);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    if (e.getCause() instanceof MessagingException) {
                        throw (MessagingException) e.getCause();
                    }
                    throw new MessagingException("Can't make the store of " + info.mScheme, e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new MessagingException("Can't make the store of " + info.mScheme, e);
                }
                sStores.put(uri, store);
            }
            return store;
        }
    }

    /** Forgets the store of the uri (its account's server settings changed or it went), closing its connections. */
    public static void removeInstance(String uri) {
        Store store;
        synchronized (sStores) {
            store = sStores.remove(uri);
        }
        if (store != null) {
            store.closeConnections();
        }
    }

    /** A store of res/xml/stores.xml: its scheme, class and how many messages a mailbox shows at first. */
    public static class StoreInfo {
        public String mScheme;
        public String mClassName;
        public int mVisibleLimitDefault;

        /** The store of the uri's scheme (the part before "+" or ":"), or null when no store has it. */
        public static StoreInfo getStoreInfo(String uri, Context context) {
            String scheme = uri.split("[+:]", 2)[0];
            try (XmlResourceParser xml = context.getResources().getXml(R.xml.stores)) {
                int type;
                while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG && "store".equals(xml.getName())
                            && scheme.equals(xml.getAttributeValue(null, "scheme"))) {
                        StoreInfo info = new StoreInfo();
                        info.mScheme = scheme;
                        info.mClassName = xml.getAttributeValue(null, "class");
                        info.mVisibleLimitDefault = xml.getAttributeIntValue(null, "visibleLimitDefault", 0);
                        return info;
                    }
                }
            } catch (XmlPullParserException | java.io.IOException e) {
                // An unreadable list has no store for the scheme.
            }
            return null;
        }
    }

    /**
     * The account whose receiving server the store uri names; when no account has it (a uri not
     * saved yet), one held in memory with that server.
     */
    protected static Account accountForUri(Context context, String uri) {
        for (Account account : Account.restoreAccounts(context)) {
            if (uri.equals(account.getStoreUri(context))) {
                return account;
            }
        }
        Account account = new Account();
        account.setStoreUri(context, uri);
        return account;
    }

    /** Drops what the store keeps of its account here (its account is going): its connections. */
    public void delete() {
        closeConnections();
    }

    /** Whether a sent message is to be copied into the Sent folder by this program (the server keeps no copy). */
    public boolean requireCopyMessageToSentFolder() {
        return true;
    }

    /** The folder of that server name, on a connection of its own when it is to idle. */
    public Folder getFolder(String name, boolean isIdleConn) throws MessagingException {
        return getFolder(name);
    }

    /** All the server's folders, as {@link #updateFolders} lists them. */
    public Folder[] getAllFolders() throws MessagingException {
        return updateFolders();
    }

    /** A folder was renamed on the server: a store that keeps its folders keeps it under the new name. */
    public void renameFolder(String oldName, String newName) {
    }

    /** A folder is gone from the server: a store that keeps its folders forgets it. */
    public void removeFolder(String name) {
    }

    public Account getAccount() {
        return mAccount;
    }

    /** The context the store works in. */
    public Context getContext() {
        return mContext;
    }

    /** The folder of that server name (a mailbox's serverId). */
    public abstract Folder getFolder(String name) throws MessagingException;

    /** The server's folders, saved as the account's mailboxes. */
    public abstract Folder[] updateFolders() throws MessagingException;

    /** A new Jakarta Mail store of the protocol, for the server of mHostAuth. */
    protected abstract jakarta.mail.Store newProtocolStore();

    /** The connected Jakarta Mail store, logged in on first use. */
    public synchronized jakarta.mail.Store getConnectedStore() throws MessagingException {
        try {
            if (mStore == null) {
                mStore = newProtocolStore();
            }
            if (!mStore.isConnected()) {
                mStore.connect(mHostAuth.mAddress, mHostAuth.mPort, mHostAuth.mLogin,
                        mHostAuth.mPassword);
            }
            return mStore;
        } catch (jakarta.mail.MessagingException e) {
            throw toMessagingException(e);
        }
    }

    /** Logs in and out; throws when the server can't be reached or refuses the login. */
    protected void checkConnection() throws MessagingException {
        getConnectedStore();
        closeConnections();
    }

    /**
     * Checks the settings against the server. The bundle's validate_result_code is -1 when they
     * work, else the MessagingException type of the failure (validate_error_message says why).
     */
    public Bundle checkSettings() throws MessagingException {
        Bundle bundle = new Bundle();
        int result = MessagingException.NO_ERROR;
        try {
            checkConnection();
        } catch (MessagingException e) {
            result = e.getExceptionType();
            bundle.putString(VALIDATE_ERROR_MESSAGE, e.getMessage());
        }
        bundle.putInt(VALIDATE_RESULT_CODE, result);
        return bundle;
    }

    /**
     * The account's out-of-office settings on the server (the Pantech settings page's bundle: oofState, times,
     * messages), or null where the store keeps none: none of this program's stores does (its Exchange part sends no
     * Settings command).
     */
    public Bundle getOutOfOfficeSettings(long accountId) throws MessagingException {
        return null;
    }

    /** Sets the account's out-of-office settings on the server; null where the store keeps none, as here. */
    public Bundle setOutOfOfficeSettings(long accountId, Bundle settings) throws MessagingException {
        return null;
    }

    /** The capabilities the server announces, comma separated, or null. */
    public String getCapabilities() throws MessagingException {
        return null;
    }

    /** Drops the connections kept open. */
    public synchronized void closeConnections() {
        if (mStore != null) {
            try {
                mStore.close();
            } catch (jakarta.mail.MessagingException e) {
                // Closing a broken connection fails too, and leaves nothing open.
            }
        }
    }

    /** Turns the logging of the protocol talk of new connections on or off. */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /** A Jakarta Mail session for the server of the HostAuth, with its security flags. */
    public static Session newSession(HostAuth hostAuth, String protocol) {
        String name = (hostAuth.mFlags & HostAuth.FLAG_SSL) != 0 ? protocol + "s" : protocol;
        String prefix = "mail." + name + ".";
        Properties props = new Properties();
        props.setProperty(prefix + "host", hostAuth.mAddress == null ? "" : hostAuth.mAddress);
        props.setProperty(prefix + "port", String.valueOf(hostAuth.mPort));
        props.setProperty(prefix + "connectiontimeout", "30000");
        props.setProperty(prefix + "timeout", "60000");
        // A fetched body leaves the message unread, as the user has not opened it.
        props.setProperty(prefix + "peek", "true");
        if ((hostAuth.mFlags & HostAuth.FLAG_TLS) != 0) {
            props.setProperty(prefix + "starttls.enable", "true");
            props.setProperty(prefix + "starttls.required", "true");
        }
        if ((hostAuth.mFlags & HostAuth.FLAG_TRUST_ALL) != 0) {
            props.setProperty(prefix + "ssl.trust", "*");
            props.setProperty(prefix + "ssl.checkserveridentity", "false");
        }
        if (hostAuth.mLogin != null) {
            props.setProperty(prefix + "auth", "true");
        }
        Session session = Session.getInstance(props);
        session.setDebug(sDebug);
        return session;
    }

    /** This program's exception for a failure of Jakarta Mail, typed by its cause. */
    public static MessagingException toMessagingException(jakarta.mail.MessagingException e) {
        if (e instanceof jakarta.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage(), e);
        }
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof SSLException) {
                return new CertificateValidationException(cause.getMessage(), e);
            }
            if (cause instanceof java.io.IOException) {
                return new MessagingException(MessagingException.IOERROR, cause.toString(), e);
            }
        }
        return new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION, e.getMessage(), e);
    }

    /**
     * The store's own way of syncing a server search into a mailbox, or null: the program's stores
     * have none, so the engine's generic one does it.
     */
    public StoreSynchronizer getMessageSynchronizer() {
        return null;
    }
}
