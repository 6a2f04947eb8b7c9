package common;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.email.utils.MimeType;

/**
 * The tablet build's check of a stored attachment (named under its truncated package as its
 * callers import it): whether its file name's extension stands for its MIME type.
 */
public class AttachmentTypeChecker {

    public static boolean isMatchingType(String mimeType, String fileName) {
        String extension = MimeType.getFileExtension(fileName);
        return !TextUtils.isEmpty(mimeType) && extension != null
                && mimeType.equalsIgnoreCase(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
    }

    /** Whether the attachment is an app package, which installs when opened. */
    public static boolean isInstallable(String mimeType, String fileName) {
        return MimeType.isApkMimeType(mimeType) || "apk".equalsIgnoreCase(MimeType.getFileExtension(fileName));
    }
}
