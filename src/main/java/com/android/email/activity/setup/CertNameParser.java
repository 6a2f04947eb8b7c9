/*
 * Pulls the e-mail address out of a certificate's X.500 distinguished name, taken as a string.
 * getEmailAddr hands off to getEmailE, which looks for the EMAILADDRESS= tag in any letter case
 * and returns the value that follows it.
 */
package com.android.email.activity.setup;

import com.android.baseutils.LogUtils;

import javax.security.auth.x500.X500Principal;

final class CertNameParser {

    private final String TAG = "CertNameParser";
    private final String DIVISION_TAG_CN = "CN=";
    private final String DIVISION_TAG_E = "EMAILADDRESS=";
    private final String dn;
    private final int length;

    public CertNameParser(X500Principal dn) {
        this.dn = dn.toString();
        length = this.dn.length();
    }

    public String getEmailAddr() {
        String mail = getEmailE();
        return mail;
    }

    public String getEmailE() {
        return getEmail(DIVISION_TAG_E);
    }

    /**
     * Finds the first match of tag in any letter case, then returns the characters up to the first
     * plus, semicolon, comma, backslash or space, or to the end of the string. Returns null if the
     * tag never occurs. Example: "emailaddress=a@b,CN=c" yields "a@b". A backslash escape cuts the
     * value at that point.
     */
    private String getEmail(String tag) {
        char[] chList = this.dn.toCharArray();
        int tagLength = tag.length();
        int count = -1;
        // The bound keeps regionMatches within the string, so a tag longer than the name never
        // matches.
        for (int i = 0; i + tagLength <= length; i++) {
            if (this.dn.regionMatches(true, i, tag, 0, tagLength)) {
                count = i;
                break;
            }
        }

        if (-1 != count) {
            int start = count + tagLength;
            int point = start;

            while (point < length) {
                switch (chList[point]) {
                    case '+':
                    case ';':
                    case ',':
                    case '\\':
                    case ' ':
                        LogUtils.d(TAG, "reach special char.");
                        return this.dn.substring(start, point);
                    default:
                        point++;
                        break;
                }
            }
            LogUtils.d(TAG, "over length");
            return this.dn.substring(start);
        }
        return null;
    }
}
