package com.android.emailcommon.internet;

import android.text.TextUtils;

import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/** Header and body helpers of MIME: folding, encoded words, parameters, and the parts to show. */
public class MimeUtility {

    public static final String MIME_TYPE_RFC822 = "message/rfc822";

    private static final Pattern PATTERN_CR_OR_LF = Pattern.compile("\r|\n");

    /** The header value on one line: its folds removed. */
    public static String unfold(String s) {
        if (s == null) {
            return null;
        }
        return PATTERN_CR_OR_LF.matcher(s).replaceAll("");
    }

    public static String unfoldHeader(String s) {
        return unfold(s);
    }

    /** The header value with its RFC 2047 encoded words decoded. */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return jakarta.mail.internet.MimeUtility.decodeText(s);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String unfoldAndDecode(String s) {
        return decode(unfold(s));
    }

    /** The header value folded into lines of at most 76 characters, the first one after usedCharacters. */
    public static String fold(String s, int usedCharacters) {
        return jakarta.mail.internet.MimeUtility.fold(usedCharacters, s);
    }

    /** The value encoded as RFC 2047 words where it is not plain ASCII, then folded. */
    public static String foldAndEncode(String s, int usedCharacters) {
        String encoded;
        try {
            encoded = jakarta.mail.internet.MimeUtility.encodeText(s, "UTF-8", null);
        } catch (UnsupportedEncodingException e) {
            encoded = s;
        }
        return fold(encoded, usedCharacters);
    }

    /** The value encoded as RFC 2047 words, then folded; foldAndEncode under another name. */
    public static String foldAndEncode2(String s, int usedCharacters) {
        return foldAndEncode(s, usedCharacters);
    }

    /**
     * A parameter of a header value, as "charset" of "text/plain; charset=utf-8"; a null name
     * gives the value before the first parameter.
     */
    /**
     * A name whose characters are raw bytes (an unencoded 8-bit header read as ISO-8859-1, as
     * Chinese mailers send names) decoded again as GBK; any other name as it is.
     */
    public static String rebuildCodeForChinaRegion(String name) {
        boolean rawBytes = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c > 0xFF) {
                return name;
            }
            rawBytes |= c >= 0x80;
        }
        if (!rawBytes) {
            return name;
        }
        return new String(name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),
                java.nio.charset.Charset.forName("GBK"));
    }

    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        String[] parts = unfold(header).split(";");
        if (name == null) {
            return parts[0].trim();
        }
        String lowerName = name.toLowerCase(Locale.US);
        for (String part : parts) {
            String trimmed = part.trim();
            if (trimmed.toLowerCase(Locale.US).startsWith(lowerName + "=")) {
                String value = trimmed.substring(name.length() + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    /** Whether the type matches the pattern, in which "*" stands for any type or subtype. */
    public static boolean mimeTypeMatches(String mimeType, String matchAgainst) {
        if (mimeType == null || matchAgainst == null) {
            return false;
        }
        Pattern p = Pattern.compile(matchAgainst.replaceAll("\\*", "\\.\\*"),
                Pattern.CASE_INSENSITIVE);
        return p.matcher(mimeType).matches();
    }

    public static boolean mimeTypeMatchesAny(String mimeType, String[] matchAgainst) {
        for (String matchType : matchAgainst) {
            if (mimeTypeMatches(mimeType, matchType)) {
                return true;
            }
        }
        return false;
    }

    /** The body's bytes with its transfer encoding (base64, quoted-printable) undone. */
    public static InputStream getInputStreamForContentTransferEncoding(InputStream in,
            String contentTransferEncoding) {
        if (contentTransferEncoding != null) {
            String encoding = getHeaderParameter(contentTransferEncoding, null);
            try {
                if ("quoted-printable".equalsIgnoreCase(encoding)
                        || "base64".equalsIgnoreCase(encoding)) {
                    return jakarta.mail.internet.MimeUtility.decode(in, encoding.toLowerCase(Locale.US));
                }
            } catch (jakarta.mail.MessagingException e) {
                return in;
            }
        }
        return in;
    }

    /** A body holding the decoded bytes of the stream. */
    public static Body decodeBody(InputStream in, String contentTransferEncoding)
            throws IOException {
        in = getInputStreamForContentTransferEncoding(in, contentTransferEncoding);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new BinaryTempFileBody(out.toByteArray());
    }

    /** The text of a text part, in its charset; null for a part that is no text or has no body. */
    public static String getTextFromPart(Part part) {
        try {
            if (part != null && part.getBody() != null) {
                InputStream in = part.getBody().getInputStream();
                String mimeType = part.getMimeType();
                if (mimeType != null && mimeTypeMatches(mimeType, "text/*")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                    String charset = getHeaderParameter(part.getContentType(), "charset");
                    if (charset != null) {
                        charset = jakarta.mail.internet.MimeUtility.javaCharset(charset);
                    }
                    if (charset == null) {
                        charset = "ASCII";
                    }
                    return out.toString(charset);
                }
            }
        } catch (IOException | MessagingException e) {
            return null;
        }
        return null;
    }

    /**
     * Sorts the parts of a message into what is shown (the text parts; of an alternative, each
     * one) and what is an attachment.
     */
    public static void collectParts(Part part, ArrayList<Part> viewables,
            ArrayList<Part> attachments) throws MessagingException {
        String disposition = part.getDisposition();
        String dispositionType = getHeaderParameter(disposition, null);
        boolean attachment = "attachment".equalsIgnoreCase(dispositionType)
                || (getHeaderParameter(disposition, "filename") != null
                        && !"inline".equalsIgnoreCase(dispositionType));
        if (part.getBody() instanceof Multipart) {
            Multipart mp = (Multipart) part.getBody();
            for (int i = 0; i < mp.getCount(); i++) {
                collectParts(mp.getBodyPart(i), viewables, attachments);
            }
        } else if (!attachment && mimeTypeMatches(part.getMimeType(), "text/*")) {
            viewables.add(part);
        } else if (part.getBody() != null || part.getContentId() != null
                || getHeaderParameter(part.getContentType(), "name") != null || attachment) {
            attachments.add(part);
        }
    }

    /** The first of the parts with the given MIME type, or null. */
    public static Part getPart(ArrayList<Part> parts, String mimeType) throws MessagingException {
        for (Part part : parts) {
            if (mimeTypeMatches(part.getMimeType(), mimeType)) {
                return part;
            }
        }
        return null;
    }

    /** The part of the tree with the given MIME type, depth first, or null. */
    public static Part findFirstPartByMimeType(Part part, String mimeType)
            throws MessagingException {
        if (part.getBody() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getBody();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                Part ret = findFirstPartByMimeType(bodyPart, mimeType);
                if (ret != null) {
                    return ret;
                }
            }
        } else if (!TextUtils.isEmpty(part.getMimeType())
                && part.getMimeType().equalsIgnoreCase(mimeType)) {
            return part;
        }
        return null;
    }
}
