/*
 * Finds a contact photo by email address through the Contacts provider. When there is none, it
 * draws a placeholder: a colored square with initials, or a generic badge when there are no
 * initials. Background colors come from a 26-entry resource array, loaded once into a map keyed
 * 'A' to 'Z'. Badge bitmaps are cached by size. AvatarUtils overrides both lookups.
 */
package com.android.common.contacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utils for contacts photo.
 */
public class BaseAvatarUtils {
    private static final String TAG = BaseAvatarUtils.class.getSimpleName();
    private static final String[] PROJECTION_PHOTO_ID = {
        ContactsContract.Contacts.PHOTO_ID
    };

    private static final int COLUMN_PHOTO_ID = 0;
    private static final String[] PHOTO_PROJECTION = {
            ContactsContract.CommonDataKinds.Photo.PHOTO
    };

    private static final int COLUMN_PHOTO = 0;

    /**
     * Background color for each letter 'A' to 'Z', filled the first time an initials avatar is
     * drawn.
     */
    private static Map<Character, Integer> sAvatarBackgroundCache =
            new ConcurrentHashMap<Character, Integer>();
    /*
     * Key is the width of the avatar.
     */
    private static Map<Integer, Bitmap> sContactAvatarBitMap =
            new ConcurrentHashMap<Integer, Bitmap>();;
    /**
     * Set only after the color map has been filled from the resource array.
     */
    private static boolean sAvatarBackgroundCacheInitialized = false;

    /**
     * Tries the provider photo for selfId first. Only on a miss does it take initials from lookKey
     * and draw a placeholder width pixels square.
     */
    public Bitmap getAvatar(Context context, String selfId, String lookKey, int width, boolean isVip) {
        Bitmap contactAvatarBitmap = getAvatarFromContactsDatabase(context, selfId);
        if (contactAvatarBitmap == null) {
            String initials = ContactUtils.getInstance().getInitials(lookKey);
            contactAvatarBitmap = buildFakePhoto(context, initials, width);
        }
        return contactAvatarBitmap;
    }

    public Uri getAvatarUri(Context context, String selfId, String lookKey, int width, boolean isVip) {
        return null;
    }

    /**
     * Get avatar bitmap from contacts database, return null if not found.
     */
    public static Bitmap getAvatarFromContactsDatabase(Context context, String selfId) {
        // Uses two queries: the email lookup gives the PHOTO_ID of the matching contact, then that
        // id's data row gives the photo blob. Only the first match is used.
        final Uri uri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(selfId));
        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor c = contentResolver.query(uri, PROJECTION_PHOTO_ID, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                final long photoId = c.getLong(COLUMN_PHOTO_ID);
                final Uri cUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
                final Cursor cc = contentResolver.query(cUri, PHOTO_PROJECTION, null, null, null);
                try {
                    if (cc != null && cc.moveToFirst()) {
                        final byte[] photoData = cc.getBlob(COLUMN_PHOTO);
                        if (photoData != null) {
                            try {
                                // Running out of memory while decoding is logged and treated as
                                // having no photo. The nested finally blocks close both cursors on
                                // every path, including this early return.
                                return BitmapFactory.decodeByteArray(photoData, 0, photoData.length,
                                        null);
                            } catch (OutOfMemoryError e) {
                                Log.w(TAG, "Decoding bitmap failed with " + e.getMessage(), e);
                            }
                        }
                    }
                } finally {
                    if (cc != null) cc.close();
                }
            }
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /**
     * Badge bitmaps are cached by size and rebuilt if they were recycled. The square is filled
     * with the paint's current color before the badge is drawn over it with SRC_IN. It returns the
     * same fakePhoto it was given.
     */
    private static Bitmap buildGenericAvatarImage(Context context, Resources res, Bitmap fakePhoto,
            Canvas canvas, Paint paint, Rect bounds, int badgeSize) {
        Bitmap badgeBitmap = sContactAvatarBitMap.get(badgeSize);
        if (badgeBitmap == null || badgeBitmap.isRecycled()) {
            Drawable contactAvatarDrawable = res.getDrawable(R.drawable.no_contact);
            badgeBitmap = createBitmapFromDrawable(contactAvatarDrawable, badgeSize);
            sContactAvatarBitMap.put(badgeSize, badgeBitmap);
        }
        canvas.drawRect(bounds, paint);
        // Draw the generic avatar in centered square.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(badgeBitmap, bounds, bounds, paint);

        return fakePhoto;
    }

    private static Bitmap createBitmapFromDrawable(Drawable drawable, int badgeSize) {
        // RGB_565 has no alpha channel, so the badge bitmap is fully opaque.
        Bitmap computedBitmap = Bitmap.createBitmap(badgeSize, badgeSize, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(computedBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return computedBitmap;
    }

    @SuppressLint("DefaultLocale")
    public static Bitmap buildFakePhoto(Context context, String selfId, int badgeSize) {
        if (badgeSize <= 0) {
            badgeSize = 120; /* default int size of the contacts photo*/
        }
        final Resources res = context.getResources();
        // Create a square photo image for display and for bubbles.
        final Bitmap fakePhoto = Bitmap.createBitmap(badgeSize, badgeSize, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(fakePhoto);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect bounds = new Rect(0, 0, badgeSize, badgeSize);

        // Draw the generic avatar image when there are no initials.
        if (TextUtils.isEmpty(selfId)) {
            buildGenericAvatarImage(context, res, fakePhoto, canvas, paint, bounds, badgeSize);
        } else {
            // Fill with a color picked by the first initial, then draw the initials.
            if (!sAvatarBackgroundCacheInitialized) {
                final TypedArray array =
                        res.obtainTypedArray(R.array.avatar_color_backgrounds);
                char letter = 'A';
                // Maps 'A' to 'Z' onto array entries 0 to 25. An entry missing from the array
                // yields color 0.
                for (int i=0; i < 26; i++, letter++) {
                    sAvatarBackgroundCache.put(letter, array.getColor(i, 0));
                }
                array.recycle();
                sAvatarBackgroundCacheInitialized = true;
            }

            final char initial = selfId.charAt(0);
            final int backgroundColor;
            if (sAvatarBackgroundCache.containsKey(initial)) {
                backgroundColor = sAvatarBackgroundCache.get(initial);
            } else {
                // The map always holds 26 entries once filled, so the modulo never divides by
                // zero. For 'a' (97) the index is 97 % 26 = 19. The index follows the map's
                // iteration order, not the alphabet.
                backgroundColor = sAvatarBackgroundCache.values().toArray(
                        new Integer[sAvatarBackgroundCache.size()])[
                                (int)initial % sAvatarBackgroundCache.size()];
            }

            paint.setColor(backgroundColor);
            canvas.drawRect(bounds, paint);
            // Draw the initials in white, at the avatar text size.
            paint.setColor(0xffffffff);
            paint.setTextSize(res.getDimensionPixelSize(R.dimen.no_contact_text_size));
            // getTextBounds overwrites bounds, so this has to come after
            // the background has been drawn.
            paint.getTextBounds(selfId, 0, selfId.length(), bounds);
            // Centers the text: x = (badgeSize - text width) / 2 and baseline = (badgeSize + text
            // height) / 2. With a 120-pixel badge and text 40x30, that gives x 40 and baseline 75.
            canvas.drawText(selfId, (badgeSize - bounds.width()) >> 1,
                    (badgeSize + bounds.height()) >> 1, paint);
        }
        return fakePhoto;
    }
}
