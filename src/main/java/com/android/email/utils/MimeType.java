/*
 * Classifies MIME types and file names for attachment handling. resolveMimeType chooses a type
 * from the file extension, through getFileExtension and the platform MimeTypeMap, when the
 * supplied content type is missing or generic; the predicates test a type against fixed sets or
 * its top-level part. The document checks combine getFileExtension with MimeTypeHelper flags, and
 * hasViewerActivity asks PackageManager whether any activity can open a VIEW intent for an
 * attachment. No state is kept beyond the constant sets.
 */
package com.android.email.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MimeType {
    private static final String MIME_UNSPECIFIED_TYPE = "application/octet-stream";
    private static final String MIME_PLAINTEXT_TYPE = "text/plain";
    private static final Set<String> emailMimeTypes = ImmutableSet.of("message/rfc822", "application/eml");
    private static final Set<String> archiveMimeTypes = ImmutableSet.of("application/x-rar-compressed", "application/zip", "application/java-archive", "text/uri-list", "application/rar");
    /**
     * Holds eight types, including text/plain; the last two arrive through the varargs array of
     * ImmutableSet.of. Lookups in these sets are case-sensitive, unlike isPdfMimeType.
     */
    private static final Set<String> documentMimeTypes = ImmutableSet.of("application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", new String[]{"application/pdf", "text/plain"});
    
    @VisibleForTesting
    public static String getFileExtension(String fileName) {
        // Takes the text after the last dot, lowercased with Locale.ROOT: "Report.Final.PDF" gives
        // "pdf", while ".hidden" (dot at index 0) and "file." (nothing after the dot) give null.
        if (!TextUtils.isEmpty(fileName)) {
            int lastDotIndex = fileName.lastIndexOf('.');
            return lastDotIndex > 0 && lastDotIndex < fileName.length() - 1 ? fileName.substring(lastDotIndex + 1).toLowerCase(Locale.ROOT) : null;
        } else {
            return null;
        }
    }
    
    /**
     * The platform map is asked only when contentType is empty, text/plain or
     * application/octet-stream, so a specific type is kept: ("a.bin", "image/png") returns
     * "image/png". Without a map answer an eml extension wins even over a specific type, so
     * ("msg.eml", "image/png") returns "application/eml". A name with no extension returns
     * contentType unchanged, even null.
     */
    public static String resolveMimeType(String fileName, String contentType) {
        String returnType = contentType;
        String fileExtension = getFileExtension(fileName);
        if (TextUtils.isEmpty(fileExtension)) {
            return returnType;
        } else {
            String extensionMimeType = null;
            boolean resolveMime = MIME_PLAINTEXT_TYPE.equalsIgnoreCase(returnType) || MIME_UNSPECIFIED_TYPE.equalsIgnoreCase(returnType);
            if (resolveMime || TextUtils.isEmpty(returnType)) {
                extensionMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            }
            
            if (!TextUtils.isEmpty(extensionMimeType)) {
                returnType = extensionMimeType;
            } else if ("eml".equalsIgnoreCase(fileExtension)) {
                return "application/eml";
            } else {
                // Only an empty content type with an unmapped extension reaches the generic
                // octet-stream fallback.
                if (TextUtils.isEmpty(returnType)) {
                    return "application/octet-stream";
                }
            }
            
            return returnType;
        }
    }
    
    public static boolean isArchiveMimeType(String mimeType) {
        return archiveMimeTypes.contains(mimeType);
    }
    
    public static boolean isAudioMimeType(String mimeType) {
        // Compares the part before the first slash, case-sensitively: "audio/mpeg" and a bare
        // "audio" match, "Audio/mpeg" does not, and a slash at index 0 makes the whole string the
        // comparand. Null or empty gives false.
        int slashPos = TextUtils.isEmpty(mimeType) ? -1 : mimeType.indexOf('/');
        return slashPos > 0 ? "audio".equals(mimeType.substring(0, slashPos)) : "audio".equals(mimeType);
    }
    
    public static boolean isPdfMimeType(String mimeType) {
        return "application/pdf".equalsIgnoreCase(mimeType);
    }

    public static boolean isDocumentMimeType(String mimeType) {
        return documentMimeTypes.contains(mimeType);
    }
    
    public static boolean isEmailMimeType(String mimeType) {
        return emailMimeTypes.contains(mimeType);
    }

    /** A calendar event's type: text/calendar, or application/ics (any case, parameters aside). */
    public static boolean isCalendarType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        final String type = mimeType.split(";", 2)[0].trim();
        return "text/calendar".equalsIgnoreCase(type) || "application/ics".equalsIgnoreCase(type);
    }
    
    public static boolean isImageMimeType(String mimeType) {
        // Same top-level test as isAudioMimeType, checking for "image".
        int slashPos = TextUtils.isEmpty(mimeType) ? -1 : mimeType.indexOf('/');
        return slashPos > 0 ? "image".equals(mimeType.substring(0, slashPos)) : "image".equals(mimeType);
    }
    
    public static boolean isApkMimeType(String mimeType) {
        return "application/vnd.android.package-archive".equals(mimeType);
    }
    
    public static boolean isDocumentsReaderSupported(String fileName) {
        // Requires the reader to be installed first, then an extension whose MimeTypeHelper flag
        // passes isExtendedDocFlag; a name without an extension gives false.
        if (!OpenDocumentsReaderManager.isDocumentsReaderInstalled()) {
            LogUtils.debug("MimeType", "isSupportOpenByDocumentsReader is false");
            return false;
        }
        String extension = getFileExtension(fileName);
        if (!TextUtils.isEmpty(extension)) {
            int flag = MimeTypeHelper.flagForExtension(extension);
            return MimeTypeHelper.isExtendedDocFlag(flag);
        }
        return false;
    }
    
    /**
     * Same extension lookup, with no install check, testing the flag with isThemeFlag instead.
     */
    public static boolean isSupportedByHelper(String fileName) {
        String extension = getFileExtension(fileName);
        if (!TextUtils.isEmpty(extension)) {
            int flag = MimeTypeHelper.flagForExtension(extension);
            return MimeTypeHelper.isThemeFlag(flag);
        }
        return false;
    }
    
    public static boolean isVideoMimeType(String mimeType) {
        // Same top-level test as isAudioMimeType, checking for "video".
        int slashPos = TextUtils.isEmpty(mimeType) ? -1 : mimeType.indexOf('/');
        return slashPos > 0 ? "video".equals(mimeType.substring(0, slashPos)) : "video".equals(mimeType);
    }
    
    public static boolean hasViewerActivity(Context context, Uri attachmentUri, String mimeType) {
        // A null, empty or literal "null" type returns false before any intent is built.
        if (mimeType != null && mimeType.length() != 0 && !"null".equals(mimeType)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            if (attachmentUri != null) {
                Utils.setIntentDataAndType(intent, attachmentUri, mimeType);
            } else {
                // Without an attachment URI, a content URI naming this app's package is used so
                // the intent still carries data alongside the type.
                Utils.setIntentDataAndType(intent, Uri.parse("content://" + context.getPackageName()), mimeType);
            }
            
            PackageManager pm;
            // If getPackageManager throws UnsupportedOperationException, the answer is false.
            try {
                pm = context.getPackageManager();
            } catch (UnsupportedOperationException e) {
                return false;
            }
            
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, as an
            // implicit startActivity would; the warning logs both the given values and what the
            // intent holds after Utils.setIntentDataAndType.
            List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfos.size() == 0) {
                LogUtils.warn("MimeType", "Unable to find supporting activity. mime-type: %s, uri: %s, normalized mime-type: %s normalized uri: %s", mimeType, attachmentUri, intent.getType(), intent.getData());
            }
            
            return resInfos.size() > 0;
        } else {
            LogUtils.debug("MimeType", "Attachment with null content type. '%s", attachmentUri);
            return false;
        }
    }
}
