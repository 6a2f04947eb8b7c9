package com.android.email.mail.store;

import com.android.email.mail.Store;
import com.android.email.mail.store.imap.ImapList;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapString;
import com.android.emailcommon.internet.MimeBodyPart;
import com.android.emailcommon.internet.MimeHeader;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;

import jakarta.mail.Header;
import jakarta.mail.UIDFolder;

import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/** A folder of an IMAP server, worked through Jakarta Mail's IMAP folder. */
public class ImapFolder extends Folder {

    protected final ImapStore mStore;
    protected final String mName;
    private IMAPFolder mFolder;
    protected OpenMode mMode;
    /** Whether the engine's open found the folder, and its message count then. */
    protected boolean mExists;
    protected int mMessageCount = -1;
    /** The engine's own connection of this folder (the IDLE folder's), null until it takes one. */
    protected ImapConnection mConnection;

    public ImapFolder(ImapStore store, String name) {
        mStore = store;
        mName = name;
    }

    /** A message of an IMAP folder, known by its UID. */
    public static class ImapMessage extends MimeMessage {

        ImapMessage(String uid, Folder folder) {
            mUid = uid;
            mFolder = folder;
            mInhibitLocalMessageId = true;
        }

        /** Sets or clears a flag the server reported, on this message only. */
        public void setFlagInternal(Flag flag, boolean set) throws MessagingException {
            setFlag(flag, set);
        }

        /** Replaces the headers and body by those of the RFC 822 text. */
        void parse(byte[] raw) throws IOException, MessagingException {
            parse(new ByteArrayInputStream(raw));
            mSize = raw.length;
        }

        /** Reads the message's headers and body from the RFC 822 text. */
        @Override
        public void parse(java.io.InputStream in) throws IOException, MessagingException {
            super.parse(in);
        }

        private final java.util.HashMap<String, String> mTags = new java.util.HashMap<String, String>();

        /** A tag the server keeps on the message (a Sync&Connect annotation), by its name. */
        public void setTag(String name, String value) {
            mTags.put(name, value);
        }

        @Override
        public java.util.HashMap<String, String> getTagsMap() {
            return mTags;
        }

        /** Replaces the headers by the server's. */
        void setHeaders(Enumeration<Header> headers) {
            mHeader.clear();
            while (headers.hasMoreElements()) {
                Header header = headers.nextElement();
                mHeader.addHeader(header.getName(), header.getValue());
            }
        }
    }

    private IMAPFolder getRemoteFolder() throws MessagingException {
        if (mFolder == null) {
            try {
                mFolder = (IMAPFolder) mStore.getConnectedStore().getFolder(mName);
            } catch (jakarta.mail.MessagingException e) {
                throw Store.toMessagingException(e);
            }
        }
        return mFolder;
    }

    private IMAPFolder getOpenFolder() throws MessagingException {
        if (mFolder == null || !mFolder.isOpen()) {
            throw new MessagingException("Folder " + mName + " is not open.");
        }
        return mFolder;
    }

    @Override
    public void open(OpenMode mode) throws MessagingException {
        try {
            if (mFolder != null && mFolder.isOpen()) {
                if (mMode == mode) {
                    return;
                }
                close(false);
            }
            getRemoteFolder().open(mode == OpenMode.READ_WRITE
                    ? jakarta.mail.Folder.READ_WRITE : jakarta.mail.Folder.READ_ONLY);
            mMode = mode;
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    /** Closes the folder; an engine connection goes back to the store's pool. */
    @Override
    public void close(boolean expunge) {
        if (mFolder != null && mFolder.isOpen()) {
            try {
                mFolder.close(expunge);
            } catch (jakarta.mail.MessagingException e) {
                // The connection is gone with the failure; nothing stays open.
            }
        }
        mMode = null;
        ImapConnection connection = mConnection;
        mConnection = null;
        if (connection != null) {
            mStore.poolConnection(connection);
        }
    }

    /** Cancels the download running through this folder: its connection is closed under it. */
    public void cancelDownload(int reason) {
        setCancelled(true);
        ImapConnection engineConnection = mConnection;
        close(false, true);
        if (engineConnection != null) {
            engineConnection.close();
        }
    }

    /** Closes the folder's engine connection instead of pooling it (the WPS body loader's form). */
    @Override
    public void closeConnection() {
        ImapConnection engineConnection = mConnection;
        close(false, true);
        if (engineConnection != null) {
            engineConnection.close();
        }
    }

    @Override
    public com.android.email.mail.Store getStore() {
        return mStore;
    }

    /** Open through Jakarta Mail, or for the engine (it holds its connection). */
    @Override
    public boolean isOpen() {
        return mConnection != null || (mFolder != null && mFolder.isOpen());
    }

    @Override
    public OpenMode getMode() {
        return mMode;
    }

    @Override
    public boolean canCreate(FolderType type) {
        return true;
    }

    @Override
    public boolean create(FolderType type) throws MessagingException {
        try {
            return getRemoteFolder().create(type == FolderType.HOLDS_FOLDERS
                    ? jakarta.mail.Folder.HOLDS_FOLDERS : jakarta.mail.Folder.HOLDS_MESSAGES);
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    @Override
    public boolean exists() throws MessagingException {
        try {
            return getRemoteFolder().exists();
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    @Override
    public int getMessageCount() {
        if (mConnection != null) {
            return mMessageCount;
        }
        try {
            return getRemoteFolder().getMessageCount();
        } catch (MessagingException | jakarta.mail.MessagingException e) {
            return -1;
        }
    }

    @Override
    public int getUnreadMessageCount() throws MessagingException {
        try {
            return getRemoteFolder().getUnreadMessageCount();
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    @Override
    public Message getMessage(String uid) throws MessagingException {
        Message[] messages = getMessages(new String[] {uid}, null);
        return messages.length == 0 ? null : messages[0];
    }

    @Override
    public Message createMessage(String uid) {
        return new ImapMessage(uid, this);
    }

    /** Our messages for the server's, by their UIDs; the listener hears each one. */
    private Message[] toMessages(jakarta.mail.Message[] remote, MessageRetrievalListener listener)
            throws jakarta.mail.MessagingException {
        IMAPFolder folder = mFolder;
        jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        folder.fetch(nonNull(remote), fp);
        List<Message> messages = new ArrayList<Message>();
        for (jakarta.mail.Message message : remote) {
            if (message == null) {
                continue;
            }
            ImapMessage ours = new ImapMessage(Long.toString(folder.getUID(message)), this);
            messages.add(ours);
            if (listener != null) {
                listener.messageRetrieved(ours);
            }
        }
        return messages.toArray(new Message[0]);
    }

    @Override
    public Message[] getMessages(int start, int end, MessageRetrievalListener listener)
            throws MessagingException {
        try {
            return toMessages(getOpenFolder().getMessages(start, end), listener);
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    @Override
    public Message[] getMessages(String[] uids, MessageRetrievalListener listener)
            throws MessagingException {
        try {
            return toMessages(getOpenFolder().getMessagesByUID(toUids(uids)), listener);
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    /** The messages still on the server (those of UIDs that are gone are null). */
    private static jakarta.mail.Message[] nonNull(jakarta.mail.Message[] messages) {
        List<jakarta.mail.Message> found = new ArrayList<jakarta.mail.Message>();
        for (jakarta.mail.Message message : messages) {
            if (message != null) {
                found.add(message);
            }
        }
        return found.toArray(new jakarta.mail.Message[0]);
    }

    private static long[] toUids(String[] uids) {
        long[] result = new long[uids.length];
        for (int i = 0; i < uids.length; i++) {
            result[i] = Long.parseLong(uids[i]);
        }
        return result;
    }

    private jakarta.mail.Message[] toRemote(Message[] messages) throws MessagingException {
        String[] uids = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            uids[i] = messages[i].getUid();
        }
        try {
            return getOpenFolder().getMessagesByUID(toUids(uids));
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    /**
     * Loads what the profile asks of each message: flags; envelope (headers, size, date); the
     * whole body (BODY, BODY_SANE, STRUCTURE); or the body of a given part, which its store data
     * names.
     */
    @Override
    public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
            throws MessagingException {
        if (messages == null || messages.length == 0) {
            return;
        }
        jakarta.mail.Message[] remote = toRemote(messages);
        try {
            jakarta.mail.FetchProfile remoteFp = new jakarta.mail.FetchProfile();
            remoteFp.add(UIDFolder.FetchProfileItem.UID);
            remoteFp.add(jakarta.mail.FetchProfile.Item.FLAGS);
            remoteFp.add(jakarta.mail.FetchProfile.Item.ENVELOPE);
            Part part = fp.getFirstPart();
            boolean body = part != null || fp.contains(FetchProfile.Item.BODY)
                    || fp.contains(FetchProfile.Item.BODY_SANE)
                    || fp.contains(FetchProfile.Item.STRUCTURE);
            if (!body && fp.contains(FetchProfile.Item.ENVELOPE)) {
                remoteFp.add(IMAPFolder.FetchProfileItem.HEADERS);
                remoteFp.add(jakarta.mail.FetchProfile.Item.SIZE);
            }
            mFolder.fetch(nonNull(remote), remoteFp);
            for (int i = 0; i < messages.length && i < remote.length; i++) {
                jakarta.mail.Message from = remote[i];
                Message to = messages[i];
                if (from == null) {
                    continue;
                }
                if (fp.contains(FetchProfile.Item.FLAGS)) {
                    copyFlags(from.getFlags(), to);
                }
                to.setInternalDate(from.getReceivedDate());
                if (!(to instanceof ImapMessage)) {
                    continue;
                }
                ImapMessage message = (ImapMessage) to;
                if (body) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    from.writeTo(out);
                    if (part == null) {
                        message.parse(out.toByteArray());
                        markStoreData(message, "");
                    } else {
                        ImapMessage whole = new ImapMessage(message.getUid(), this);
                        whole.parse(out.toByteArray());
                        markStoreData(whole, "");
                        Part source = findPart(whole,
                                part.getHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA));
                        if (source != null) {
                            part.setBody(source.getBody());
                        }
                    }
                } else if (fp.contains(FetchProfile.Item.ENVELOPE)) {
                    message.setHeaders(from.getAllHeaders());
                    message.setSize(from.getSize());
                }
                if (listener != null) {
                    listener.messageRetrieved(message);
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    /** Gives each leaf part its IMAP section ("1", "1.2", ...) as its store data. */
    private static void markStoreData(Part part, String section) throws MessagingException {
        Body body = part.getBody();
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                String child = section.isEmpty() ? Integer.toString(i + 1) : section + "." + (i + 1);
                markStoreData(multipart.getBodyPart(i), child);
            }
        } else {
            part.setHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA,
                    section.isEmpty() ? "TEXT" : section);
        }
    }

    private static Part findPart(Part part, String[] storeData) throws MessagingException {
        if (storeData == null) {
            return null;
        }
        Body body = part.getBody();
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                Part found = findPart(multipart.getBodyPart(i), storeData);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        String[] data = part.getHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA);
        return data != null && data[0].equals(storeData[0]) ? part : null;
    }

    private static void copyFlags(jakarta.mail.Flags flags, Message to) throws MessagingException {
        to.setFlag(Flag.SEEN, flags.contains(jakarta.mail.Flags.Flag.SEEN));
        to.setFlag(Flag.FLAGGED, flags.contains(jakarta.mail.Flags.Flag.FLAGGED));
        to.setFlag(Flag.ANSWERED, flags.contains(jakarta.mail.Flags.Flag.ANSWERED));
        to.setFlag(Flag.DELETED, flags.contains(jakarta.mail.Flags.Flag.DELETED));
        to.setFlag(Flag.DRAFT, flags.contains(jakarta.mail.Flags.Flag.DRAFT));
    }

    private static jakarta.mail.Flags toRemoteFlags(Flag[] flags) {
        jakarta.mail.Flags remote = new jakarta.mail.Flags();
        for (Flag flag : flags) {
            switch (flag) {
                case SEEN: remote.add(jakarta.mail.Flags.Flag.SEEN); break;
                case FLAGGED: remote.add(jakarta.mail.Flags.Flag.FLAGGED); break;
                case ANSWERED: remote.add(jakarta.mail.Flags.Flag.ANSWERED); break;
                case DELETED: remote.add(jakarta.mail.Flags.Flag.DELETED); break;
                case DRAFT: remote.add(jakarta.mail.Flags.Flag.DRAFT); break;
                default: break;
            }
        }
        return remote;
    }

    @Override
    public void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException {
        try {
            getOpenFolder().setFlags(toRemote(messages), toRemoteFlags(flags), value);
            for (Message message : messages) {
                message.setFlags(flags, value);
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    /** Copies the messages; each one takes the UID it has in the folder, where the server tells. */
    @Override
    public void copyMessages(Message[] msgs, Folder folder) throws MessagingException {
        try {
            IMAPFolder target = ((ImapFolder) folder).getRemoteFolder();
            if (!((IMAPStore) mStore.getConnectedStore()).hasCapability("UIDPLUS")) {
                getOpenFolder().copyMessages(toRemote(msgs), target);
                return;
            }
            AppendUID[] uids = getOpenFolder().copyUIDMessages(toRemote(msgs), target);
            for (int i = 0; uids != null && i < uids.length; i++) {
                if (uids[i] != null) {
                    msgs[i].setUid(Long.toString(uids[i].uid));
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    /** Uploads the messages; each one takes the UID the server gives it, where it tells. */
    @Override
    public void appendMessages(Message[] messages) throws MessagingException {
        try {
            jakarta.mail.Message[] remote = new jakarta.mail.Message[messages.length];
            for (int i = 0; i < messages.length; i++) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                messages[i].writeTo(out);
                remote[i] = new jakarta.mail.internet.MimeMessage(null,
                        new ByteArrayInputStream(out.toByteArray()));
            }
            AppendUID[] uids = getRemoteFolder().appendUIDMessages(remote);
            for (int i = 0; uids != null && i < uids.length; i++) {
                if (uids[i] != null) {
                    messages[i].setUid(Long.toString(uids[i].uid));
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    @Override
    public Message[] expunge() throws MessagingException {
        try {
            getOpenFolder().expunge();
            return new Message[0];
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    @Override
    public boolean delete(boolean recurse) throws MessagingException {
        try {
            close(false);
            return getRemoteFolder().delete(recurse);
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    /** Renames the folder on the server; false when the server did not. */
    @Override
    public boolean rename(String newName) throws MessagingException {
        try {
            close(false);
            return getRemoteFolder().renameTo(mStore.getConnectedStore().getFolder(newName));
        } catch (jakarta.mail.MessagingException e) {
            throw Store.toMessagingException(e);
        }
    }

    @Override
    public Flag[] getPermanentFlags() throws MessagingException {
        return new Flag[] {Flag.DELETED, Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED};
    }

    /**
     * Opens the folder for the mail engine: SELECT (EXAMINE when read-only) on a connection of its
     * own, which the engine's commands of this folder then use; the callbacks are not used.
     */
    public void open(OpenMode mode, Store.PersistentDataCallbacks callbacks) throws MessagingException {
        if (mConnection == null) {
            mConnection = mStore.getConnection();
        }
        try {
            mMode = mode;
            int messageCount = -1;
            for (ImapResponse response : mConnection.executeSimpleCommand(String.format(java.util.Locale.US,
                    "%s \"%s\"", mode == OpenMode.READ_WRITE ? "SELECT" : "EXAMINE",
                    ImapStore.encodeFolderName(mName, mStore.mPathPrefix)))) {
                if (response.isExist()) {
                    messageCount = response.getStringOrEmpty(0).getNumberOrZero();
                } else if (response.isOk()) {
                    parseOkResponse(response);
                } else if (response.isVanished()) {
                    parseVanishedResponse(response.getStringOrEmpty(2).getString());
                } else if (response.isFetch()) {
                    parseFetchResponse(response.getListOrEmpty(2));
                }
            }
            mMessageCount = messageCount;
            mExists = true;
        } catch (IOException ioe) {
            mExists = false;
            throw ioExceptionHandler(mConnection, ioe);
        } catch (MessagingException e) {
            mExists = false;
            close(false);
            throw e;
        } finally {
            destroyResponses();
        }
    }

    /** A status of the open: the server's READ-ONLY or READ-WRITE says how the folder is open. */
    void parseOkResponse(ImapResponse response) throws MessagingException {
        ImapString code = response.getResponseCodeOrEmpty();
        if (code.is("READ-ONLY")) {
            mMode = OpenMode.READ_ONLY;
        } else if (code.is("READ-WRITE")) {
            mMode = OpenMode.READ_WRITE;
        }
    }

    /** Uids gone from the folder, as a quick resync (QRESYNC) reports them; this folder keeps none. */
    void parseVanishedResponse(String vanishedUids) {
    }

    /** A message's data the open reported (a quick resync's changed flags); this folder keeps none. */
    void parseFetchResponse(ImapList fetchList) throws MessagingException {
    }

    /** Throws unless the folder is open for the engine (it has its connection). */
    protected void checkOpen() throws MessagingException {
        if (mConnection == null) {
            throw new MessagingException("Folder " + mName + " is not open.");
        }
    }

    /**
     * Closes the folder; its engine connection goes back to the store's pool, or is dropped when
     * it failed.
     */
    public void close(boolean expunge, boolean connectionFailed) {
        if (connectionFailed) {
            mConnection = null;
        }
        close(expunge);
    }

    /** The uids of the messages since the date (UID SEARCH SINCE), with the further keys given. */
    @Override
    public java.util.ArrayList<String> getMessageUidListByInterval(String sinceDate, String searchKeys)
            throws MessagingException {
        return new ArrayList<String>(java.util.Arrays.asList(searchForUids(
                "SINCE " + sinceDate + (searchKeys == null ? "" : " " + searchKeys))));
    }

    /** The uids of the messages that match the IMAP search keys (UID SEARCH on the engine's connection). */
    protected String[] searchForUids(String searchKeys) throws MessagingException {
        checkOpen();
        try {
            List<String> uids = new ArrayList<String>();
            for (ImapResponse response : mConnection.executeSimpleCommand("UID SEARCH " + searchKeys)) {
                if (response.isDataResponse(0, "SEARCH")) {
                    for (int i = 1; i < response.size(); i++) {
                        ImapString uid = response.getStringOrEmpty(i);
                        if (uid.isString() && !uid.isEmpty()) {
                            uids.add(uid.getString());
                        }
                    }
                }
            }
            return uids.toArray(new String[0]);
        } catch (ImapException e) {
            return new String[0];
        } catch (IOException ioe) {
            throw ioExceptionHandler(mConnection, ioe);
        } finally {
            destroyResponses();
        }
    }

    /** Messages of the uids, made here with nothing loaded yet; the listener hears each one. */
    protected Message[] getMessagesInternal(String[] uids, MessageRetrievalListener listener) {
        Message[] messages = new Message[uids.length];
        for (int i = 0; i < uids.length; i++) {
            messages[i] = new ImapMessage(uids[i], this);
            if (listener != null) {
                listener.messageRetrieved(messages[i]);
            }
        }
        return messages;
    }

    /**
     * Builds the part's structure from the server's BODYSTRUCTURE: a multipart's body parts, a
     * leaf's content type, id, transfer encoding, disposition and size, and its IMAP section
     * (TEXT for the whole body, else 1, 1.2, ...) as its store data, to fetch it later.
     */
    protected void parseBodyStructure(ImapList bs, Part part, String id) throws MessagingException {
        if (bs.getElementOrNone(0).isList()) {
            MimeMultipart multipart = new MimeMultipart();
            for (int i = 0; i < bs.size(); i++) {
                if (!bs.getElementOrNone(i).isList()) {
                    multipart.setSubType(bs.getStringOrEmpty(i).getString().toLowerCase(java.util.Locale.US));
                    break;
                }
                MimeBodyPart bodyPart = new MimeBodyPart();
                parseBodyStructure(bs.getListOrEmpty(i), bodyPart,
                        "TEXT".equals(id) ? Integer.toString(i + 1) : id + "." + (i + 1));
                multipart.addBodyPart(bodyPart);
            }
            part.setBody(multipart);
            return;
        }
        String type = bs.getStringOrEmpty(0).getString().toLowerCase(java.util.Locale.US);
        String subType = bs.getStringOrEmpty(1).getString().toLowerCase(java.util.Locale.US);
        StringBuilder contentType = new StringBuilder(type).append('/').append(subType);
        appendParameters(contentType, bs.getListOrEmpty(2));
        part.setHeader(MimeHeader.HEADER_CONTENT_TYPE, contentType.toString());
        String contentId = bs.getStringOrEmpty(3).getString();
        if (!contentId.isEmpty()) {
            part.setHeader(MimeHeader.HEADER_CONTENT_ID, contentId);
        }
        String encoding = bs.getStringOrEmpty(5).getString();
        if (!encoding.isEmpty()) {
            part.setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, encoding);
        }
        int size = bs.getStringOrEmpty(6).getNumberOrZero();
        // The extension data begins after a text part's line count, and after a message's
        // envelope, body and line count; the disposition follows its MD5.
        int dispositionIndex = "text".equals(type) ? 9 : "message/rfc822".equals(type + "/" + subType) ? 11 : 8;
        ImapList disposition = bs.getListOrEmpty(dispositionIndex);
        if (!disposition.isEmpty()) {
            StringBuilder value = new StringBuilder(
                    disposition.getStringOrEmpty(0).getString().toLowerCase(java.util.Locale.US));
            appendParameters(value, disposition.getListOrEmpty(1));
            value.append(";\n size=").append(size);
            part.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, value.toString());
        }
        if (part instanceof MimeBodyPart) {
            ((MimeBodyPart) part).setSize(size);
        } else if (part instanceof MimeMessage) {
            ((MimeMessage) part).setSize(size);
        }
        part.setHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA, id);
    }

    private static void appendParameters(StringBuilder value, ImapList parameters) {
        for (int i = 0; i + 1 < parameters.size(); i += 2) {
            value.append(";\n ").append(parameters.getStringOrEmpty(i).getString().toLowerCase(java.util.Locale.US))
                    .append("=\"").append(parameters.getStringOrEmpty(i + 1).getString()).append('"');
        }
    }

    /** The body of a fetched part, decoded from its transfer encoding. */
    protected Body decodeBody(java.io.InputStream in, String contentTransferEncoding, int size,
            MessageRetrievalListener listener) throws IOException, MessagingException {
        return MimeUtility.decodeBody(in, contentTransferEncoding);
    }

    /** Frees the responses read on this folder's connection. */
    protected void destroyResponses() {
        if (mConnection != null) {
            mConnection.destroyResponses();
        }
    }

    /**
     * Drops a connection that failed: its responses freed, its socket closed, and this folder's
     * own connection forgotten when it was that one. Answers the failure to throw.
     */
    protected MessagingException connectionExceptionHandler(ImapConnection connection,
            int exceptionType, Exception exception) throws MessagingException {
        if (connection != null) {
            connection.destroyResponses();
            connection.close();
            if (connection == mConnection) {
                mConnection = null;
            }
        }
        return new MessagingException(exceptionType, exception.getMessage(), exception);
    }

    /** {@link #connectionExceptionHandler} for an I/O failure. */
    protected MessagingException ioExceptionHandler(ImapConnection connection, IOException ioe)
            throws MessagingException {
        return connectionExceptionHandler(connection, MessagingException.IOERROR, ioe);
    }
}
