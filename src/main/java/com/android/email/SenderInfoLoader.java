package com.android.email;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import androidx.loader.content.AsyncTaskLoader;

import com.google.common.collect.ImmutableMap;

import java.util.Set;

/**
 * Looks the senders' addresses up in the contacts and loads, for each one found, its contact
 * lookup uri and photo.
 */
public class SenderInfoLoader extends AsyncTaskLoader<ImmutableMap<String, ContactInfo>> {
    private static final String[] EMAIL_PROJECTION = {
            Email.ADDRESS, Email.CONTACT_ID, ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.PHOTO_ID
    };
    private static final String[] PHOTO_PROJECTION = {Photo.PHOTO};

    private final Set<String> senders;

    public SenderInfoLoader(Context context, Set<String> senders) {
        super(context);
        this.senders = senders;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public ImmutableMap<String, ContactInfo> loadInBackground() {
        ImmutableMap.Builder<String, ContactInfo> builder = ImmutableMap.builder();
        if (senders == null || senders.isEmpty()) {
            return builder.build();
        }
        ContentResolver resolver = getContext().getContentResolver();
        for (String address : senders) {
            Cursor cursor = resolver.query(Email.CONTENT_URI, EMAIL_PROJECTION,
                    Email.ADDRESS + "=?", new String[] {address}, null);
            if (cursor == null) {
                continue;
            }
            try {
                if (cursor.moveToFirst()) {
                    Uri lookupUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(1),
                            cursor.getString(2));
                    byte[] photo = cursor.isNull(3) ? null : loadPhoto(resolver, cursor.getLong(3));
                    builder.put(address, new ContactInfo(lookupUri, photo));
                }
            } finally {
                cursor.close();
            }
        }
        return builder.build();
    }

    private static byte[] loadPhoto(ContentResolver resolver, long photoId) {
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, PHOTO_PROJECTION,
                ContactsContract.Data._ID + "=?", new String[] {String.valueOf(photoId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }
}
