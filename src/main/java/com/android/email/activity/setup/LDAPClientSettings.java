package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.provider.EmailContent;

/**
 * The Samsung builds' LDAP directory settings screen (its accounts list and setup screen open it);
 * only its opener is used by the built files.
 */
public class LDAPClientSettings extends Activity {

    /** The intent that opens the LDAP settings for a new directory. */
    public static Intent actionLDAPClientSettings(Context context) {
        return new Intent(context, LDAPClientSettings.class);
    }

    /*
     * The settings of the LDAP directory named address (its FullAddress, UserName@LDAPServer), for the
     * directory provider's searches: null, or -1 for the port and 0 for the switches, where there is none.
     */
    public static String getLDAPUsername(Context context, String address) {
        return (String) getLDAPValue(context, address, EmailContent.LDAPAccountColumns.USER_NAME, false);
    }

    /** The directory's password, decrypted where it is kept encrypted. */
    public static String getLDAPPassword(Context context, String address) {
        return (String) getLDAPValue(context, address, EmailContent.LDAPAccountColumns.PASSWORD, false);
    }

    public static String getLDAPServer(Context context, String address) {
        return (String) getLDAPValue(context, address, EmailContent.LDAPAccountColumns.SERVER, false);
    }

    public static String getLDAPBaseDN(Context context, String address) {
        return (String) getLDAPValue(context, address, EmailContent.LDAPAccountColumns.BASE_DN, false);
    }

    public static int getLDAPPort(Context context, String address) {
        Object port = getLDAPValue(context, address, EmailContent.LDAPAccountColumns.PORT, true);
        return port == null ? -1 : (Integer) port;
    }

    public static int getLDAPSSL(Context context, String address) {
        Object ssl = getLDAPValue(context, address, EmailContent.LDAPAccountColumns.SSL, true);
        return ssl == null ? 0 : (Integer) ssl;
    }

    public static int getLDAPTrustALL(Context context, String address) {
        Object trustAll = getLDAPValue(context, address, EmailContent.LDAPAccountColumns.TRUST_ALL, true);
        return trustAll == null ? 0 : (Integer) trustAll;
    }

    private static Object getLDAPValue(Context context, String address, String column, boolean number) {
        try (Cursor cursor = context.getContentResolver().query(EmailContent.LDAPAccountColumns.CONTENT_URI,
                new String[] {column, EmailContent.LDAPAccountColumns.PASSWORD_ENCRYPTED},
                EmailContent.LDAPAccountColumns.FULL_ADDRESS + "=?", new String[] {address}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            if (number) {
                return cursor.getInt(0);
            }
            String value = cursor.getString(0);
            return EmailContent.LDAPAccountColumns.PASSWORD.equals(column) && cursor.getInt(1) == 1
                    && value != null && value.length() > 0 ? AESEncryptionUtil.AESDecryption(value) : value;
        }
    }
}
