/*
 * Queues ContentProviderOperation inserts, updates and deletes for one raw contact into a shared
 * BatchOperation, so a caller can apply them together against the contacts provider. A caller
 * picks one constructor or factory. The new-contact path queues the raw contact insert first and
 * links every later data row to it through a back reference. The existing-contact path writes the
 * known raw contact id into each row. The add and update methods refill the single mValues buffer
 * and hand it to addInsertOp or addUpdateOp, and only the first operation this object queues is
 * marked as a yield point. Every builder goes through addCallerIsSyncAdapterParameter, which tags
 * the URI when the work comes from sync.
 */
package com.amazon.syncadapter;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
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
import android.text.TextUtils;

import com.amazon.pim.sync.utils.BatchOperation;
import com.android.vcard.VCardEntry;
import com.google.common.annotations.VisibleForTesting;

/**
 * Class that batches operations for communicating with the ContactContract.java
 */
public class ContactOperations
{
    /**
     * Shared batch that may also hold operations from other contacts; every operation built here
     * is appended to it in call order.
     */
    @VisibleForTesting
    final BatchOperation mBatchOperation;

    /**
     * Scratch buffer reused by every add and update method: each one clears it, fills it and
     * passes it to a builder, so its contents only matter between a clear and the following
     * addInsertOp or addUpdateOp.
     */
    @VisibleForTesting
    final ContentValues mValues;

    /**
     * Index in the batch of this contact's raw contact insert, used as a back reference by data
     * rows; set only on the new-contact path.
     */
    @VisibleForTesting
    int mBackReference;

    /**
     * Chooses how data rows get their RAW_CONTACT_ID: true links them to the queued raw contact
     * insert, false writes mRawContactId directly.
     */
    @VisibleForTesting
    boolean mIsNewContact;

    /**
     * Only read when mIsNewContact is false.
     */
    @VisibleForTesting
    long mRawContactId;

    /**
     * True until this object queues its first operation, so only that operation may yield. The
     * provider can then pause between contacts but not inside one contact's rows.
     */
    @VisibleForTesting
    boolean mIsYieldAllowed;

    /**
     * When true, each URI gets the caller-is-sync-adapter query parameter.
     */
    @VisibleForTesting
    boolean mIsSyncOperation;

    /**
     * Delegates to the new-contact constructor, so the raw contact insert is already in the batch
     * when this returns.
     */
    public static ContactOperations createNewContact(Context context, String webDavId, String accountName, String accountType,
            boolean isSyncOperation, BatchOperation batchOperation)
    {
        return new ContactOperations(context, webDavId, accountName, accountType, isSyncOperation, batchOperation);
    }

    /**
     * Queues nothing; operations are only added by later calls.
     */
    public static ContactOperations updateExistingContact(Context context, long rawContactId, boolean isSyncOperation,
            BatchOperation batchOperation)
    {
        return new ContactOperations(context, rawContactId, isSyncOperation, batchOperation);
    }

    /**
     * Base setup shared by the other two constructors; yield starts allowed so the first queued
     * operation can become a yield point.
     */
    public ContactOperations(Context context, boolean isSyncOperation, BatchOperation batchOperation)
    {
        this.mValues = new ContentValues();
        this.mIsYieldAllowed = true;
        this.mIsSyncOperation = isSyncOperation;
        this.mBatchOperation = batchOperation;
    }

    public ContactOperations(Context context, String webDavId, String accountName, String accountType, boolean isSyncOperation,
            BatchOperation batchOperation)
    {
        this(context, isSyncOperation, batchOperation);
        // The batch size before adding equals the index the raw contact insert is about to take.
        // With 5 operations already queued, the insert becomes operation 5 and data rows refer
        // back to 5.
        this.mBackReference = this.mBatchOperation.size();
        this.mIsNewContact = true;
        this.mValues.put(
                ContactsContract.RawContacts.SOURCE_ID,
                webDavId);
        this.mValues.put(
                ContactsContract.RawContacts.ACCOUNT_TYPE,
                accountType);
        this.mValues.put(
                ContactsContract.RawContacts.ACCOUNT_NAME,
                accountName);

        // The raw contact insert is always built with yield allowed, making it the yield point for
        // this contact's group.
        ContentProviderOperation.Builder builder = newInsertCpo(RawContacts.CONTENT_URI, this.mIsSyncOperation, true)
                .withValues(this.mValues);
        // Turned off before the data rows are queued, so none of them can yield between this
        // insert and themselves.
        this.mIsYieldAllowed = false;
        this.mBatchOperation.add(builder.build());
    }

    /**
     * Data rows get rawContactId written into them instead of a back reference.
     */
    public ContactOperations(Context context, long rawContactId, boolean isSyncOperation, BatchOperation batchOperation)
    {
        this(context, isSyncOperation, batchOperation);
        this.mIsNewContact = false;
        this.mRawContactId = rawContactId;
    }

    /**
     * Builds a StructuredName row from the non-empty name parts. A null nameData, or one whose
     * parts are all empty, queues nothing. Returns this so calls can be chained.
     */
    public ContactOperations addName(VCardEntry.NameData nameData)
    {
        if (nameData != null)
        {
            this.mValues.clear();
            addEntityElement(
                    StructuredName.GIVEN_NAME,
                    nameData.getGiven());
            addEntityElement(
                    StructuredName.MIDDLE_NAME,
                    nameData.getMiddle());
            addEntityElement(
                    StructuredName.FAMILY_NAME,
                    nameData.getFamily());
            addEntityElement(
                    StructuredName.PHONETIC_GIVEN_NAME,
                    nameData.getPhoneticGiven());
            addEntityElement(
                    StructuredName.PHONETIC_MIDDLE_NAME,
                    nameData.getPhoneticMiddle());
            addEntityElement(
                    StructuredName.PHONETIC_FAMILY_NAME,
                    nameData.getPhoneticFamily());
            // The MIME type is added only after the emptiness check, so it alone can never cause
            // an empty row to be inserted.
            if (this.mValues.size() > 0)
            {
                this.mValues.put(
                        ContactsContract.Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE);
                addInsertOp();
            }
        }
        return this;
    }

    /**
     * Skips null and empty strings, so callers can test mValues.size() to see whether any real
     * value was given.
     */
    private void addEntityElement(String element, String value)
    {
        if (TextUtils.isEmpty(value) == false)
        {
            this.mValues.put(
                    element,
                    value);
        }
    }

    /**
     * Puts newValue only when it differs from oldValue, and TextUtils.equals counts two nulls as
     * equal. For example, old "Ann" and new "Anna" puts "Anna", while a null new value against
     * "Ann" puts null into the column.
     */
    private void updateEntityElement(String element, String oldValue, String newValue)
    {
        if (TextUtils.equals(
                oldValue,
                newValue) == false)
        {
            this.mValues.put(
                    element,
                    newValue);
        }
    }

    /**
     * Integer counterpart of the string version: old type 1 and new type 2 puts 2, and equal types
     * put nothing.
     */
    private void updateEntityElement(String element, int oldValue, int newValue)
    {
        if (oldValue != newValue)
        {
            this.mValues.put(
                    element,
                    newValue);
        }
    }

    /**
     * Queues a Nickname row only for a non-empty name.
     */
    public ContactOperations addNickname(String nickName)
    {
        this.mValues.clear();
        addEntityElement(
                Nickname.NAME,
                nickName);
        if (this.mValues.size() > 0)
        {
            this.mValues.put(
                    ContactsContract.Data.MIMETYPE,
                    Nickname.CONTENT_ITEM_TYPE);
            addInsertOp();
        }
        return this;
    }

    /**
     * A null or empty address queues nothing; otherwise the type is stored as given, with no check
     * on its range.
     */
    public ContactOperations addEmail(String email, int emailType)
    {
        this.mValues.clear();
        if (TextUtils.isEmpty(email) == false)
        {
            this.mValues.put(
                    ContactsContract.Data.MIMETYPE,
                    Email.CONTENT_ITEM_TYPE);

            this.mValues.put(
                    Email.DATA,
                    email);

            this.mValues.put(
                    Email.TYPE,
                    Integer.valueOf(emailType));

            addInsertOp();
        }
        return this;
    }

    /**
     * A null entry, or one with an empty address, queues nothing.
     */
    public ContactOperations addIm(VCardEntry.ImData addData)
    {
        if (addData != null)
        {
            this.mValues.clear();
            if (TextUtils.isEmpty(addData.getAddress()) == false)
            {
                this.mValues.put(
                        ContactsContract.Data.MIMETYPE,
                        Im.CONTENT_ITEM_TYPE);
                this.mValues.put(
                        Im.DATA,
                        addData.getAddress());
                this.mValues.put(
                        Im.TYPE,
                        addData.getType());
                int protocol = addData.getProtocol();
                this.mValues.put(
                        Im.PROTOCOL,
                        protocol);
                // The custom protocol name is stored only for the custom protocol; for other
                // protocols the column is left out.
                if (protocol == Im.PROTOCOL_CUSTOM)
                {
                    this.mValues.put(
                            Im.CUSTOM_PROTOCOL,
                            addData.getCustomProtocol());
                }

                addInsertOp();
            }
        }
        return this;
    }

    /**
     * Same pattern as addEmail: no row is queued for a null or empty number.
     */
    public ContactOperations addPhone(String phone, int phoneType)
    {
        this.mValues.clear();

        if (TextUtils.isEmpty(phone) == false)
        {
            this.mValues.put(
                    ContactsContract.Data.MIMETYPE,
                    Phone.CONTENT_ITEM_TYPE);

            this.mValues.put(
                    Phone.TYPE,
                    Integer.valueOf(phoneType));

            this.mValues.put(
                    Phone.NUMBER,
                    phone);

            addInsertOp();
        }
        return this;
    }

    /**
     * One Organization row carries both fields and is queued when at least one of them is
     * non-empty.
     */
    public ContactOperations addOrganization(String jobTitle, String company)
    {
        this.mValues.clear();
        addEntityElement(
                Organization.TITLE,
                jobTitle);

        addEntityElement(
                Organization.COMPANY,
                company);

        if (this.mValues.size() > 0)
        {
            this.mValues.put(
                    ContactsContract.Data.MIMETYPE,
                    Organization.CONTENT_ITEM_TYPE);
            addInsertOp();
        }
        return this;
    }

    public ContactOperations addAddress(VCardEntry.PostalData address)
    {
        if (address != null)
        {
            this.mValues.clear();
            addEntityElement(
                    StructuredPostal.COUNTRY,
                    address.getCountry());
            addEntityElement(
                    StructuredPostal.STREET,
                    address.getStreet());
            addEntityElement(
                    StructuredPostal.CITY,
                    address.getLocalty());
            addEntityElement(
                    StructuredPostal.REGION,
                    address.getRegion());
            addEntityElement(
                    StructuredPostal.POSTCODE,
                    address.getPostalCode());

            // The type is added after this size check, so an address whose text parts are all
            // empty queues nothing even if it has a type.
            if (this.mValues.size() > 0)
            {
                this.mValues.put(
                        ContactsContract.Data.MIMETYPE,
                        StructuredPostal.CONTENT_ITEM_TYPE);
                this.mValues.put(
                        StructuredPostal.TYPE,
                        address.getType());
                addInsertOp();
            }
        }
        return this;
    }

    public ContactOperations addWebsite(String website, int websiteType, String customType)
    {
        this.mValues.clear();

        if (TextUtils.isEmpty(website) == false)
        {
            this.mValues.put(
                    ContactsContract.Data.MIMETYPE,
                    Website.CONTENT_ITEM_TYPE);
            this.mValues.put(
                    Website.URL,
                    website);
            this.mValues.put(
                    Website.TYPE,
                    websiteType);
            // The label is written only for the custom type; a label passed with any other type is
            // ignored.
            if (websiteType == Website.TYPE_CUSTOM)
            {
                this.mValues.put(
                        Website.LABEL,
                        customType);
            }

            addInsertOp();
        }
        return this;
    }

    /**
     * The date string is stored as given, without parsing.
     */
    public ContactOperations addEvent(String date, int eventType)
    {
        this.mValues.clear();

        if (TextUtils.isEmpty(date) == false)
        {
            this.mValues.put(
                    ContactsContract.Data.MIMETYPE,
                    Event.CONTENT_ITEM_TYPE);
            this.mValues.put(
                    Event.TYPE,
                    eventType);
            this.mValues.put(
                    Event.START_DATE,
                    date);

            addInsertOp();
        }

        return this;
    }

    /**
     * Queues a Note row only for non-empty text.
     */
    public ContactOperations addNotes(String notes)
    {
        this.mValues.clear();
        addEntityElement(
                Note.NOTE,
                notes);
        if (this.mValues.size() > 0)
        {
            this.mValues.put(
                    ContactsContract.Data.MIMETYPE,
                    Note.CONTENT_ITEM_TYPE);
            addInsertOp();
        }
        return this;
    }

    /**
     * The photo bytes go in as given. IS_PRIMARY is set only when the photo is primary; otherwise
     * the column is left out of the row.
     */
    public ContactOperations addPhoto(VCardEntry.PhotoData photo)
    {
        this.mValues.clear();
        if (photo != null)
        {
            this.mValues.put(
                    ContactsContract.Data.MIMETYPE,
                    Photo.CONTENT_ITEM_TYPE);
            this.mValues.put(
                    Photo.PHOTO,
                    photo.getBytes());
            if (photo.isPrimary() == true)
            {
                this.mValues.put(
                        Photo.IS_PRIMARY,
                        Integer.valueOf(1));
            }
            addInsertOp();
        }
        return this;
    }

    /**
     * Compares each stored name part with the server part and queues one update to the name row
     * holding only the parts that changed. Nothing is queued when both sides agree or when either
     * side is null.
     */
    public ContactOperations updateName(RawContact client, VCardEntry.NameData server)
    {
        if ((client != null) && (server != null))
        {
            this.mValues.clear();
            updateEntityElement(
                    StructuredName.GIVEN_NAME,
                    client.getFirstName(),
                    server.getGiven());
            updateEntityElement(
                    StructuredName.MIDDLE_NAME,
                    client.getMiddleName(),
                    server.getMiddle());
            updateEntityElement(
                    StructuredName.FAMILY_NAME,
                    client.getLastName(),
                    server.getFamily());
            updateEntityElement(
                    StructuredName.PHONETIC_GIVEN_NAME,
                    client.getPhoneticFirstName(),
                    server.getPhoneticGiven());
            updateEntityElement(
                    StructuredName.PHONETIC_MIDDLE_NAME,
                    client.getPhoneticMiddleName(),
                    server.getPhoneticMiddle());
            updateEntityElement(
                    StructuredName.PHONETIC_FAMILY_NAME,
                    client.getPhoneticLastName(),
                    server.getPhoneticFamily());

            if (this.mValues.size() > 0)
            {
                addUpdateOp(client.getNameUri());
            }
        }
        return this;
    }

    /**
     * The server value is the new value and the client value is the old one; nothing is queued
     * when they match.
     */
    public ContactOperations updateNickname(Uri uri, String server, String client)
    {
        this.mValues.clear();
        updateEntityElement(
                Nickname.NAME,
                client,
                server);
        if (this.mValues.size() > 0)
        {
            addUpdateOp(uri);
        }
        return this;
    }

    /**
     * Address and type are compared separately, so a type change alone still queues an update
     * holding just TYPE.
     */
    public ContactOperations updateEmail(Uri uri, String server, int serverType, String client, int clientType)
    {
        this.mValues.clear();
        updateEntityElement(
                Email.DATA,
                client,
                server);
        updateEntityElement(
                Email.TYPE,
                clientType,
                serverType);
        if (this.mValues.size() > 0)
        {
            addUpdateOp(uri);
        }
        return this;
    }

    /**
     * Protocol, type and address are compared against the stored values; the row URI comes from
     * the client entry.
     */
    public ContactOperations updateIm(RawContact.ImInfo client, VCardEntry.ImData addData)
    {
        if ((client != null) && (addData != null))
        {
            this.mValues.clear();
            int protocol = addData.getProtocol();
            updateEntityElement(
                    Im.PROTOCOL,
                    client.getProtocol(),
                    protocol);
            updateEntityElement(
                    Im.TYPE,
                    client.getType(),
                    addData.getType());
            updateEntityElement(
                    Im.DATA,
                    client.getUserName(),
                    addData.getAddress());
            // This column is put without a comparison, so an entry with the custom protocol always
            // queues an update even when nothing else differs.
            if (protocol == Im.PROTOCOL_CUSTOM)
            {
                this.mValues.put(
                        Im.CUSTOM_PROTOCOL,
                        addData.getCustomProtocol());
            }
            if (this.mValues.size() > 0)
            {
                addUpdateOp(client.getUri());
            }
        }
        return this;
    }

    /**
     * Number and type are compared separately, as in updateEmail.
     */
    public ContactOperations updatePhone(Uri uri, String server, int serverType, String client, int clientType)
    {
        this.mValues.clear();
        updateEntityElement(
                Phone.NUMBER,
                client,
                server);
        updateEntityElement(
                Phone.TYPE,
                clientType,
                serverType);
        if (this.mValues.size() > 0)
        {
            addUpdateOp(uri);
        }
        return this;
    }

    /**
     * The parameter named server holds the new title and newCompany holds the new company; each is
     * compared with its client value.
     */
    public ContactOperations updateOrganization(Uri uri, String server, String clientTitle, String newCompany,
            String clientCompany)
    {
        this.mValues.clear();
        updateEntityElement(
                Organization.TITLE,
                clientTitle,
                server);
        updateEntityElement(
                Organization.COMPANY,
                clientCompany,
                newCompany);
        if (this.mValues.size() > 0)
        {
            addUpdateOp(uri);
        }
        return this;
    }

    /**
     * Type and each address part are compared separately, and null server or client data queues
     * nothing. The server locality is compared with the client city, and the region with the
     * client state.
     */
    public ContactOperations updateAddress(Uri uri, VCardEntry.PostalData server, int serverType, RawContact.Address client,
            int clientType)
    {
        if ((server != null) && (client != null))
        {
            this.mValues.clear();
            updateEntityElement(
                    StructuredPostal.TYPE,
                    clientType,
                    serverType);
            updateEntityElement(
                    StructuredPostal.STREET,
                    client.getStreet(),
                    server.getStreet());
            updateEntityElement(
                    StructuredPostal.CITY,
                    client.getCity(),
                    server.getLocalty());
            updateEntityElement(
                    StructuredPostal.REGION,
                    client.getState(),
                    server.getRegion());
            updateEntityElement(
                    StructuredPostal.POSTCODE,
                    client.getPostalCode(),
                    server.getPostalCode());
            updateEntityElement(
                    StructuredPostal.COUNTRY,
                    client.getCountry(),
                    server.getCountry());

            if (this.mValues.size() > 0)
            {
                addUpdateOp(uri);
            }
        }
        return this;
    }

    /**
     * URL, label and type are each compared, so a label can change without the type changing.
     */
    public ContactOperations updateWebsite(Uri uri, String server, int serverType, String serverLable, String client,
            int clientType, String clientLabel)
    {
        this.mValues.clear();
        updateEntityElement(
                Website.URL,
                client,
                server);
        updateEntityElement(
                Website.LABEL,
                clientLabel,
                serverLable);
        updateEntityElement(
                Website.TYPE,
                clientType,
                serverType);
        if (this.mValues.size() > 0)
        {
            addUpdateOp(uri);
        }
        return this;
    }

    /**
     * Only the start date is compared; the event type is not touched.
     */
    public ContactOperations updateEvent(Uri uri, String server, String client)
    {
        this.mValues.clear();
        updateEntityElement(
                Event.START_DATE,
                client,
                server);
        if (this.mValues.size() > 0)
        {
            addUpdateOp(uri);
        }
        return this;
    }

    /**
     * Queues an update only when the note text differs.
     */
    public ContactOperations updateNotes(Uri uri, String server, String client)
    {
        this.mValues.clear();
        updateEntityElement(
                Note.NOTE,
                client,
                server);
        if (this.mValues.size() > 0)
        {
            addUpdateOp(uri);
        }
        return this;
    }

    /**
     * No comparison is made here: any non-null photo queues an update carrying the full bytes and
     * the MIME type.
     */
    public ContactOperations updatePhoto(Uri uri, VCardEntry.PhotoData addPhoto)
    {
        this.mValues.clear();
        if (addPhoto != null)
        {
            this.mValues.put(
                    ContactsContract.Data.MIMETYPE,
                    Photo.CONTENT_ITEM_TYPE);
            this.mValues.put(
                    Photo.PHOTO,
                    addPhoto.getBytes());
            if (addPhoto.isPrimary() == true)
            {
                this.mValues.put(
                        Photo.IS_PRIMARY,
                        Integer.valueOf(1));
            }

            addUpdateOp(uri);
        }
        return this;
    }

    /**
     * Maps the flag to 1 or 0 and always queues an update of the DIRTY column at uri.
     */
    public ContactOperations updateDirtyFlag(Uri uri, boolean isDirty)
    {
        int dirty;
        if (isDirty == true)
        {
            dirty = 1;
        }
        else
        {
            dirty = 0;
        }
        this.mValues.clear();
        this.mValues.put(
                RawContacts.DIRTY,
                Integer.valueOf(dirty));
        addUpdateOp(uri);
        return this;
    }

    /**
     * Inserts into the data table. For an existing contact, RAW_CONTACT_ID comes from
     * mRawContactId. For a new one, it is filled by back reference from the raw contact insert
     * result, so a new contact's data rows must stay in the same batch as that insert.
     */
    private void addInsertOp()
    {
        if (!this.mIsNewContact)
        {
            this.mValues.put(
                    Data.RAW_CONTACT_ID,
                    Long.valueOf(this.mRawContactId));
        }
        ContentProviderOperation.Builder builder = newInsertCpo(Data.CONTENT_URI, this.mIsSyncOperation, this.mIsYieldAllowed);
        builder.withValues(this.mValues);
        if (this.mIsNewContact)
        {
            builder.withValueBackReference(
                    Data.RAW_CONTACT_ID,
                    this.mBackReference);
        }
        // Every later operation from this object is queued without yield.
        this.mIsYieldAllowed = false;
        this.mBatchOperation.add(builder.build());
    }

    /**
     * Updates the row at uri with the current mValues. Callers fill mValues first and, except for
     * updatePhoto and updateDirtyFlag, queue this only when something changed.
     */
    private void addUpdateOp(Uri uri)
    {
        ContentProviderOperation.Builder builder = newUpdateCpo(uri, this.mIsSyncOperation, this.mIsYieldAllowed).withValues(
                this.mValues);
        this.mIsYieldAllowed = false;
        this.mBatchOperation.add(builder.build());
    }

    /**
     * Takes its sync and yield settings from the arguments rather than from the fields, but still
     * turns off yield for later operations from this object.
     */
    public void addDeleteOp(Uri uri, boolean isSyncOperation, boolean isYieldAllowed)
    {
        ContentProviderOperation.Builder builder = newDeleteCpo(uri, isSyncOperation, isYieldAllowed);
        this.mIsYieldAllowed = false;
        this.mBatchOperation.add(builder.build());
    }

    /**
     * The three factory helpers differ only in the operation kind; each tags the URI when needed
     * and sets the yield flag.
     */
    public static ContentProviderOperation.Builder newInsertCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed)
    {
        return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(
                uri,
                isSyncOperation)).withYieldAllowed(isYieldAllowed);
    }

    public static ContentProviderOperation.Builder newUpdateCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed)
    {
        return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(
                uri,
                isSyncOperation)).withYieldAllowed(isYieldAllowed);
    }

    public static ContentProviderOperation.Builder newDeleteCpo(Uri uri, boolean isSyncOperation, boolean isYieldAllowed)
    {
        return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(
                uri,
                isSyncOperation)).withYieldAllowed(isYieldAllowed);
    }

    /**
     * For sync operations, appends the caller-is-sync-adapter parameter set to "true", which tells
     * the contacts provider the change comes from a sync adapter; otherwise the URI is returned
     * unchanged.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation)
    {
        if (isSyncOperation == true)
        {
            return uri.buildUpon().appendQueryParameter(
                    ContactsContract.CALLER_IS_SYNCADAPTER,
                    "true").build();
        }
        else
        {
            return uri;
        }
    }
}
