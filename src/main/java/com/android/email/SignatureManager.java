/*
 * Lazily created singleton whose getFieldKey turns a field position from 0 to 12 into a fixed
 * string key such as name, mobile or website.
 */
package com.android.email;

import android.content.Context;

public class SignatureManager {
    private static SignatureManager instance = null;

    private SignatureManager() {

    }

    /**
     * The instance is built on the first call and the same one is returned afterwards.
     */
    public static SignatureManager getInstance() {
        if (instance == null) {
            instance = new SignatureManager();
        }
        return instance;
    }

    public synchronized void saveSignature(Context context, String signature) {

    }

    /**
     * Example: 2 gives tel and 12 gives website; a negative position or one above 12 returns null,
     * so callers must handle null.
     */
    public String getFieldKey(int fieldPos) {
        String fieldKey = null;
        switch (fieldPos) {
            case 0:
                fieldKey = "name";
                break;
            case 1:
                fieldKey = "mobile";
                break;
            case 2:
                fieldKey = "tel";
                break;
            case 3:
                fieldKey = "fax";
                break;
            case 4:
                fieldKey = "qq";
                break;
            case 5:
                fieldKey = "wechat";
                break;
            case 6:
                fieldKey = "mail";
                break;
            case 7:
                fieldKey = "title";
                break;
            case 8:
                fieldKey = "department";
                break;
            case 9:
                fieldKey = "company";
                break;
            case 10:
                fieldKey = "addr";
                break;
            case 11:
                fieldKey = "postcode";
                break;
            case 12:
                fieldKey = "website";
                break;
            default:
                break;
        }
        return fieldKey;
    }

    private static class SignatureParseCallBackSdk {
    }
}
