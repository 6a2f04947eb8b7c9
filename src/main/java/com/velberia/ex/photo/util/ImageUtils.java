/*
 * Turns a Uri into a file-system path and returns null when it cannot. Document URIs are
 * dispatched by authority. External-storage ids on the primary volume are joined to the external
 * storage directory. Download ids are appended to the public downloads URI and queried. Media ids
 * of the form type:id are looked up in the matching MediaStore table. For other content URIs, the
 * photos provider yields its last path segment, and anything else is queried for its DATA column.
 * File URIs return their encoded path. Paths read from a query are URI-encoded, keeping the
 * separators.
 */
package com.velberia.ex.photo.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.velberia.log.utils.LogUtils;

import java.io.File;

public class ImageUtils {
    private static final String TAG = "ImageUtils";
    
    /**
     * The authority constants are built from these prefixes and matched by exact string equality.
     */
    private static final String Com_Android = "com.android.";
    private static final String Com_Google = "com.google.";
    private static final String G_External_Storage_Document =  Com_Android + "externalstorage.documents";
    private static final String G_Downloads_Document = Com_Android + "providers.downloads.documents";
    private static final String G_Media_Document = Com_Android + "providers.media.documents";
    private static final String G_Photos_Uri = Com_Google + "android.apps.photos.content";
    /**
     * True only for a non-null type starting with lowercase "image/"; "IMAGE/PNG" gives false.
     */
    public static boolean isImageMimeType(String mimeType) {
        if (mimeType != null && mimeType.startsWith("image/")) {
            return true;
        }
        return false;
    }
    /**
     * 把Uri转修正成绝对路径
     * @param uri 支持多种    
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        
        return convertUriToRealPath(context, uri);
    }
    
    private static String convertUriToRealPath(Context context, Uri uri) {
        String realPath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageUri(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                // For example, "primary:Pictures/a.jpg" becomes the external storage directory
                // plus "/Pictures/a.jpg"; any other volume prefix leaves the result null.
                if (split.length > 1 && "primary".equals(split[0].toLowerCase())) {
                    realPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsUri(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                long id = -1;
                try {
                    id = Long.parseLong(docId);
                } catch(NumberFormatException e) {
                    LogUtils.e("convertUriToRealPath NumberFormatException:" + e.getMessage());
                }
                // A document id that does not parse as a long leaves id at -1, and the method
                // returns null.
                if (id == -1) {
                    return null;
                }
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
                realPath = getMediaDataColumn(context, contentUri, null, null);
            } else if (isMediaUri(uri.getAuthority())) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                // For example, "image:42" queries the Images table with _id=42; an unrecognized
                // type leaves contentUri null, which getMediaDataColumn turns into a null result.
                if (split.length > 1) {
                    String type = split[0].toLowerCase();
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    
                    String selection = "_id=?";
                    String[] selectionAtrgs = new String[] {
                        split[1],            
                    };
                    realPath = getMediaDataColumn(context, contentUri, selection, selectionAtrgs);
                }
            }
        } else if (uri.getScheme() != null && "content".equals(uri.getScheme().toLowerCase())) {
            if (isPhotosUri(uri.getAuthority())) {// 谷歌相册的文件
                realPath = uri.getLastPathSegment();
            } else {
                realPath = getMediaDataColumn(context, uri, null, null);
            }
        } else if (uri.getScheme() != null && "file".equals(uri.getScheme().toLowerCase())) {
            // The path stays percent-encoded, matching the encoded form getEncodePath produces for
            // queried paths.
            realPath = uri.getEncodedPath();
        }
        
        return realPath;
    }
    
    /**
     * @return 获得文件的绝对路径
     */
    public static String getMediaDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        
        Cursor cursor = null;
        String column = MediaStore.MediaColumns.DATA;
        String[] projection = {
           column,
        };
        
        try {
            cursor = context.getContentResolver()
                    .query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read. Any Throwable from the query or the column lookup is
            // printed and yields null, and the finally block always closes the cursor.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return getEncodePath(cursor.getString(index));
            }
        } catch(Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return null;
    }
    
    public static boolean isExternalStorageUri(String authority) {
        return G_External_Storage_Document.equals(authority);
    }
    
    public static boolean isDownloadsUri(String authority) {
        return G_Downloads_Document.equals(authority);
    }
    
    public static boolean isMediaUri(String authority) {
        return G_Media_Document.equals(authority);
    }
    
    public static boolean isPhotosUri(String authority) {
        return G_Photos_Uri.equals(authority);
    }
    
    public static String getEncodePath(String path) {
        // File.separator is passed as allowed characters so slashes survive; for example,
        // "/sdcard/my pic.jpg" becomes "/sdcard/my%20pic.jpg".
        return Uri.encode(path, File.separator);
    }
}
