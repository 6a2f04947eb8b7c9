/*
 * Looks up contact details, as a ContactInfo, for one e-mail address.
 */
package com.android.email;

public interface ContactInfoSource {
    public ContactInfo getContactInfo(String emailAddress);
}
