/*
 * Removes every stored EAS certificate row whose account key matches the given account, passing
 * the key as a selection argument.
 */
package com.velberia.smime.ui;

import android.content.Context;

import com.velberia.smime.db.EasCertificate;

public class EasCertificateUtil {

    public static void delete(Context context, long accountKey) {
        context.getContentResolver().delete(EasCertificate.CONTENT_URI,
                EasCertificate.CertificateColumns.ACCOUNT_KEY + " =? ",
                new String[] {
                    String.valueOf(accountKey)
                });
    }
}
