package com.velberia.ex.chips;

/**
 * A recipient offered by the contact search: a contact's name and one of its addresses with the
 * address's type and label, its contact and data ids, its photo and whether the address is valid
 * and comes from the server's address list (GAL).
 */
public class RecipientEntry {
    public final String displayName;
    public final int displayNameSource;
    public final String destination;
    public final int destinationType;
    public final String destinationLabel;
    public final long contactId;
    public final long dataId;
    public final String thumbnailUriString;
    public final boolean isValid;
    public final boolean isGalContact;

    private RecipientEntry(String displayName, int displayNameSource, String destination,
            int destinationType, String destinationLabel, long contactId, long dataId,
            String thumbnailUriString, boolean isValid, boolean isGalContact) {
        this.displayName = displayName;
        this.displayNameSource = displayNameSource;
        this.destination = destination;
        this.destinationType = destinationType;
        this.destinationLabel = destinationLabel;
        this.contactId = contactId;
        this.dataId = dataId;
        this.thumbnailUriString = thumbnailUriString;
        this.isValid = isValid;
        this.isGalContact = isGalContact;
    }

    /** An entry for one more address of a contact (shown below the contact's first entry). */
    public static RecipientEntry constructSecondLevelEntry(String displayName, int displayNameSource,
            String destination, int destinationType, String destinationLabel, long contactId,
            long dataId, String thumbnailUriString, boolean isValid, boolean isGalContact) {
        return new RecipientEntry(displayName, displayNameSource, destination, destinationType,
                destinationLabel, contactId, dataId, thumbnailUriString, isValid, isGalContact);
    }

    public String getDestination() {
        return destination;
    }
}
