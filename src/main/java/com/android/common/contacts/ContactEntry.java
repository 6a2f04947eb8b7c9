package com.android.common.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ContactEntry {
  public static final long GENERATED_ID = 0;

  public static final long ID_UNKNOWN = -1L;

  /** Facebook profile mime type */
  public static final String FACEBOOK_MIME_TYPE = "vnd.android.cursor.item/vnd.amazon.facebook.profile";

  final private static Pattern REMOVE_OPTIONAL_BRACKET = Pattern.compile("^<?([^>]+)>?$");
  /**
   * Strips one optional quote at each end. The lazy group leaves the closing quote to the optional
   * quote that follows it, so "\"Ann\"" becomes "Ann".
   */
  final private static Pattern REMOVE_QUOTES_PATTERN = Pattern.compile("^\"?(.*?)\"?$");
  final public static String LOG_TAG = "ContactEntry";

  public static enum ContactEntryType {
    EMAIL_ADDRESS("vnd.android.cursor.item/email_v2"),
    FACEBOOK_FRIENDS("vnd.android.cursor.item/vnd.amazon.facebook.profile"),
    PHONE_NUMBER("vnd.android.cursor.item/phone_v2");

    private String mValue;

    private ContactEntryType(String value) {
      mValue = value;
    }

    public String getString() {
      return mValue;
    }
  };

  private static final char LIST_DELIMITER_EMAIL = 1;
  private static final char LIST_DELIMITER_NAME = 2;

  /**
   * This defines a dummy invalid contact entry / data.
   */
  private static final ContactEntry INVALID_CONTACT_ENTRY = new ContactEntry("", "", ID_UNKNOWN, ContactEntryType.EMAIL_ADDRESS);

  // Note we use mContentData if we don't have a display name.
  final protected String mContentData;
  final protected String mDisplayName;
  protected int mDisplayNameSource = 0;
  protected int mContentType = Queries.EMAIL.getDefaultContentType();
  protected String mCustomContentTypeLabel;
  protected long mContactsContractContactId = ID_UNKNOWN;
  protected long mContactsContractDataId = ID_UNKNOWN;
  protected Uri mLookupUri;
  protected long mPhotoId = ID_UNKNOWN;
  protected ContactEntryType mEntryType = ContactEntryType.EMAIL_ADDRESS;

  /**
   * Private constructor. Instances must be obtainable only via the
   * factory-style static methods below.
   */
  private ContactEntry(String name, String data, long photoId, ContactEntryType type) {
    // Phone entries get the phone default content type. Email and Facebook entries keep the email
    // default.
    this(name, 0, data, Queries.EMAIL.getDefaultContentType(), null, ID_UNKNOWN, ID_UNKNOWN, photoId, null, type);
    if (type == ContactEntryType.PHONE_NUMBER) {
      mContentType = Queries.PHONE.getDefaultContentType();
    }
  }

  /**
   * 
   * @param displayName the display name, or null to fall back to the content data
   * @param displayNameSource the display name source
   * @param contentData the common email, facebook username, or phone number
   * @param contentType the content type
   * @param customContentTypeLabel custom content label for this contact entry
   * @param contactsContractContactId the contacts contact id (_ID)
   * @param contactsContractDataId the contacts data id
   * @param photoId the photo id of the contact
   * @param lookupUri the uri of the contact
   * @param type the contact entry type
   */
  private ContactEntry(String displayName, int displayNameSource,
      String contentData, int contentType, String customContentTypeLabel, long contactsContractContactId, long contactsContractDataId, long photoId,
      Uri lookupUri, ContactEntryType type) {
    // The content data is never null. The display name below still receives the raw value, so a
    // null name with null data leaves mDisplayName null.
    mContentData = (contentData == null) ? "" : contentData;
    mContentType = contentType;
    mDisplayName = getDisplayName(displayName, contentData);
    mDisplayNameSource = displayNameSource;
    mCustomContentTypeLabel = customContentTypeLabel;
    mContactsContractContactId = contactsContractContactId;
    mContactsContractDataId = contactsContractDataId;
    mPhotoId = photoId;
    mLookupUri = lookupUri;
    mEntryType = type;
  }

  private static String getDisplayName(String displayName, String data) {
    // If there is no display name, we'll set mDisplayName to
    // mContentData so that the entry still looks valid.
    if (displayName != null && displayName.trim().length() > 0) {
      return displayName;
    }
    return data;
  }

  /**
   * Creates a temporary ContactEntry from free text. Text in the form
   * name &lt;address&gt; is split into display name and address.
   */
  public static ContactEntry createGeneralTempEntry(String data, ContactEntryType type) {

    ContactEntry entry = null;

    // The whole string must end in <...@...> and have at least one character before the '<'. The
    // data must not be null.
    if (data.matches(".+ ?<.+@.+>")) {

      int ltPos = data.lastIndexOf("<");
      String display = data.substring(0, ltPos);
      String address = data.substring(ltPos + 1, data.length());

      // Remove quotes if there is any
      display = REMOVE_QUOTES_PATTERN.matcher(display.trim()).replaceAll("$1");

      // Remove optional brackets
      address = REMOVE_OPTIONAL_BRACKET.matcher(address).replaceAll("$1");
      entry = ContactEntry.createTempEntry(display, address, type);

    } else {
      // No display name is given, so the display name becomes the bracket-stripped data.
      entry = ContactEntry.createTempEntry(data, type);
    }

    return entry;
  }

  /**
   * A temporary ContactEntry that doesn't come from ContactsContract.
   * Remove "bracket" if exist
   */
  public static ContactEntry createTempEntry(String data, ContactEntryType type) {
    data = REMOVE_OPTIONAL_BRACKET.matcher(data).replaceAll("$1");
    return new ContactEntry(null, data, ID_UNKNOWN, type);
  }

  public static ContactEntry createTempEntry(String display, String data, ContactEntryType type) {
    return new ContactEntry(display, data, ID_UNKNOWN, type);
  }

  public static ContactEntry createTempEntry(String display, String data, long photoId, ContactEntryType type) {
    return new ContactEntry(display, data, photoId, type);

  }

  /**
   * The cursor must be positioned and should contain, in order: display name,
   * display name source, data, type, label, contact id, data id and photo id.
   * @param cursor the positioned cursor
   * @param entryType the entry type to create.
   * @return the ContactEntry, or {@link ContactEntry#INVALID_CONTACT_ENTRY} if the cursor is null
   */
  public static ContactEntry createEntry(Cursor cursor, ContactEntryType entryType, Uri lookupUri) {
    // A null cursor yields one shared entry with empty name and data. Columns are read by fixed
    // index, 0 to 7, in the order given above.
    if (cursor == null) {
      return INVALID_CONTACT_ENTRY;
    }

    String name = cursor.getString(0);

    // An empty name becomes null so the constructor falls back to the data.
    if (TextUtils.isEmpty(name)) {
      name = null;
    }

    return new ContactEntry(name, cursor.getInt(1), cursor.getString(2), cursor.getInt(3),
        cursor.getString(4), cursor.getLong(5), cursor.getLong(6), cursor.isNull(7) ? ID_UNKNOWN : cursor.getLong(7), lookupUri, entryType);
  }

  /**
   * @return the display name that could be null.
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  /**
   * @return the display name source for this contact entry
   */
  public int getDisplayNameSource() {
    return mDisplayNameSource;
  }

  /**
   * @return the underlying raw data. This cannot be null.
   */
  public String getContactData() {
    return mContentData;
  }

  /**
   * @return the content type of this contact
   */
  public int getContentType() {
    return mContentType;
  }

  /**
   * @return the custom content type label for this entry
   */
  public String getCustomContentTypeLabel() {
    return mCustomContentTypeLabel;
  }

  /**
   * @return the entry type of this records.
   */
  public ContactEntryType getContactType() {
    return mEntryType;
  }

  /**
   * Return Contacts Contract Lookup uri for this contact entry
   * @return Contacts Contract Lookup uri for this contact entry
   */
  public Uri getLookupUri() {
    return mLookupUri;
  }

  /**
   * Return ContactsContract.Contacts._ID
   * @return ContactsContract.Contacts._ID or ID_UNKNOWN
   */
  public long getContactsContractContactId() {
    return mContactsContractContactId;
  }

  /**
   * Return ContactsContract.Data._ID
   * @return ContactsContract.Data._ID or ID_UNKNOWN
   */
  public long getContactsContractDataId() {
    return mContactsContractDataId;
  }

  /**
   * Returns the photo id, or ID_UNKNOWN if none is available.
   */
  public long getPhotoId() {
    return mPhotoId;
  }

  public boolean hasPhoto() {
    // Only ID_UNKNOWN (-1) means no photo. A photo id of 0 counts as having one.
    return ID_UNKNOWN != mPhotoId;
  }

  /**
   * Indicates whether the content data for this contact is valid.
   *
   * @return True if the content data is valid, false otherwise.
   */
  public boolean isValidContact() {
    return isValidData(mContentData, mEntryType);
  }

  /**
   * Create an array of ContactEntry objects from a given string. These ContactEntry
   * objects do not have IDs. Tokens with invalid data are skipped.
   */
  public static ContactEntry[] parseRfc822FormatStrings(final String rfc822,
      ContactEntryType entryType) {
    // Null or empty input gives an empty array, never null.
    if (rfc822 == null || rfc822.length() == 0) {
      return new ContactEntry[0];
    }

    Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(rfc822);
    ArrayList<ContactEntry> contactList = new ArrayList<ContactEntry>();

    for (Rfc822Token token : tokens) {
      String data = token.getAddress();
      // Tokens with an empty address, or an address that fails validation for the type, are
      // dropped.
      if(!TextUtils.isEmpty(data) && isValidData(data, entryType)) {
        String display = token.getName();
        if (TextUtils.isEmpty(display)) {
          display = null;
        }
        final ContactEntry contactEntry =
          ContactEntry.createTempEntry(display,
              data, entryType);
        contactList.add(contactEntry);
      }
    }

    return contactList.toArray(new ContactEntry[0]);
  }

  public static boolean isValidData(String data, ContactEntryType entryType) {
    boolean isValid = true;
    // entryType must not be null, because a switch on null throws NullPointerException.
    switch (entryType) {
      case EMAIL_ADDRESS:
        isValid = ValidatorUtility.isValidAddresses(data);
        break;
      case FACEBOOK_FRIENDS:
        isValid = ValidatorUtility.isValidFacebookFriend(data);
        break;
      case PHONE_NUMBER:
        isValid = ValidatorUtility.isValidPhoneNumber(data);
        break;
    }
    return isValid;
  }  

  @Override
  public String toString() {
    // If the name is null or equal to the data, only the data is shown.
    if (mDisplayName == null || mDisplayName.equals(mContentData)) {
      return mContentData;
    } else if (mDisplayName.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*")) {
      return ContactEntry.quoteString(mDisplayName) + " <" + mContentData + ">";
    } else {
      return mDisplayName + " <" + mContentData + ">";
    }
  }

  /**
   * Surrounds the given string with quotes only if needed. If the quotes are not needed, then
   * return as is.
   * @param s string to be quoted
   * @return the quoted string, or as is if no quotes were necessary
   */
  private static String quoteString(String s) {
    if (s == null) {
      return null;
    }
    if (!s.matches("^\".*\"$")) {
      return "\"" + s + "\"";
    }
    return s;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (o == this) {
      return true;
    }
    if (!(o instanceof ContactEntry)) {
      return false;
    }
    ContactEntry other = (ContactEntry)o;
    // Entry types are compared by their MIME strings. The three strings differ, so this matches
    // enum identity, and it stays consistent with hashCode.
    boolean entriesEqual = mContentType == other.mContentType && mDisplayNameSource == other.mDisplayNameSource
        && mContactsContractContactId == other.mContactsContractContactId && mContactsContractDataId == other.mContactsContractDataId && mPhotoId == other.mPhotoId
        && TextUtils.equals(mContentData, other.mContentData)
        && TextUtils.equals(mDisplayName, other.mDisplayName)
        && TextUtils.equals(mCustomContentTypeLabel, other.mCustomContentTypeLabel)
        && TextUtils.equals(mEntryType.getString(), other.mEntryType.getString());
    if (!entriesEqual) {
      return false;
    }
    Uri thisUri = mLookupUri;
    Uri otherUri = other.mLookupUri;
    // This comparison is null-safe. It is equal only if both URIs are null or they are equal.
    entriesEqual &= (thisUri == otherUri) //catches null == null
        || (thisUri != null && thisUri.equals(otherUri));
    return entriesEqual;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + mContentType;
    result = 31 * result + mDisplayNameSource;
    // Long ids are cut to their low 32 bits. This keeps the hash consistent with equals but can
    // cause collisions.
    result = 31 * result + (int) mContactsContractContactId;
    result = 31 * result + (int) mContactsContractDataId;
    result = 31 * result + (int) mPhotoId;
    result = 31 * result + (mContentData == null ? 0 : mContentData.hashCode());
    result = 31 * result + (mDisplayName == null ? 0 : mDisplayName.hashCode());
    result = 31 * result + (mCustomContentTypeLabel == null ? 0 : mCustomContentTypeLabel.hashCode());
    result = 31 * result + (mEntryType == null ? 0 : mEntryType.hashCode());
    result = 31 * result + (mLookupUri != null ? mLookupUri.hashCode() : 0);
  
    return result;
  }

  public static String toString(ContactEntry[] recipientEntries) {
    return toString(recipientEntries, ", ");
  }

  public static String toString(ContactEntry[] recipientEntries, String separator) {
    if (recipientEntries == null) {
      return null;
    }

    // A null array gives null and an empty array gives "". The first entry is not trimmed, but the
    // later ones are.
    int nAddr = recipientEntries.length;
    if (nAddr == 0) {
      return "";
    } else if (nAddr == 1) {
      return recipientEntries[0].toString();
    }

    StringBuffer sb = new StringBuffer(recipientEntries[0].toString());
    for (int i = 1; i < nAddr; i++) {
      sb.append(separator);
      sb.append(recipientEntries[i].toString().trim());
    }
    return sb.toString();
  }

  /**
   * Pack contacts to a single string
   * @return a single string representing the contacts composed of address and name
   * where:
   * contacts: contact [LIST_DELIMITER_EMAIL contact]*
   * contact: address [LIST_DELIMITER_NAME name]
   * if there is a single contact without name, just the address is returned
   */
  public static String pack(ContactEntry[] contacts) {
    if (contacts == null) {
      return null;
    }
    final int count = contacts.length;
    switch (count) {
      case 0:
        return "";
      case 1:
        // Case 1 has no break. A single entry with a name falls through to the loop below.
        if (contacts[0].mDisplayName == null) {
          return contacts[0].mContentData;
        }
    }
    StringBuffer tmp = new StringBuffer();
    for (int i = 0; i < count; i++) {
      if (i != 0) {
        tmp.append(LIST_DELIMITER_EMAIL);
      }
      tmp.append(contacts[i].pack());
    }
    return tmp.toString();
  }

  /**
   * Unpack string to contact list
   * @param contacts a packed contacts
   * @return unpack contact
   */
  public static ContactEntry[] unpack(String contacts, ContactEntryType entryType) {
    if (contacts == null || contacts.length() == 0) {
      return new ContactEntry[0];
    }
    final ArrayList<ContactEntry> list = new ArrayList<ContactEntry>();
    for (int nameStart, end, len = contacts.length(), start = 0, addressEnd = contacts.indexOf(LIST_DELIMITER_NAME);
         start < len; start = end + 1, addressEnd = contacts.indexOf(LIST_DELIMITER_NAME, start)) {
      ContactEntry entry;
      end = contacts.indexOf(LIST_DELIMITER_EMAIL, start);

      if (end == -1) {
        end = len;
      }
      if (addressEnd == -1 || end <= addressEnd) {
        entry = ContactEntry.createTempEntry(contacts.substring(start, end), entryType);
      } else { // has a name
        nameStart = addressEnd + 1;
        entry = ContactEntry.createTempEntry(contacts.substring(nameStart, end), // name
            contacts.substring(start, addressEnd), entryType); // data
      }
      list.add(entry);
    }
    return list.toArray(new ContactEntry[0]);
  }

  /**
   * Pack contact instance into string
   * 
   * @return the content data, or the content data, LIST_DELIMITER_NAME and the name if there is a name
   */
  public String pack() {
    String data = mContentData;
    final String name = mDisplayName;
    if (name != null) {
      data += LIST_DELIMITER_NAME + name;
    }
    return data;
  }

  public static String parseAndPack(String textList, ContactEntryType type) {
    // Invalid tokens are dropped before packing.
    ContactEntry[] entry = parseRfc822FormatStrings(textList, type);
    return ContactEntry.pack(entry);
  }

  /**
   * Return whether can create a contact from the this entry.
   * @return false for Facebook friends, true otherwise
   */
  public boolean canCreateContact() {

    // Only email and phone entries can create a contact. Facebook entries cannot.
    switch (mEntryType) {
      case EMAIL_ADDRESS:
      case PHONE_NUMBER:
        return true;

      default:
        return false;
    }
  }
}
