package com.android.email;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Contact lookup URI and photo. The photo is held either as raw bytes or as a
 * decoded Bitmap, depending on the constructor used.
 */
public class ContactInfo {

    public final Uri uri;
    public final byte[] photoBytes;
    public final Bitmap photoBitmap;

    public ContactInfo(Uri contactLookupUri) {
        this(contactLookupUri, (Bitmap) null);
    }

    public ContactInfo(Uri contactLookupUri, byte[] photoBytes) {
        this(contactLookupUri, photoBytes, null);
    }

    public ContactInfo(Uri contactLookupUri, Bitmap photoBitmap) {
        this(contactLookupUri, null, photoBitmap);
    }

    /**
     * The public constructors set at most one of photoBytes and photoBitmap; the other stays null.
     */
    private ContactInfo(Uri contactLookupUri, byte[] photoBytes, Bitmap photoBitmap) {
        uri = contactLookupUri;
        this.photoBytes = photoBytes;
        this.photoBitmap = photoBitmap;
    }

    @Override
    public String toString() {
        // Shows the bitmap when set, otherwise the byte array's identity string rather than its
        // contents, or null when neither is set.
        return "{photo=" + (photoBitmap == null ? photoBytes : photoBitmap) + "}";
    }
}
