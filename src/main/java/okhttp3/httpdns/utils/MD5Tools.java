/*
 * Computes MD5 digests as lowercase hex strings; md5String first encodes the text with the
 * platform default charset.
 */
package okhttp3.httpdns.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Tools {

    public static String md5String(String val) {
        return md5Bytes(val.getBytes(Charset.defaultCharset()));
    }

    public static String md5Bytes(byte[] val) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Returns an empty string instead of throwing if the runtime has no MD5
            // implementation.
            return "";
        }

        md5.update(val);
        byte[] bytes = md5.digest();

        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            int unsign = b & 0xff;
            // Values below 16 get a leading zero so each byte yields two hex characters, e.g. 0x0a
            // becomes 0a, giving 32 characters in all.
            if (unsign < 16) {
                builder.append("0");
            }
            builder.append(Integer.toString(unsign, 16));
        }
        return builder.toString();
    }
}
