/*
 * Detects whether a file is DRM-protected and reads its DRM metadata through DrmManagerClient. The
 * uri entry points first turn a uri into a path: a file uri gives its own path, and any other uri
 * gives column 0 of a content query. That path then goes to the path-based checks. isDrmFile asks
 * the framework for the original MIME type and whether it can handle the file. getDrmFileInfo then
 * reads metadata under key names fetched by reflection, and canTransfer checks the rights status;
 * each check opens its own client and releases it in a finally block.
 */
package com.android.email;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.android.emailcommon.utility.LogHelper;
import com.android.emailcommon.utility.Utility;

import java.lang.reflect.Field;

public class DrmUtility {

    public static final String OMA_DRM_MESSAGE_MIMETYPE = "OMA_DRM_MESSAGE_MIMETYPE";

    /**
     * Looked up by name at runtime; when it cannot be loaded, getDrmFileInfo returns null before
     * touching the DRM framework.
     */
    private static final String METADATAKEY_CLASS = "android.drm.DrmStore$MetadataKey";

    /**
     * When the framework returns no metadata, getDrmFileInfo still returns this object with null
     * strings, zero size and false.
     */
    public static class DRMInfo {
        public String mMimeType;
        public String mContentURI;
        public long mSize;
        public boolean mCanBeTransfer;
    }

    public static int DRM_FL = 1;
    public static int DRM_CD = 2;
    public static int DRM_SD = 3;

    /**
     * getLocalFilePath reads only column 0, which is the display name for contacts uris and the
     * data column for all other uris.
     */
    private static final String[] CONTACTS_FILE_META_COLUMNS =
            new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
    private static final String[] ATTACHMENT_FILE_META_COLUMNS =
            new String[] {MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE};

    /**
     * The uri must be non-null with a scheme, because getFilePath dereferences both; a uri that
     * resolves to no path gives false.
     */
    public static boolean isDrm(Context context, Uri uri) {
        // The uri is logged only when the flag checked through Utility.testTargetCopy is off.
        if (uri != null && !Utility.testTargetCopy("ZTE_FEATURE_DISABLE_SENSITIVE_PRINT")) {
            LogHelper.d("Email", "drmfile uri= " + uri.toString());
        }
        String path = getFilePath(context, uri);
        boolean isDrmFile = false;
        if (path != null) {
            isDrmFile = isDrmFile(context, path);
        }
        if (uri != null) {
            LogHelper.d("Email", "isDrmFile = " + isDrmFile);
        }
        return isDrmFile;
    }

    /**
     * Returns null when the uri resolves to no path, and in every case where the path-based
     * overload returns null.
     */
    public static DRMInfo getDrmFileInfo(Context context, Uri uri) {
        if (uri != null && !Utility.testTargetCopy("ZTE_FEATURE_DISABLE_SENSITIVE_PRINT")) {
            LogHelper.d("Email", "drm getDrmFileInfo "  + uri.toString());
        }

        DRMInfo info = null;
        String path = getFilePath(context, uri);
        if (path != null) {
            info = getDrmFileInfo(context, path);
        }
        return info;
    }

    public static DRMInfo getDrmFileInfo(Context context, String path) {
        if (path != null && !Utility.testTargetCopy("ZTE_FEATURE_DISABLE_SENSITIVE_PRINT")) {
            LogHelper.d("Email", "drm getDrmFileInfo "  + path);
        }

        DRMInfo info = null;

        if (!checkClassIsExist(METADATAKEY_CLASS)) {
            LogHelper.d("Email", "Class of drm metadata is not exist!!!");

            return info;
        }

        if (isDrmFile(context, path)) {
            try {
                info = new DRMInfo();
                // Releasing in finally frees the client even if getMetadata throws; the returned
                // values are read only after the release.
                DrmManagerClient drmMgClient = new DrmManagerClient(context);
                ContentValues value;
                try {
                    value = drmMgClient.getMetadata(path);
                } finally {
                    drmMgClient.release();
                }

                if (value != null) {
                    // Each key name is the value of a public static field of the metadata key
                    // class, read by reflection; a key that cannot be resolved leaves its field at
                    // the default.
                    Object META_KEY_MIME = getDrmMetadataKey("META_KEY_MIME");
                    if (META_KEY_MIME != null) {
                        info.mMimeType = value.getAsString((String) META_KEY_MIME);
                    }
                    Object META_KEY_DATALEN = getDrmMetadataKey("META_KEY_DATALEN");
                    if (META_KEY_DATALEN != null) {
                        // getAsLong returns a boxed value, so a missing length entry throws on
                        // unboxing and the catch below turns the whole result into null.
                        info.mSize = value.getAsLong((String) META_KEY_DATALEN);
                    }
                    Object META_KEY_CONTENT_URI = getDrmMetadataKey("META_KEY_CONTENT_URI");
                    if (META_KEY_CONTENT_URI != null) {
                        info.mContentURI = value.getAsString((String) META_KEY_CONTENT_URI);
                    }
                    // This opens a second client, and canTransfer runs isDrmFile again before its
                    // rights check.
                    info.mCanBeTransfer = canTransfer(context, path);
                }
            } catch (Exception e) {
                // Any failure, including a framework or reflection error, discards the partly
                // filled info.
                info = null;
            }
        }
        return info;
    }

    /**
     * Null or empty paths are rejected before a client is created; otherwise the file counts as
     * DRM only when the framework reports a non-empty original MIME type, that type is not the one
     * excluded by name, and canHandle accepts the path with it.
     */
    public static boolean isDrmFile(Context context, String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        boolean result = false;
        DrmManagerClient drmMgClient = new DrmManagerClient(context);
        if (drmMgClient != null) {
            try {
                String mimeType = drmMgClient.getOriginalMimeType(path);
                if (mimeType != null) {
                    LogHelper.d("Email", "mimeType = " + mimeType);
                }
                // A file whose original type is the excluded video type always reports false, even
                // if a plugin could handle it.
                if (mimeType != null && mimeType.length() > 0 && !mimeType.equalsIgnoreCase("video/wvm")) {
                    result = (drmMgClient.canHandle(path, mimeType));
                }
            } finally {
                drmMgClient.release();
            }
        }
        LogHelper.d("Email", "result = " + result);
        return result;
    }

    public static boolean canTransfer(Context context, String path) {
        // A null path or a file that isDrmFile rejects returns false before any rights check, so a
        // non-DRM file is never reported as transferable.
        if (path == null || path.length() < 0 || !isDrmFile(context, path)) {
            return false;
        }

        // Stays false unless checkRightsStatus returns zero for the transfer action; any other
        // status gives false.
        boolean result = false;
        DrmManagerClient drmMgClient = new DrmManagerClient(context);
        if (drmMgClient != null) {
            try {
                // 3 is the transfer action in DrmStore.Action
                result = (drmMgClient.checkRightsStatus(path, 3) == 0);
            } finally {
                drmMgClient.release();
            }
        }
        LogHelper.d("Email", "canTransfer =  " + result);
        return result;
    }

    /**
     * Returns the string in column 0 of the first row, or null when the query throws, returns no
     * cursor or has no rows; exceptions are printed and swallowed, and the cursor is closed in
     * every case.
     */
    private static String getLocalFilePath(Context context, Uri fileUri) {

        String fileName = null;
        Cursor cursor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();

            // The branch rests on a substring match anywhere in the uri string, not on the
            // authority alone.
            if ( fileUri.toString().contains("contacts")) {
                cursor = contentResolver.query(fileUri, CONTACTS_FILE_META_COLUMNS, null, null,
                        null);
            } else {
                cursor = contentResolver.query(fileUri, ATTACHMENT_FILE_META_COLUMNS, null, null,
                        null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileName;
    }

    private static String getFilePath(Context context, Uri uri) {
        String path;
        // The scheme comparison ignores case, so FILE and file both use the uri path directly.
        if (uri.getScheme().equalsIgnoreCase("file")) {
            path = uri.getPath();
        } else {
            path = getLocalFilePath(context, uri);
        }
        return path;
    }

    private static Object getDrmMetadataKey(String classValue) {
        return reflectValue(METADATAKEY_CLASS, classValue);
    }

    /**
     * Returns true when Class.forName loads the class; a ClassNotFoundException is printed and
     * gives false.
     */
    private static boolean checkClassIsExist(String classValue) {
        boolean result = false;
        try {
            Class<?> cls = Class.forName(classValue);
            if (cls != null) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        LogHelper.d("Email", "checkClassIsExist = " + result);
        return result;
    }

    /**
     * Returns the toString of a public static field, typed as Object so that callers cast it to
     * String; it returns null when the class or field is missing or cannot be accessed.
     */
    private static Object reflectValue(String classValue, String element) {
        String result = null;
        Object value = null;
        Field field = null;
        try {
            Class<?> cls = Class.forName(classValue);
            if (cls != null) {
                field = cls.getField(element);
                if (field != null) {
                    value = field.get(null);
                    result = value.toString();
                    LogHelper.d("Email", "name = " + field.getName() + ",  type = "
                            + field.getType() + ", value = " + result);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }
}
