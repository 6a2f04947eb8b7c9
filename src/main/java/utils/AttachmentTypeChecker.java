package utils;

import com.android.email.utils.MimeType;

import java.util.Locale;

/**
 * Which attachments the WPS reading screen can preview (named under its truncated package as its callers
 * import it): pictures and PDF files, which the app's photo and PDF views show.
 */
public class AttachmentTypeChecker {

    /** Whether an attachment of this type or file name can be previewed. */
    public static boolean isPreviewable(String contentType, String name) {
        if (MimeType.isImageMimeType(contentType) || "application/pdf".equalsIgnoreCase(contentType)) {
            return true;
        }
        return name != null && name.toLowerCase(Locale.ROOT).endsWith(".pdf");
    }
}
