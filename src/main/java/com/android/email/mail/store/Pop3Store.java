package com.android.email.mail.store;

import android.content.Context;

import com.android.email.mail.Store;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import jakarta.mail.Session;

import org.eclipse.angus.mail.pop3.POP3Folder;
import org.eclipse.angus.mail.pop3.POP3SSLStore;
import org.eclipse.angus.mail.pop3.POP3Store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The store of a POP3 server: one folder, INBOX, through Jakarta Mail's POP3 store. */
public class Pop3Store extends Store {

    public Pop3Store(Context context, Account account) {
        super(context, account);
    }

    /** The store of the account's server (the WPS body loader's form). */
    public static Pop3Store newInstance(Account account, Context context) {
        return new Pop3Store(context, account);
    }

    @Override
    protected jakarta.mail.Store newProtocolStore() {
        Session session = newSession(mHostAuth, "pop3");
        return (mHostAuth.mFlags & HostAuth.FLAG_SSL) != 0
                ? new POP3SSLStore(session, null) : new POP3Store(session, null);
    }

    @Override
    public Folder getFolder(String name) {
        return new Pop3Folder(name);
    }

    /** POP3 has INBOX only, which the account's inbox mailbox stands for. */
    @Override
    public Folder[] updateFolders() {
        return new Folder[] {getFolder("INBOX")};
    }

    /** A message of the POP3 inbox, known by its UIDL. */
    public static class Pop3Message extends MimeMessage {

        Pop3Message(String uid, Folder folder) {
            mUid = uid;
            mFolder = folder;
            mInhibitLocalMessageId = true;
        }

        /** A message read from a stream (MessageUtils.loadMessageFromUri), known by the given uid. */
        public Pop3Message(String uid) {
            this(uid, null);
        }

        @Override
        public void parse(InputStream in) throws IOException, MessagingException {
            super.parse(in);
        }

        void parse(byte[] raw) throws IOException, MessagingException {
            parse(new ByteArrayInputStream(raw));
            mSize = raw.length;
        }

        /** Whether the whole message was loaded (fetch records its size), not only its top lines. */
        public boolean isComplete() {
            return mSize > 0;
        }
    }

    /** The POP3 inbox. */
    public class Pop3Folder extends Folder {

        private final String mName;
        private POP3Folder mFolder;
        private HashMap<String, jakarta.mail.Message> mUidToMessage;

        Pop3Folder(String name) {
            mName = name;
        }

        @Override
        public void open(OpenMode mode) throws MessagingException {
            try {
                if (isOpen()) {
                    return;
                }
                mFolder = (POP3Folder) getConnectedStore().getFolder("INBOX");
                mFolder.open(jakarta.mail.Folder.READ_WRITE);
                mUidToMessage = null;
            } catch (jakarta.mail.MessagingException e) {
                throw toMessagingException(e);
            }
        }

        @Override
        public void close(boolean expunge) {
            if (isOpen()) {
                try {
                    mFolder.close(expunge);
                } catch (jakarta.mail.MessagingException e) {
                    // The connection is gone with the failure; nothing stays open.
                }
            }
            closeConnections();
        }

        @Override
        public boolean isOpen() {
            return mFolder != null && mFolder.isOpen();
        }

        /** Whether the inbox is open on a live connection (a POP3 inbox is open while connected). */
        public boolean isConnectionOk() {
            return isOpen();
        }

        /** Whether a message of these uids came in after the inbox's messages were listed. */
        public boolean isNeedReopen(String[] uids) {
            if (mUidToMessage == null) {
                return false;
            }
            for (String uid : uids) {
                if (!mUidToMessage.containsKey(uid)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public com.android.email.mail.Store getStore() {
            return Pop3Store.this;
        }

        @Override
        public OpenMode getMode() {
            return OpenMode.READ_WRITE;
        }

        @Override
        public boolean canCreate(FolderType type) {
            return false;
        }

        @Override
        public boolean create(FolderType type) {
            return false;
        }

        @Override
        public boolean exists() {
            return "INBOX".equalsIgnoreCase(mName);
        }

        @Override
        public int getMessageCount() {
            try {
                return mFolder.getMessageCount();
            } catch (jakarta.mail.MessagingException e) {
                return -1;
            }
        }

        @Override
        public int getUnreadMessageCount() {
            return -1;
        }

        @Override
        public Message createMessage(String uid) {
            return new Pop3Message(uid, this);
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            Message[] messages = getMessages(new String[] {uid}, null);
            return messages.length == 0 ? null : messages[0];
        }

        private HashMap<String, jakarta.mail.Message> getUidMap() throws MessagingException {
            if (mUidToMessage == null) {
                try {
                    jakarta.mail.Message[] all = mFolder.getMessages();
                    jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
                    fp.add(jakarta.mail.UIDFolder.FetchProfileItem.UID);
                    mFolder.fetch(all, fp);
                    mUidToMessage = new HashMap<String, jakarta.mail.Message>();
                    for (jakarta.mail.Message message : all) {
                        mUidToMessage.put(mFolder.getUID(message), message);
                    }
                } catch (jakarta.mail.MessagingException e) {
                    throw toMessagingException(e);
                }
            }
            return mUidToMessage;
        }

        @Override
        public Message[] getMessages(int start, int end, MessageRetrievalListener listener)
                throws MessagingException {
            getUidMap();
            List<Message> messages = new ArrayList<Message>();
            try {
                for (jakarta.mail.Message remote : mFolder.getMessages(start, end)) {
                    Message message = new Pop3Message(mFolder.getUID(remote), this);
                    messages.add(message);
                    if (listener != null) {
                        listener.messageRetrieved(message);
                    }
                }
            } catch (jakarta.mail.MessagingException e) {
                throw toMessagingException(e);
            }
            return messages.toArray(new Message[0]);
        }

        @Override
        public Message[] getMessages(String[] uids, MessageRetrievalListener listener)
                throws MessagingException {
            HashMap<String, jakarta.mail.Message> map = getUidMap();
            List<Message> messages = new ArrayList<Message>();
            for (String uid : uids) {
                if (map.containsKey(uid)) {
                    Message message = new Pop3Message(uid, this);
                    messages.add(message);
                    if (listener != null) {
                        listener.messageRetrieved(message);
                    }
                }
            }
            return messages.toArray(new Message[0]);
        }

        /** Loads each whole message (POP3 gives no parts); the listener hears each one. */
        @Override
        public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
                throws MessagingException {
            HashMap<String, jakarta.mail.Message> map = getUidMap();
            try {
                for (Message message : messages) {
                    jakarta.mail.Message remote = map.get(message.getUid());
                    if (remote == null || !(message instanceof Pop3Message)) {
                        continue;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    remote.writeTo(out);
                    ((Pop3Message) message).parse(out.toByteArray());
                    if (listener != null) {
                        listener.messageRetrieved(message);
                    }
                }
            } catch (jakarta.mail.MessagingException e) {
                throw toMessagingException(e);
            } catch (IOException e) {
                throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
            }
        }

        /**
         * Loads the message's header and the first lines of its body (POP3 TOP); the mailbox is
         * the one the message goes to.
         */
        public void fetchHeader(Pop3Message message, Mailbox mailbox, int lines)
                throws IOException, MessagingException {
            jakarta.mail.Message remote = getUidMap().get(message.getUid());
            if (!(remote instanceof org.eclipse.angus.mail.pop3.POP3Message)) {
                return;
            }
            try (InputStream top = ((org.eclipse.angus.mail.pop3.POP3Message) remote).top(lines)) {
                message.parse(top);
            } catch (jakarta.mail.MessagingException e) {
                throw toMessagingException(e);
            }
        }

        /** Only DELETED is kept by a POP3 server: the message goes when the folder closes. */
        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value)
                throws MessagingException {
            boolean delete = false;
            for (Flag flag : flags) {
                delete |= flag == Flag.DELETED;
            }
            if (!delete) {
                return;
            }
            HashMap<String, jakarta.mail.Message> map = getUidMap();
            try {
                for (Message message : messages) {
                    jakarta.mail.Message remote = map.get(message.getUid());
                    if (remote != null) {
                        remote.setFlag(jakarta.mail.Flags.Flag.DELETED, value);
                    }
                }
            } catch (jakarta.mail.MessagingException e) {
                throw toMessagingException(e);
            }
        }

        @Override
        public void appendMessages(Message[] messages) {
        }

        @Override
        public void copyMessages(Message[] msgs, Folder folder) {
        }

        @Override
        public Message[] expunge() {
            return new Message[0];
        }

        /** A POP3 server has one folder, which can't be deleted. */
        @Override
        public boolean delete(boolean recurse) {
            return false;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public Flag[] getPermanentFlags() {
            return new Flag[] {Flag.DELETED};
        }
    }
}
