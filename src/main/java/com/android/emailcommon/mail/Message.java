package com.android.emailcommon.mail;

import java.util.Date;
import java.util.HashSet;

/** A message of a mail store: its envelope and flags, with the body of a Part. */
public abstract class Message implements Part, Comparable<Message> {

    public enum RecipientType {
        TO, CC, BCC,
    }

    protected String mUid;

    private HashSet<Flag> mFlags = null;

    protected Date mInternalDate;

    protected Folder mFolder;

    /** The sender is on the account's blacklist: filter rules leave the message alone. */
    protected boolean mInBlacklist;

    public boolean isInBlacklist() {
        return mInBlacklist;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public abstract String getSubject() throws MessagingException;

    public abstract void setSubject(String subject) throws MessagingException;

    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        mInternalDate = internalDate;
    }

    public abstract Date getReceivedDate() throws MessagingException;

    public abstract Date getSentDate() throws MessagingException;

    public abstract void setSentDate(Date sentDate) throws MessagingException;

    public abstract Address[] getRecipients(RecipientType type) throws MessagingException;

    public abstract void setRecipients(RecipientType type, Address[] addresses)
            throws MessagingException;

    public void setRecipient(RecipientType type, Address address) throws MessagingException {
        setRecipients(type, new Address[] {address});
    }

    public abstract Address[] getFrom() throws MessagingException;

    public abstract void setFrom(Address from) throws MessagingException;

    public abstract Address[] getReplyTo() throws MessagingException;

    public abstract void setReplyTo(Address[] from) throws MessagingException;

    public abstract String getMessageId() throws MessagingException;

    public abstract void setMessageId(String messageId) throws MessagingException;

    private HashSet<Flag> getFlagSet() {
        if (mFlags == null) {
            mFlags = new HashSet<Flag>();
        }
        return mFlags;
    }

    public Flag[] getFlags() {
        return getFlagSet().toArray(new Flag[0]);
    }

    /** Sets or clears a flag here only, not on the server. */
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            getFlagSet().add(flag);
        } else {
            getFlagSet().remove(flag);
        }
    }

    public void setFlags(Flag[] flags, boolean set) throws MessagingException {
        for (Flag flag : flags) {
            setFlag(flag, set);
        }
    }

    public boolean isSet(Flag flag) {
        return getFlagSet().contains(flag);
    }

    @Override
    public int compareTo(Message other) {
        if (mInternalDate == null || other.mInternalDate == null) {
            return 0;
        }
        return other.mInternalDate.compareTo(mInternalDate);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ':' + mUid;
    }

    /** The tags the server keeps on the message, by name; none for stores that keep no tags. */
    public java.util.HashMap<String, String> getTagsMap() {
        return new java.util.HashMap<String, String>();
    }

    /** The local id of the message this remote one was fetched for (the Samsung sync's mark). */
    private long mMessageIdOriginal = -1;

    public long getMessageId_original() {
        return mMessageIdOriginal;
    }

    public void setMessageId_original(long messageId) {
        mMessageIdOriginal = messageId;
    }

    /**
     * Huawei's draft sync lets a message keep addresses that are not well formed. This program's messages keep
     * every address as it is given (Address.parse and toHeader check none), so there is nothing to switch.
     */
    public void setAllowIllegalAddress(boolean allow) {
    }
}
