package com.android.email.mail.store;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.mail.Store;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import jakarta.mail.Session;

import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPSSLStore;
import org.eclipse.angus.mail.imap.IMAPStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The store of an IMAP server: Jakarta Mail's IMAP store, logged in with the account's settings. */
public class ImapStore extends Store {

    /** The server's capabilities (space separated), as the last login of a connection read them. */
    String mCapabilityResponse;
    /** The connections of the IMAP engine not in use, kept open for the next command. */
    private final java.util.LinkedList<ImapConnection> mConnectionPool = new java.util.LinkedList<ImapConnection>();

    /** The prefix of the account's folder names on the server (its HostAuth domain), or null. */
    protected String mPathPrefix;

    public ImapStore(Context context, Account account) {
        super(context, account);
        mPathPrefix = TextUtils.isEmpty(mHostAuth.mDomain) ? null : mHostAuth.mDomain;
    }

    /** The store of a store uri's server (the mail engine's form, Account.getStoreUri). */
    protected ImapStore(Context context, String uri) {
        this(context, accountForUri(context, uri));
    }

    /** The engine's factory of a store by its uri (res/xml/stores.xml); the callbacks are not used. */
    public static Store newInstance(String uri, Context context, PersistentDataCallbacks callbacks)
            throws MessagingException {
        return new ImapStore(context, uri);
    }

    /** The store of the account's server (the WPS body loader's form). */
    public static ImapStore newInstance(Account account, Context context) {
        return new ImapStore(context, account);
    }

    /**
     * Saves the mailbox as the account's folder of that server path (its name the path's last
     * part, after the path prefix when the path carries it) and answers its folder.
     */
    public ImapFolder openAddMailbox(Context context, long accountId, String folderPath, char delimiter,
            boolean folderPrefix, Mailbox mailbox) {
        String path = folderPath;
        if (folderPrefix && mPathPrefix != null && path.startsWith(mPathPrefix)) {
            path = path.substring(mPathPrefix.length());
        }
        mailbox.mAccountKey = accountId;
        mailbox.mServerId = folderPath;
        mailbox.mHierarchicalName = path;
        mailbox.mDelimiter = delimiter;
        mailbox.mDisplayName = path.substring(path.lastIndexOf(delimiter) + 1);
        if (mailbox.isSaved()) {
            mailbox.update(context, mailbox.toContentValues());
        } else {
            mailbox.save(context);
        }
        return new ImapFolder(this, folderPath);
    }

    /** Whether the server announced the capability at the last login. */
    public boolean checkStoreCapability(String capability) {
        return isCapabilitySupported(capability);
    }

    /** Logs the engine's connections kept open. */
    public void dumpPooledConnections() {
        synchronized (mConnectionPool) {
            for (ImapConnection connection : mConnectionPool) {
                android.util.Log.d("ImapStore", "pooled: " + connection.dumpStatus());
            }
        }
    }

    /** Closes the engine's connections kept open. */
    public void closePooledConnections() {
        synchronized (mConnectionPool) {
            for (ImapConnection connection : mConnectionPool) {
                connection.close();
            }
            mConnectionPool.clear();
        }
    }

    /** The messages' uids as an IMAP sequence set: uid,uid,... */
    static String joinMessageUids(com.android.emailcommon.mail.Message[] messages) {
        StringBuilder sb = new StringBuilder();
        for (com.android.emailcommon.mail.Message message : messages) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(message.getUid());
        }
        return sb.toString();
    }

    private static final java.nio.charset.Charset MODIFIED_UTF_7 =
            new com.rallefen.jutf7.CharsetProvider().charsetForName("X-RFC-3501");

    /** A folder's name as the server knows it: under the path prefix, in IMAP's modified UTF-7. */
    static String encodeFolderName(String name, String prefix) {
        if (prefix != null && !name.equalsIgnoreCase("INBOX")) {
            name = prefix + name;
        }
        java.nio.ByteBuffer bytes = MODIFIED_UTF_7.encode(name);
        return new String(bytes.array(), 0, bytes.limit(), java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** A folder's name as the server lists it, decoded from modified UTF-7 and without the path prefix. */
    static String decodeFolderName(String name, String prefix) {
        String decoded = MODIFIED_UTF_7.decode(java.nio.ByteBuffer.wrap(
                name.getBytes(java.nio.charset.StandardCharsets.US_ASCII))).toString();
        if (prefix != null && decoded.startsWith(prefix)) {
            decoded = decoded.substring(prefix.length());
        }
        return decoded;
    }

    @Override
    protected jakarta.mail.Store newProtocolStore() {
        Session session = newSession(mHostAuth, "imap");
        return (mHostAuth.mFlags & HostAuth.FLAG_SSL) != 0
                ? new IMAPSSLStore(session, null) : new IMAPStore(session, null);
    }

    @Override
    public Folder getFolder(String name) throws MessagingException {
        return new ImapFolder(this, name);
    }

    /**
     * Lists the server's folders and adds a mailbox for each one the account lacks; the type
     * comes from the folder's name (INBOX) or its special-use attribute.
     */
    @Override
    public Folder[] updateFolders() throws MessagingException {
        List<Folder> folders = new ArrayList<Folder>();
        try {
            for (jakarta.mail.Folder remote : getConnectedStore().getDefaultFolder().list("*")) {
                String serverId = remote.getFullName();
                folders.add(new ImapFolder(this, serverId));
                if ((remote.getType() & jakarta.mail.Folder.HOLDS_MESSAGES) == 0
                        || mAccount.mId < 0 || hasMailbox(serverId)) {
                    continue;
                }
                Mailbox mailbox = new Mailbox();
                mailbox.mAccountKey = mAccount.mId;
                mailbox.mServerId = serverId;
                mailbox.mDisplayName = remote.getName();
                mailbox.mHierarchicalName = serverId;
                mailbox.mDelimiter = remote.getSeparator();
                mailbox.mType = getMailboxType(remote);
                mailbox.save(mContext);
            }
        } catch (jakarta.mail.MessagingException e) {
            throw toMessagingException(e);
        }
        return folders.toArray(new Folder[0]);
    }

    private boolean hasMailbox(String serverId) {
        return EmailContent.count(mContext, Mailbox.CONTENT_URI,
                Mailbox.ACCOUNT_KEY + "=? AND " + Mailbox.SERVER_ID + "=?",
                new String[] {Long.toString(mAccount.mId), serverId}) > 0;
    }

    private static int getMailboxType(jakarta.mail.Folder remote)
            throws jakarta.mail.MessagingException {
        if ("INBOX".equalsIgnoreCase(remote.getFullName())) {
            return Mailbox.TYPE_INBOX;
        }
        String[] attributes = remote instanceof IMAPFolder
                ? ((IMAPFolder) remote).getAttributes() : new String[0];
        for (String attribute : attributes) {
            switch (attribute.toLowerCase(Locale.US)) {
                case "\\drafts": return Mailbox.TYPE_DRAFTS;
                case "\\sent": return Mailbox.TYPE_SENT;
                case "\\trash": return Mailbox.TYPE_TRASH;
                case "\\junk": return Mailbox.TYPE_JUNK;
                default: break;
            }
        }
        return Mailbox.TYPE_MAIL;
    }

    /** The CAPABILITY of the server, comma separated. */
    @Override
    public String getCapabilities() throws MessagingException {
        try {
            IMAPFolder inbox = (IMAPFolder) getConnectedStore().getFolder("INBOX");
            Object capabilities = inbox.doCommand(
                    protocol -> TextUtils.join(",", protocol.getCapabilities().keySet()));
            return (String) capabilities;
        } catch (jakarta.mail.MessagingException e) {
            throw toMessagingException(e);
        }
    }

    /** Whether the server announced the capability, as the last login read it. */
    boolean isCapabilitySupported(String capability) {
        return mCapabilityResponse != null && (" " + mCapabilityResponse.toUpperCase(Locale.US) + " ")
                .contains(" " + capability.toUpperCase(Locale.US) + " ");
    }

    /**
     * A logged-in connection of its own to the server: a pooled one that still answers NOOP, else
     * a new one. Hand it back with {@link #poolConnection}.
     */
    ImapConnection getConnection() throws MessagingException {
        ImapConnection connection;
        while (true) {
            synchronized (mConnectionPool) {
                connection = mConnectionPool.poll();
            }
            if (connection == null) {
                break;
            }
            try {
                connection.executeSimpleCommand("NOOP");
                connection.destroyResponses();
                return connection;
            } catch (java.io.IOException | MessagingException e) {
                connection.close();
            }
        }
        connection = new ImapConnection(this, mHostAuth);
        try {
            connection.open();
        } catch (java.io.IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
        return connection;
    }

    /** Keeps a connection that is done with its command for the next one. */
    void poolConnection(ImapConnection connection) {
        if (connection != null) {
            connection.destroyResponses();
            synchronized (mConnectionPool) {
                mConnectionPool.add(connection);
            }
        }
    }

    @Override
    public synchronized void closeConnections() {
        super.closeConnections();
        closePooledConnections();
    }
}
