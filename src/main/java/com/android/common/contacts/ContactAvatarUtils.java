/*
 * Builds a Contacts provider URI under the contact's entry, with an avatar path and width, height
 * and VIP query parameters, and reads an image from it. getAvatarFromContactsDatabase builds that
 * URI, opens it as an asset file descriptor, copies the stream into memory in 16 KB chunks and
 * decodes it. An IOException is logged and gives null. When no contact matches the email, the
 * contact id stays 0 and the lookup key is added as a name parameter.
 */
package com.android.common.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Utils for contacts photo.
 */
public class ContactAvatarUtils {
    private static final String AVATAR_CONTENT = "avatar";
    private static final String AVATAR_WIDTH_KEY = "width";
    private static final String AVATAR_HEIGHT_KEY = "height";
    private static final String AVATAR_VIP_KEY = "vip";
    private static final String AVATAR_NAME_KEY = "name";
    private static final String TAG = ContactAvatarUtils.class.getSimpleName();
    private static final int COLUMN_CONTACT_ID = 0;
    private static final String[] CONTACT_PROJECTION = {
        ContactsContract.Data.CONTACT_ID
    };
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * FileNotFoundException from opening the URI is an IOException, so it is caught and gives
     * null. The finally block closes the stream and the descriptor even if decoding throws.
     * Undecodable bytes make BitmapFactory return null.
     */
    public static Bitmap getAvatarFromContactsDatabase(Context context, String selfId, String lookKey, int width, boolean isVip) {
        Uri uri = getAvatarUriFromContactsDatabase(context, selfId, lookKey,  width, isVip);
        ContentResolver contentResolver = context.getContentResolver();
        try {
            AssetFileDescriptor fd = contentResolver.openAssetFileDescriptor(uri, "r");
            if (fd != null) {
                FileInputStream fis = fd.createInputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                int size = 0;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while ((size = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, size);
                    }
                    return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
                } finally {
                    fis.close();
                    fd.close();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Getting avatar from contacts fails", e);
        }
        return null;
    }

    public static Uri getAvatarUriFromContactsDatabase(Context context, String selfId, String lookKey, int width, boolean isVip) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(selfId));
        Cursor c = cr.query(uri, CONTACT_PROJECTION, null, null, null);
        long contactId = 0;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    contactId = c.getLong(COLUMN_CONTACT_ID);
                }
            } finally {
                c.close();
            }
        }
        width = width <= 0 ? AvatarCache.DEFAULT_AVATAR_WIDTH : width;
        String strAvatarWidth = Integer.toString(width);
        String sVip = Boolean.toString(isVip);
        Uri.Builder uriBuilder =
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId).buildUpon();
        uriBuilder.appendPath(AVATAR_CONTENT)
        .appendQueryParameter(AVATAR_WIDTH_KEY, strAvatarWidth)
        .appendQueryParameter(AVATAR_HEIGHT_KEY, strAvatarWidth)
        .appendQueryParameter(AVATAR_VIP_KEY, sVip);
        if (contactId == 0) {
            uriBuilder.appendQueryParameter(AVATAR_NAME_KEY, lookKey);
        }
        return uriBuilder.build();
    }
}
