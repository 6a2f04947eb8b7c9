/*
 * Reads contacts of one Android account from the Contacts provider and locates them for syncing.
 * Public static methods run queries built from nested holder classes, each giving a URI, a
 * selection, a projection and column indexes that must line up with that projection. Lookups,
 * visibility and id listing are handed to GenericDataManager helpers along with the matching
 * holder's constants. getRawContact walks every Data row of one raw contact and sorts the rows by
 * MIME type into a RawContact. getDirtyContactsList collects dirty rows keyed by raw contact id,
 * and deleteContact only queues a delete in a caller-owned BatchOperation.
 */
package com.amazon.syncadapter;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.amazon.pim.sync.utils.BatchOperation;
import com.amazon.pim.sync.webdav.GenericDataManager;
import com.amazon.syncadapter.RawContact.Address;
import com.amazon.syncadapter.RawContact.AddressInfo;
import com.amazon.syncadapter.RawContact.EmailInfo;
import com.amazon.syncadapter.RawContact.ImInfo;
import com.amazon.syncadapter.RawContact.PhoneInfo;
import com.amazon.syncadapter.RawContact.WebsiteInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Contact Manager Class that provides support for all contact related
 * operations.
 * 
 */
public class ContactManager extends GenericDataManager {
   /*
    * average length of address book list
    */
   private static final int AVERAGE_ADDRESS_BOOK_LEN = 150;

   /**
    * Sets whether or not the given Account's contacts should be visible in
    * applications.
    * 
    * @param context the context
    * @param account the Account
    * @param visible true if the contacts should be visible, false otherwise
    */
   public static void setAccountContactsVisibility(Context context, Account account, boolean visible) {

      // Passes the RawContacts account-name and account-type column names so the generic helper
      // can apply the visibility change to this account's contacts.
      setDataVisibility(context, account, visible, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE);
   }

   /**
    * <p>
    * Get the Raw_Contact_Id for the Source Id Passed.
    * 
    * @param resolver
    * @param account Android Account.
    * @param sourceId ServerId of the contact
    * @return long rawContactId
    */
   public static long lookupRawContact(ContentResolver resolver, Account account, String sourceId) {
      // UserContactIdQuery.SELECTION has three placeholders, in order account type, account name
      // and SYNC1, so the source id is matched against SYNC1, not RawContacts.SOURCE_ID.
      return lookupRawData(resolver, account, sourceId, UserContactIdQuery.CONTENT_URI,
               UserContactIdQuery.PROJECTION, UserContactIdQuery.SELECTION, UserContactIdQuery.COLUMN_RAW_CONTACT_ID);
   }

   /**
    * <p>
    * Adds a delete operation for the contact provided to the batch.
    * 
    * @param resolver ContentResolver to get rawContact Id.
    * @param account Android account
    * @param sourceId Server Id of the contact
    * @param batchOperation BatchOperation Object
    */
   public static void deleteContact(ContentResolver resolver, Account account, String sourceId,
            BatchOperation batchOperation) {
      // Look up the raw contact for this sourceId.
      long rawContactId = ContactManager.lookupRawContact(resolver, account, sourceId);

      // Build the operation
      ContentProviderOperation.Builder builder = ContactOperations.newDeleteCpo(
               ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), true, true);
      // Nothing reaches the provider here; the delete only takes effect when the caller applies
      // the batch. The id from lookupRawContact is appended to the URI without any check that a
      // row was found.
      batchOperation.add(builder.build());
   }

   /**
    * <p>
    * Gets the ids and eTags of all contacts of the account on the client.
    * 
    * @param account Android Account.
    * @param resolver Content Resolver to query the data from.
    * @return Map of the contacts' source ids and eTags
    */
   public static Map<String, String> getContactIdListOnClient(ContentResolver resolver, Account account) {

      // The query filters only on account type and name, so every raw contact of the account is
      // listed regardless of its DIRTY or DELETED flags; SYNC1 supplies the source id and SYNC2
      // the eTag.
      return getDataIdListOnClient(resolver, account, GetAllContactIDsQuery.CONTENT_URI,
               GetAllContactIDsQuery.PROJECTION, GetAllContactIDsQuery.SELECTION,
               GetAllContactIDsQuery.COLUMN_RAW_SYNC1_SOURCE_ID, GetAllContactIDsQuery.COLUMN_RAW_SYNC2_ETAG,
               AVERAGE_ADDRESS_BOOK_LEN);
   }

   /**
    * <p>
    * Generates RawContact from the rawContactId.
    * 
    * @param resolver Content resolver.
    * @param rawContactId RawContactId of the raw contact of interest.
    * @return RawContact object
    */
   public static RawContact getRawContact(ContentResolver resolver, long rawContactId) {
      // Each value stays null unless a matching Data row is found, and the lists are created
      // lazily, so a contact with no emails gets a null email list rather than an empty one.
      String fullName = null;
      String firstName = null;
      String middleName = null;
      String lastName = null;
      String phoneticFirstName = null;
      String phoneticMiddleName = null;
      String phoneticLastName = null;
      Uri nameUri = null;
      String nickname = null;
      Uri nicknameUri = null;
      List<EmailInfo> emailInfoList = null;
      List<ImInfo> imInfoList = null;
      List<PhoneInfo> phoneInfoList = null;
      List<AddressInfo> addressInfoList = null;
      String job = null;
      String employer = null;
      Uri orgUri = null;
      List<WebsiteInfo> websiteInfoList = null;
      String birthday = null;
      Uri birthdayUri = null;
      String anniversary = null;
      Uri anniversaryUri = null;
      String notes = null;
      Uri notesUri = null;
      Uri photoUri = null;
      String sourceId = null;

      // One query returns every Data row of the raw contact across all MIME types; the id is
      // passed as a string selection argument.
      Cursor c = resolver.query(ContactDataQuery.CONTENT_URI, ContactDataQuery.PROJECTION, ContactDataQuery.SELECTION,
               new String[] { String.valueOf(rawContactId) }, null);
      // With a null cursor the loop is skipped and the result carries only the rawContactId, with
      // every other field, including the server id, null.
      if (c != null) {
         try {
            while (c.moveToNext()) {
               // Columns: 0 = data id, 1 = source id, 2 = mime type
               long dataId = c.getLong(0);
               String mType = c.getString(2);
               // The source id is a raw contact column joined into each Data row, so it is
               // reassigned on every row with the same value.
               sourceId = c.getString(1);
               Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);

               // Single-valued kinds (name, nickname, note, photo, birthday, anniversary) keep the
               // last row seen; multi-valued kinds are appended in cursor order. Unlisted MIME
               // types are ignored.
               if (mType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                  // Column constants are positions in ContactDataQuery.PROJECTION, where DATAn
                  // sits at index n + 2; COLUMN_FIRST_NAME = 4 therefore reads DATA2.
                  firstName = c.getString(ContactDataQuery.COLUMN_FIRST_NAME);
                  middleName = c.getString(ContactDataQuery.COLUMN_MIDDLE_NAME);
                  lastName = c.getString(ContactDataQuery.COLUMN_LAST_NAME);
                  fullName = c.getString(ContactDataQuery.COLUMN_FULL_NAME);
                  phoneticFirstName = c.getString(ContactDataQuery.COLUMN_PHONETIC_FIRST_NAME);
                  phoneticMiddleName = c.getString(ContactDataQuery.COLUMN_PHONETIC_MIDDLE_NAME);
                  phoneticLastName = c.getString(ContactDataQuery.COLUMN_PHONETIC_LAST_NAME);
                  nameUri = uri;
               } else if (mType.equals(Nickname.CONTENT_ITEM_TYPE)) {
                  nickname = c.getString(ContactDataQuery.COLUMN_NICKNAME);
                  nicknameUri = uri;
               } else if (mType.equals(Email.CONTENT_ITEM_TYPE)) {
                  if (emailInfoList == null) {
                     emailInfoList = new LinkedList<EmailInfo>();
                  }
                  String address = c.getString(ContactDataQuery.COLUMN_EMAIL_ADDRESS);
                  int type = c.getInt(ContactDataQuery.COLUMN_EMAIL_TYPE);
                  EmailInfo emailInfo = new EmailInfo(uri, address, type);
                  emailInfoList.add(emailInfo);
               } else if (mType.equals(Im.CONTENT_ITEM_TYPE)) {
                  if (imInfoList == null) {
                     imInfoList = new LinkedList<ImInfo>();
                  }
                  String username = c.getString(ContactDataQuery.COLUMN_IM_USERNAME);
                  int type = c.getInt(ContactDataQuery.COLUMN_IM_TYPE);
                  int protocol = c.getInt(ContactDataQuery.COLUMN_IM_PROTOCOL);
                  String customProtocol = c.getString(ContactDataQuery.COLUMN_IM_CUSTOM_PROTOCOL_LABEL);
                  ImInfo imInfo = new ImInfo(uri, username, type, protocol, customProtocol);
                  imInfoList.add(imInfo);
               } else if (mType.equals(Phone.CONTENT_ITEM_TYPE)) {
                  if (phoneInfoList == null) {
                     phoneInfoList = new LinkedList<PhoneInfo>();
                  }
                  String number = c.getString(ContactDataQuery.COLUMN_PHONE_NUMBER);
                  int type = c.getInt(ContactDataQuery.COLUMN_PHONE_TYPE);
                  PhoneInfo phoneInfo = new PhoneInfo(uri, number, type);
                  phoneInfoList.add(phoneInfo);
               } else if (mType.equals(Organization.CONTENT_ITEM_TYPE)) {
                  String empName = c.getString(ContactDataQuery.COLUMN_EMPLOYER);
                  String jobName = c.getString(ContactDataQuery.COLUMN_JOB);
                  orgUri = uri;

                  // Employer and job each keep the first non-null value, while orgUri keeps the
                  // last row. Example: rows A (employer "X", job null) then B (employer "Y", job
                  // "Z") give employer "X", job "Z" and orgUri of B.
                  if ((empName != null) && (employer == null)) {
                     employer = empName;
                  }

                  if ((jobName != null) && (job == null)) {
                     job = jobName;
                  }
               } else if (mType.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                  // Street, city, state, postcode and country come from DATA4, DATA7, DATA8, DATA9
                  // and DATA10, and the type from DATA2.
                  String country = c.getString(ContactDataQuery.COLUMN_ADDRESS_COUNTRY);
                  String street = c.getString(ContactDataQuery.COLUMN_ADDRESS_STREET);
                  String city = c.getString(ContactDataQuery.COLUMN_ADDRESS_CITY);
                  String state = c.getString(ContactDataQuery.COLUMN_ADDRESS_STATE);
                  String postCode = c.getString(ContactDataQuery.COLUMN_ADDRESS_POSTCODE);
                  Address address = new Address(country, street, city, state, postCode);
                  int type = c.getInt(ContactDataQuery.COLUMN_ADDRESS_TYPE);
                  AddressInfo addressInfo = new AddressInfo(uri, address, type);
                  if (addressInfoList == null) {
                     addressInfoList = new LinkedList<AddressInfo>();
                  }
                  addressInfoList.add(addressInfo);
               } else if (mType.equals(Website.CONTENT_ITEM_TYPE)) {
                  String website = c.getString(ContactDataQuery.COLUMN_WEBSITE);
                  int websiteType = c.getInt(ContactDataQuery.COLUMN_WEBSITE_TYPE);
                  String websiteLabel = c.getString(ContactDataQuery.COLUMN_WEBSITE_LABEL);
                  WebsiteInfo websiteInfo = new WebsiteInfo(uri, website, websiteType, websiteLabel);
                  if (websiteInfoList == null) {
                     websiteInfoList = new LinkedList<WebsiteInfo>();
                  }
                  websiteInfoList.add(websiteInfo);
               } else if (mType.equals(Event.CONTENT_ITEM_TYPE)) {
                  // Only birthday and anniversary events are kept; any other event type is
                  // skipped, and a later row of the same type replaces an earlier one.
                  int type = c.getInt(ContactDataQuery.COLUMN_EVENT_TYPE);
                  if (type == Event.TYPE_BIRTHDAY) {
                     birthday = c.getString(ContactDataQuery.COLUMN_EVENT_DATE);
                     birthdayUri = uri;
                  } else if (type == Event.TYPE_ANNIVERSARY) {
                     anniversary = c.getString(ContactDataQuery.COLUMN_EVENT_DATE);
                     anniversaryUri = uri;
                  }
               } else if (mType.equals(Note.CONTENT_ITEM_TYPE)) {
                  notes = c.getString(ContactDataQuery.COLUMN_NOTES);
                  notesUri = uri;
               } else if (mType.equals(Photo.CONTENT_ITEM_TYPE)) {
                  // Only the photo row's URI is recorded; no image data is read here.
                  photoUri = uri;
               }
            }
         } finally {
            c.close();
         }
      }

      // The RawContact is built after the cursor is closed, from the collected locals, so fields
      // whose kinds were absent are set to null.
      RawContact rc = new RawContact();
      rc.setName(fullName, firstName, middleName, lastName);
      rc.setPhoneticName(phoneticFirstName, phoneticMiddleName, phoneticLastName);
      rc.setNameUri(nameUri);
      rc.setNickname(nickname);
      rc.setNicknameUri(nicknameUri);
      rc.setOrganization(job, employer);
      rc.setOrganizationUri(orgUri);
      rc.setEmailList(emailInfoList);
      rc.setImList(imInfoList);
      rc.setPhoneList(phoneInfoList);
      rc.setAddressList(addressInfoList);
      rc.setWebsiteList(websiteInfoList);
      rc.setBirthday(birthday);
      rc.setBirthdayUri(birthdayUri);
      rc.setAnniversary(anniversary);
      rc.setAnniversaryUri(anniversaryUri);
      rc.setNotes(notes);
      rc.setNotesUri(notesUri);
      rc.setPhotoUri(photoUri);
      rc.setServerId(sourceId);
      rc.setRawContactId(rawContactId);

      return rc;
   }

   /**
    * Return the current list of dirty contacts on the client.
    * 
    * @param resolver Content Resolver to query the data from.
    * @param account Android Account.
    * @return Map<rawContactId, DirtyContactsInfo> ,Map of all dirty contacts in
    *         the database. Returns null if resolver or account is null
    */
   public static Map<Long, DirtyContactsInfo> getDirtyContactsList(ContentResolver resolver, Account account) {
      // Null is returned only when resolver or account is null; otherwise the map is non-null, and
      // empty when nothing is dirty or the cursor is null.
      Map<Long, DirtyContactsInfo> rawContactsIDList = null;
      if ((resolver != null) && (account != null)) {
         rawContactsIDList = new HashMap<Long, DirtyContactsInfo>();

         // Selection arguments are account type then account name, matching the order of the
         // placeholders in DirtyQuery.SELECTION.
         Cursor c = resolver.query(DirtyQuery.CONTENT_URI, DirtyQuery.PROJECTION,
                  DirtyQuery.SELECTION, new String[] { account.type, account.name }, null);
         if (c != null) {
            try {
               while (c.moveToNext()) {
                  long rawContactsId = c.getLong(DirtyQuery.COLUMN_RAW_CONTACT_ID);
                  long rawContacts_ContactId = c.getLong(DirtyQuery.COLUMN_RAW_CONTACTS_CONTACT_ID);
                  String serverContactId = c.getString(DirtyQuery.COLUMN_SERVER_CONTACT_ID);
                  String eTag = c.getString(DirtyQuery.COLUMN_CONTACT_ETAG);
                  // Only a stored value of exactly 1 counts as deleted.
                  boolean isDeleted = (c.getInt(DirtyQuery.COLUMN_DELETED) == 1);

                  DirtyContactsInfo dirtyContactsInfo = new DirtyContactsInfo(rawContacts_ContactId, serverContactId,
                           eTag, isDeleted);
                  // Keyed by the raw contact id; the stored contact id is the aggregate contact
                  // the raw contact belongs to. A repeated raw id would overwrite the earlier
                  // entry.
                  rawContactsIDList.put(rawContactsId, dirtyContactsInfo);
               }
            } finally {
               c.close();
            }
         }
      }
      return rawContactsIDList;
   }

   /**
    * DirtyContactsInfo is container with the following fields for every dirty
    * ID. 1. rawContacts_ContactId 2. serverContactId 3. eTag 4. isDeleted
    */
   public static class DirtyContactsInfo {
      /**
       * All fields are final and set once in the package-private constructor, so instances are
       * read-only snapshots of one dirty row.
       */
      private final long mRawContacts_ContactId;
      private final String mSourceId;
      private final String mETag;
      private final boolean mIsDeleted;

      DirtyContactsInfo(long rawContacts_ContactId, String sourceId, String eTag, boolean isDeleted) {
         mRawContacts_ContactId = rawContacts_ContactId;
         mSourceId = sourceId;
         mETag = eTag;
         mIsDeleted = isDeleted;
      }

      public long getRawContacts_ContactId() {
         return mRawContacts_ContactId;
      }

      public String getSourceId() {
         return mSourceId;
      }

      public String getETag() {
         return mETag;
      }

      public boolean isDeleted() {
         return mIsDeleted;
      }
   }

   /**
    * The index constants must follow PROJECTION order: SYNC1 at index 2 is read as the server id
    * and SYNC2 at index 3 as the eTag. Reordering the projection without them breaks
    * getDirtyContactsList.
    */
   private static final class DirtyQuery {
      public static final Uri CONTENT_URI = RawContacts.CONTENT_URI;

      /**
       * Only rows with DIRTY = 1 for the given account type and name are returned;
       * deleted-but-dirty rows are included and flagged through COLUMN_DELETED.
       */
      public static final String SELECTION = RawContacts.DIRTY + "=1 AND " + RawContacts.ACCOUNT_TYPE + "=? AND "
               + RawContacts.ACCOUNT_NAME + "=?";

      public static final String[] PROJECTION = new String[] { RawContacts._ID, RawContacts.CONTACT_ID,
               RawContacts.SYNC1,
               RawContacts.SYNC2, RawContacts.DELETED };

      public static final int COLUMN_RAW_CONTACT_ID = 0;
      public static final int COLUMN_RAW_CONTACTS_CONTACT_ID = 1;
      public static final int COLUMN_SERVER_CONTACT_ID = 2;
      public static final int COLUMN_CONTACT_ETAG = 3;
      public static final int COLUMN_DELETED = 4;
   }

   /**
    * Query to get the source ids and eTags of all raw contacts of an account.
    */
   private static final class GetAllContactIDsQuery {
      public static final Uri CONTENT_URI = RawContacts.CONTENT_URI;

      public static final String SELECTION = RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "=?";

      public static final String[] PROJECTION = new String[] { RawContacts.SYNC1, RawContacts.SYNC2
      };

      /**
       * Indexes 0 and 1 follow PROJECTION order of SYNC1 then SYNC2.
       */
      public static final int COLUMN_RAW_SYNC1_SOURCE_ID = 0;
      public static final int COLUMN_RAW_SYNC2_ETAG = 1;

   }

   /**
    * InnerClass : ContactDataQuery. Query for all contact data.
    */
   public static class ContactDataQuery extends GenericDataManager.GenericDataQuery {

      /**
       * The same DATA columns mean different things per MIME type, so several constants share an
       * index; each index equals n + 2 for DATAn because _ID, SOURCE_ID and MIMETYPE occupy
       * indexes 0 to 2.
       */
      public static final Uri CONTENT_URI = Data.CONTENT_URI;

      public static final String SELECTION = Data.RAW_CONTACT_ID + "=?";

      // Projection for data table
      public static final String[] PROJECTION = new String[] { Data._ID, RawContacts.SOURCE_ID, Data.MIMETYPE,
               Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8,
               Data.DATA9, Data.DATA10
      };

      // StructuredName
      public static final int COLUMN_FULL_NAME = 3;
      /**
       * Name parts map to DATA2 (given), DATA3 (family) and DATA5 (middle); the full display name
       * is DATA1 at index 3.
       */
      public static final int COLUMN_FIRST_NAME = 4;
      public static final int COLUMN_LAST_NAME = 5;
      public static final int COLUMN_MIDDLE_NAME = 7;

      // Phonetic Name
      public static final int COLUMN_PHONETIC_FIRST_NAME = 9;
      /**
       * Phonetic given, middle and family names are DATA7, DATA8 and DATA9.
       */
      public static final int COLUMN_PHONETIC_MIDDLE_NAME = 10;
      public static final int COLUMN_PHONETIC_LAST_NAME = 11;

      // Nickname
      public static final int COLUMN_NICKNAME = 3;

      // Email
      public static final int COLUMN_EMAIL_ADDRESS = 3;
      public static final int COLUMN_EMAIL_TYPE = 4;

      // IM
      public static final int COLUMN_IM_USERNAME = 3;
      public static final int COLUMN_IM_TYPE = 4;
      /**
       * IM protocol is DATA5 and the custom protocol label DATA6.
       */
      public static final int COLUMN_IM_PROTOCOL = 7;
      public static final int COLUMN_IM_CUSTOM_PROTOCOL_LABEL = 8;

      // Phone
      public static final int COLUMN_PHONE_NUMBER = 3;
      public static final int COLUMN_PHONE_TYPE = 4;

      // Organization
      public static final int COLUMN_EMPLOYER = 3;
      /**
       * Organization company is DATA1 and title DATA4.
       */
      public static final int COLUMN_JOB = 6;

      // Address
      public static final int COLUMN_ADDRESS_STREET = 6;
      public static final int COLUMN_ADDRESS_CITY = 9;
      public static final int COLUMN_ADDRESS_STATE = 10;
      public static final int COLUMN_ADDRESS_POSTCODE = 11;
      public static final int COLUMN_ADDRESS_COUNTRY = 12;
      public static final int COLUMN_ADDRESS_TYPE = 4;

      // Website
      public static final int COLUMN_WEBSITE = 3;
      public static final int COLUMN_WEBSITE_TYPE = 4;
      public static final int COLUMN_WEBSITE_LABEL = 5;

      // Event
      public static final int COLUMN_EVENT_TYPE = 4;
      /**
       * Event date is DATA1 and its type DATA2, read first to choose birthday or anniversary.
       */
      public static final int COLUMN_EVENT_DATE = 3;

      // Note
      public static final int COLUMN_NOTES = 3;

      /**
       * The private constructor keeps this constants holder from being instantiated.
       */
      private ContactDataQuery() {
      }
   }

   /**
    * Query to get the raw contact id for a source id of an account.
    */
   protected static class UserContactIdQuery {

      public static final Uri CONTENT_URI = RawContacts.CONTENT_URI;

      /**
       * Three placeholders, filled in order with account type, account name and the server id
       * stored in SYNC1.
       */
      public static final String SELECTION = RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "=?"
               + " AND " + RawContacts.SYNC1 + "=?";

      public static String[] PROJECTION = new String[] { RawContacts._ID
      };

      /**
       * Index 0 is RawContacts._ID, the only projected column.
       */
      public static final int COLUMN_RAW_CONTACT_ID = 0;
   }

}
