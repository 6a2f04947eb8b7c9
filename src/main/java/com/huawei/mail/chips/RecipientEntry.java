package com.huawei.mail.chips;

/**
 * A recipient the chips field commits: an address (its destination) with the name shown for it, and, for an
 * entry the drop-down offered, the contact it comes from (a contact group stands for its members; a contact of the
 * server's address list, GAL, carries its office). A typed entry is valid when its destination is an address.
 */
public class RecipientEntry {
    private final String mDisplayName;
    private final String mDestination;
    private final long mContactId;
    private final boolean mIsGroup;
    private final boolean mIsGalContact;
    private final String mOffice;
    private final boolean mIsValid;

    public RecipientEntry(String displayName, String destination, long contactId, boolean isGroup,
            boolean isGalContact, String office, boolean isValid) {
        mDisplayName = displayName;
        mDestination = destination;
        mContactId = contactId;
        mIsGroup = isGroup;
        mIsGalContact = isGalContact;
        mOffice = office;
        mIsValid = isValid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDestination() {
        return mDestination;
    }

    /** The contact (for a group: the group) the entry comes from; -1 for a typed entry. */
    /** The entry's name when it is one (not empty, not just its address), else null: the name a chip keeps. */
    public String getValidContactName() {
        if (mDisplayName == null || mDisplayName.trim().isEmpty()
                || mDisplayName.trim().equalsIgnoreCase(mDestination)) {
            return null;
        }
        return mDisplayName.trim();
    }

    public long getContactId() {
        return mContactId;
    }

    public boolean isGroup() {
        return mIsGroup;
    }

    public boolean isGalContact() {
        return mIsGalContact;
    }

    public String getOffice() {
        return mOffice;
    }

    public boolean isValid() {
        return mIsValid;
    }
}
