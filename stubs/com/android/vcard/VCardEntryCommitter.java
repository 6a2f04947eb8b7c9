package com.android.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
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
import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the Android vCard library's entry committer (no registry serves the library): each entry becomes a
 * raw contact of its account, with a data row for each of its values; the raw contacts' uris are kept.
 */
public class VCardEntryCommitter implements VCardEntryHandler {
    private final ContentResolver mResolver;
    private final ArrayList<Uri> mCreatedUris = new ArrayList<Uri>();

    public VCardEntryCommitter(ContentResolver resolver) {
        mResolver = resolver;
    }

    public ArrayList<Uri> getCreatedUris() {
        return mCreatedUris;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Account account = entry.getAccount();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, account != null ? account.name : null)
                .withValue(RawContacts.ACCOUNT_TYPE, account != null ? account.type : null).build());
        VCardEntry.NameData name = entry.getNameData();
        if (name != null) {
            ops.add(data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.FAMILY_NAME, name.getFamily())
                    .withValue(StructuredName.GIVEN_NAME, name.getGiven())
                    .withValue(StructuredName.MIDDLE_NAME, name.getMiddle()).build());
        }
        for (VCardEntry.NicknameData nickname : entry.getNickNameList()) {
            ops.add(data(Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, nickname.getNickname()).build());
        }
        for (VCardEntry.EmailData email : entry.getEmailList()) {
            ops.add(data(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email.getAddress())
                    .withValue(Email.TYPE, email.getType()).build());
        }
        for (VCardEntry.PhoneData phone : entry.getPhoneList()) {
            ops.add(data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone.getNumber())
                    .withValue(Phone.TYPE, phone.getType()).build());
        }
        for (VCardEntry.ImData im : entry.getImList()) {
            ops.add(data(Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, im.getAddress()).withValue(Im.TYPE, im.getType())
                    .withValue(Im.PROTOCOL, im.getProtocol()).withValue(Im.CUSTOM_PROTOCOL, im.getCustomProtocol())
                    .build());
        }
        for (VCardEntry.OrganizationData organization : entry.getOrganizationList()) {
            ops.add(data(Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, organization.getOrganizationName())
                    .withValue(Organization.TITLE, organization.getTitle()).build());
        }
        for (VCardEntry.PostalData postal : entry.getPostalList()) {
            ops.add(data(StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.STREET, postal.getStreet())
                    .withValue(StructuredPostal.CITY, postal.getLocalty())
                    .withValue(StructuredPostal.REGION, postal.getRegion())
                    .withValue(StructuredPostal.POSTCODE, postal.getPostalCode())
                    .withValue(StructuredPostal.COUNTRY, postal.getCountry())
                    .withValue(StructuredPostal.TYPE, postal.getType()).build());
        }
        for (VCardEntry.WebsiteData website : entry.getWebsiteList()) {
            ops.add(data(Website.CONTENT_ITEM_TYPE).withValue(Website.URL, website.getWebsite())
                    .withValue(Website.TYPE, website.getType()).withValue(Website.LABEL, website.getLabel()).build());
        }
        if (entry.getBirthday() != null) {
            ops.add(data(Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, entry.getBirthday())
                    .withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build());
        }
        if (entry.getAnniversary() != null) {
            ops.add(data(Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, entry.getAnniversary())
                    .withValue(Event.TYPE, Event.TYPE_ANNIVERSARY).build());
        }
        for (VCardEntry.NoteData note : entry.getNotes()) {
            ops.add(data(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note.getNote()).build());
        }
        for (VCardEntry.PhotoData photo : entry.getPhotoList()) {
            ops.add(data(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, photo.getBytes())
                    .withValue(Data.IS_PRIMARY, photo.isPrimary() ? 1 : 0).build());
        }
        try {
            ContentProviderResult[] results = mResolver.applyBatch(ContactsContract.AUTHORITY, ops);
            mCreatedUris.add(results.length > 0 ? results[0].uri : null);
        } catch (Exception e) {
            Log.e("VCardEntryCommitter", "Contact not stored: " + e);
            mCreatedUris.add(null);
        }
    }

    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }
}
