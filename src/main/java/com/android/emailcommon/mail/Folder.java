package com.android.emailcommon.mail;

/** A folder of a mail store, whose messages can be listed, fetched, flagged and copied. */
public abstract class Folder {

    public enum OpenMode {
        READ_WRITE, READ_ONLY,
    }

    public enum FolderType {
        HOLDS_FOLDERS, HOLDS_MESSAGES,
    }

    /** The special use of a folder on the server (the drafts folder). */
    public enum FolderRole {
        DRAFTS,
    }

    /** Hears each message as a fetch completes it, and the progress of an attachment load. */
    public interface MessageRetrievalListener {

        void messageRetrieved(Message message);

        default void loadAttachmentProgress(int progress) {
        }

        /** The stage of an attachment load that a progress report is about. */
        enum DOWNLOAD_STATUS {
            /** The loaded body is being decoded into the attachment's file. */
            DECODEBODY
        }

        /** The progress of an attachment load at that stage (the Samsung engine's form). */
        default void loadAttachmentProgress(int progress, DOWNLOAD_STATUS status) {
            loadAttachmentProgress(progress);
        }

        /** An attachment load stopped at that stage; the stream holds what was read. */
        default void loadAttachmentInterrupt(java.io.InputStream in, DOWNLOAD_STATUS status) {
        }

        /** How much of an interrupted load the output already holds, to go on from there (0: none). */
        default long checkSessionRecovery(java.io.OutputStream out) {
            return 0L;
        }

        /** The size of the attachment as it is encoded on the server. */
        default void updateEncodedAttachmentSize(int encodedSize) {
        }
    }

    private volatile boolean mCancelled;

    /** Whether a download through this folder was cancelled. */
    public boolean isCancelled() {
        return mCancelled;
    }

    protected void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    public abstract void open(OpenMode mode) throws MessagingException;

    public abstract void close(boolean expunge);

    public abstract boolean isOpen();

    public abstract OpenMode getMode() throws MessagingException;

    public abstract boolean canCreate(FolderType type);

    public abstract boolean create(FolderType type) throws MessagingException;

    public abstract boolean exists() throws MessagingException;

    public abstract int getMessageCount();

    public abstract int getUnreadMessageCount() throws MessagingException;

    public abstract Message getMessage(String uid) throws MessagingException;

    /** The messages whose sequence numbers are from start to end, 1 being the oldest. */
    public abstract Message[] getMessages(int start, int end, MessageRetrievalListener listener)
            throws MessagingException;

    public abstract Message[] getMessages(String[] uids, MessageRetrievalListener listener)
            throws MessagingException;

    public abstract void appendMessages(Message[] messages) throws MessagingException;

    public abstract void copyMessages(Message[] msgs, Folder folder) throws MessagingException;

    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException;

    public abstract Message[] expunge() throws MessagingException;

    public abstract void fetch(Message[] messages, FetchProfile fp,
            MessageRetrievalListener listener) throws MessagingException;

    /** Deletes the folder on the server; false when this folder can't be deleted. */
    public abstract boolean delete(boolean recurse) throws MessagingException;

    public abstract String getName();

    public abstract Flag[] getPermanentFlags() throws MessagingException;

    public abstract Message createMessage(String uid) throws MessagingException;

    /** Opens the folder for the mail engine; the callbacks keep what lasts between sessions. */
    public void open(OpenMode mode, com.android.email.mail.Store.PersistentDataCallbacks callbacks)
            throws MessagingException {
        open(mode);
    }

    /** {@link #open(OpenMode, com.android.email.mail.Store.PersistentDataCallbacks)}, resyncing
     * quickly (QRESYNC) where the folder can. */
    public void open(OpenMode mode, com.android.email.mail.Store.PersistentDataCallbacks callbacks,
            boolean isQresync) throws MessagingException {
        open(mode, callbacks);
    }

    /** The folder's own way of syncing its mailbox, or null when the engine's generic sync does it. */
    public com.android.email.mail.StoreSynchronizer getMailBoxSynchronizer() {
        return null;
    }

    /** The UIDVALIDITY and HIGHESTMODSEQ (CONDSTORE) the next open resyncs from; a folder without them keeps none. */
    public void updateCondStoreValues(String uidValidity, String modSeq) {
    }

    /** The UIDVALIDITY and HIGHESTMODSEQ of the last open, or null where the folder has none. */
    public String[] getCondStoreValues() {
        return null;
    }

    /** The messages whose flags changed, as the last quick resync (QRESYNC) reported them. */
    public java.util.ArrayList<Message> getQresyncedFetchMessgeList() {
        return new java.util.ArrayList<Message>();
    }

    /** The uids gone from the folder, as the last quick resync (QRESYNC) reported them. */
    public java.util.ArrayList<String> getQresyncedDeleteMessgeList() {
        return new java.util.ArrayList<String>();
    }

    /** The uids of the messages sent since the date that match the criteria (server search). */
    public String[] getMessagesByInterval(String sinceDate, int folderType, String displayName, String where,
            String annotation, boolean isSort) throws MessagingException {
        throw new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION, "Server search not supported");
    }

    /** A URLAUTH of the message (to forward it without loading it); the program's folders have none. */
    public java.util.List<String> generateURLAuth(String uid, String type) throws MessagingException {
        throw new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION, "URLAUTH not supported");
    }

    /** Hears the new uid a server gave a message it copied or appended. */
    public interface MessageUpdateCallbacks {
        void onMessageUidChange(Message message, String newUid) throws MessagingException;
    }

    /** Copies the messages, telling the callbacks the uids they have in the other folder. */
    public void copyMessages(Message[] msgs, Folder folder, MessageUpdateCallbacks callbacks)
            throws MessagingException {
        copyMessages(msgs, folder);
    }

    /** All messages of the folder. */
    public Message[] getMessages(MessageRetrievalListener listener) throws MessagingException {
        return getMessages(1, getMessageCount(), listener);
    }

    /** The messages from the sequence number start on that match the IMAP search keys (server search). */
    public Message[] getMessages(int start, String searchText, MessageRetrievalListener listener)
            throws MessagingException {
        throw new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION, "Server search not supported");
    }

    /** The messages from the sequence number start on that match a search's criteria (server search). */
    public Message[] getMessages(int start, Object searchInfo, MessageRetrievalListener listener)
            throws MessagingException {
        throw new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION, "Server search not supported");
    }

    /** The messages of a search's criteria sent before the date from the folder and address (server search). */
    public Message[] getMessages(Object searchInfo, String sinceDate, String folderName, String addressName,
            MessageRetrievalListener listener) throws MessagingException {
        throw new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION, "Server search not supported");
    }

    /** The messages matching the search keys sent before the date from the folder and address (server search). */
    public Message[] getMessages(String searchText, String sinceDate, String folderName, String addressName,
            MessageRetrievalListener listener) throws MessagingException {
        throw new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION, "Server search not supported");
    }

    /** Fetches as {@link #fetch}; a store that can't stop at a size loads the messages whole. */
    public void fetchWithRetrieveSize(Message[] messages, FetchProfile fp, MessageRetrievalListener listener,
            long retrieveSize) throws MessagingException {
        fetch(messages, fp, listener);
    }

    /** Renames the folder on the server; false when this folder can't be renamed. */
    public boolean rename(String newName) throws MessagingException {
        return false;
    }

    private boolean mNoSelect;
    private char mDelimiter;

    /** Whether the server lists the folder as \\NOSELECT (it holds no messages of its own). */
    public void setSelect(boolean noSelect) {
        mNoSelect = noSelect;
    }

    public boolean isNoSelect() {
        return mNoSelect;
    }

    /** The separator of the folder's hierarchy on the server. */
    public void setDelimiter(char delimiter) {
        mDelimiter = delimiter;
    }

    public char getDelimiter() {
        return mDelimiter;
    }

    /** Hears what the server reports while a folder idles: new, deleted and changed messages. */
    public interface IdleMessageUpdateListener {
        void messageReceived();

        void messageDeleted(int count);

        void messageFlagChanged(Message message);
    }

    /**
     * Waits on the server for changes of this folder (IMAP IDLE) until it ends the wait; a folder
     * that can't idle throws (type 24, IDLE not supported).
     */
    public void startIdling(IdleMessageUpdateListener listener) throws MessagingException {
        throw new MessagingException(24, "IDLE not supported");
    }

    /** Ends a wait of {@link #startIdling}. */
    public void stopIdling() throws MessagingException {
    }

    /**
     * The folder's state on the server at its last open, in the form its mailbox's sync key keeps it
     * (the push compares the two before it idles); null where the folder keeps none.
     */
    public String getSmartSyncValues() {
        return null;
    }

    /** The UIDNEXT of the last open, or null where the folder keeps none. */
    public String getUidNext() {
        return null;
    }

    /** The HIGHESTMODSEQ (CONDSTORE) of the last open, or null where the folder has none. */
    public String getHighestModSeq() {
        String[] values = getCondStoreValues();
        return values == null || values.length < 2 ? null : values[1];
    }

    /** The state of the connection the folder idles on, for the logs; null when it has none. */
    public String dumpConnectionStats() {
        return null;
    }

    /** The store the folder belongs to; null for a folder of no store. */
    public com.android.email.mail.Store getStore() {
        return null;
    }

    /** Closes the connection the folder holds, where it holds one of its own. */
    public void closeConnection() {
    }

    @Override
    public String toString() {
        return getName();
    }

    /** Closes the folder; a forced close (the Samsung engine's) is a close here too. */
    public void close(boolean expunge, boolean force) {
        close(expunge);
    }

    /**
     * The uids of the folder's messages since the date (IMAP's dd-MMM-yyyy), narrowed by further
     * IMAP search keys when given (server search).
     */
    public java.util.ArrayList<String> getMessageUidListByInterval(String sinceDate, String searchKeys)
            throws MessagingException {
        throw new MessagingException(MessagingException.UNSPECIFIED_EXCEPTION, "Server search not supported");
    }

    /** The folder's role, as the Huawei IMAP hook marks a server folder as the drafts folder; none until set. */
    private FolderRole mRole;

    public FolderRole getRole() {
        return mRole;
    }

    public void setRole(FolderRole role) {
        mRole = role;
    }
}
