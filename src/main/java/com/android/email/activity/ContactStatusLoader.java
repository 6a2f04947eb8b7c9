package com.android.email.activity;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The other builds' look-up of an address in the device's contacts: the contact's photo and its lookup uri (through
 * which the callers read its name). An address no contact holds, or contacts that cannot be read, give
 * {@link Result#UNKNOWN}.
 */
public final class ContactStatusLoader {

    private ContactStatusLoader() {
    }

    /** A contact found for an address. */
    public static class Result {
        /** No contact for the address. */
        public static final Result UNKNOWN = new Result(null, null);

        /** The contact's photo, or null. */
        public final Bitmap mPhoto;
        /** The contact's lookup uri, or null. */
        public final Uri mLookupUri;

        Result(Bitmap photo, Uri lookupUri) {
            mPhoto = photo;
            mLookupUri = lookupUri;
        }
    }

    /** The address's contact with its photo. */
    public static Result load(Context context, String emailAddress) {
        return getContactInfo(context, emailAddress, true);
    }

    /** The address's contact; its photo is read when asked. */
    public static Result getContactInfo(Context context, String emailAddress, boolean loadPhoto) {
        if (TextUtils.isEmpty(emailAddress)) {
            return Result.UNKNOWN;
        }
        Uri uri = Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(emailAddress));
        try (Cursor c = context.getContentResolver().query(uri,
                new String[] {Email.CONTACT_ID, Contacts.LOOKUP_KEY}, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                return Result.UNKNOWN;
            }
            long contactId = c.getLong(0);
            Bitmap photo = null;
            if (loadPhoto) {
                try (InputStream in = Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId))) {
                    if (in != null) {
                        photo = BitmapFactory.decodeStream(in);
                    }
                }
            }
            return new Result(photo, Contacts.getLookupUri(contactId, c.getString(1)));
        } catch (RuntimeException | IOException e) {
            // No contacts provider to ask, or no permission to read it: no contact.
            return Result.UNKNOWN;
        }
    }
}
