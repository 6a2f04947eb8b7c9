package com.huawei.email.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Uris that the document picker (DocumentsUI) hands out, turned into the uris of the store that holds the file, as
 * the DRM manager reads them: a media document into its media store row, a document of the primary external
 * storage into its file. Any other uri is given back as it is.
 */
public class DocumentsUIUtil {
    private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";
    private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";

    public static Uri convertUri(Context context, Uri uri) {
        if (uri == null || !DocumentsContract.isDocumentUri(context, uri)) {
            return uri;
        }
        // A document id is "type:rest", such as "image:12" or "primary:Download/a.dcf"
        String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
        if (parts.length < 2) {
            return uri;
        }
        if (MEDIA_DOCUMENTS.equals(uri.getAuthority())) {
            Uri base;
            if ("image".equals(parts[0])) {
                base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(parts[0])) {
                base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(parts[0])) {
                base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                return uri;
            }
            try {
                return ContentUris.withAppendedId(base, Long.parseLong(parts[1]));
            } catch (NumberFormatException e) {
                return uri;
            }
        }
        if (EXTERNAL_STORAGE_DOCUMENTS.equals(uri.getAuthority()) && "primary".equalsIgnoreCase(parts[0])) {
            return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), parts[1]));
        }
        return uri;
    }
}
