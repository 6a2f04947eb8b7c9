package com.android.mail.photomanager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.LruCache;

import com.android.email.EmailApplication;
import com.huawei.emailcommon.utility.HwUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Huawei build's contact photo manager, with the one call its avatar helper makes: the photo
 * of the contact that holds an address, at the asked size. A photo read from the contacts provider
 * is kept by address and size, and an address whose contact has no photo gives null.
 */
public class ContactPhotoManager {
    private static final LruCache<String, Bitmap> sPhotoCache = new LruCache<String, Bitmap>(64);

    public static Bitmap loadCachedPhotoBitmap(String address, int width, int height) {
        if (address == null || width <= 0 || height <= 0) {
            return null;
        }
        final String key = address + "|" + width + "x" + height;
        Bitmap photo = sPhotoCache.get(key);
        if (photo != null && !photo.isRecycled()) {
            return photo;
        }
        final Context context = EmailApplication.getInstance2();
        final Uri lookupUri = HwUtils.queryContactAddress(context, address);
        if (lookupUri == null) {
            return null;
        }
        final ContentResolver resolver = context.getContentResolver();
        try {
            final Uri contactUri = ContactsContract.Contacts.lookupContact(resolver, lookupUri);
            if (contactUri == null) {
                return null;
            }
            photo = decodeScaled(resolver, contactUri, width, height);
        } catch (SecurityException e) {
            return null;
        }
        if (photo != null) {
            sPhotoCache.put(key, photo);
        }
        return photo;
    }

    private static Bitmap decodeScaled(ContentResolver resolver, Uri contactUri, int width, int height) {
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri)) {
            final Bitmap decoded = in != null ? BitmapFactory.decodeStream(in) : null;
            if (decoded == null) {
                return null;
            }
            return Bitmap.createScaledBitmap(decoded, width, height, true);
        } catch (IOException e) {
            return null;
        }
    }
}
