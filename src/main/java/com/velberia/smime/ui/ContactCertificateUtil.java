/*
 * Answers whether a contact's stored certificate is marked trusted by restoring the
 * ContactCertificate for an address and account; a blank address or no record yields false.
 */
package com.velberia.smime.ui;

import android.content.Context;
import android.text.TextUtils;

import com.velberia.smime.db.ContactCertificate;

public class ContactCertificateUtil {

    public static boolean isContactCertificateTrust(Context context, String address, long accountKey){
        if(!TextUtils.isEmpty(address)){
            ContactCertificate contactCertificate = ContactCertificate
                    .restore(context, address, accountKey);
            return contactCertificate != null && contactCertificate.mTrust;
        }
        return false;
    }
}
