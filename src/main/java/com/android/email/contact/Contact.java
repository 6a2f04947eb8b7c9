/*
 * Stores one contact address for one account as a Room entity, with identity defined by address
 * alone. equals and hashCode read only the email field, so rows for the same address under
 * different accounts compare equal. The unique index on contact_mail and my_email makes a repeated
 * address-and-account pair conflict on insert.
 */
package com.android.email.contact;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Locale;
import java.util.Objects;

/**
 * Room entity: a row of the Contact table. Columns: _id, contact_name, contact_mail, is_vip (the
 * frequency field: 1 for a VIP), sort_letters (displayName) and my_email (photoUri: the address of
 * the account the contact belongs to), one row per address and account.
 */
@Entity(indices = {@Index(value = {"contact_mail", "my_email"}, unique = true)})
public class Contact {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private int contactId;
    @ColumnInfo(name = "contact_name")
    private String name;
    @ColumnInfo(name = "contact_mail")
    private String email;
    @ColumnInfo(name = "is_vip")
    private int frequency;
    @ColumnInfo(name = "my_email")
    private String photoUri;
    @ColumnInfo(name = "sort_letters")
    private String displayName;

    public Contact(String name, String email, int frequency, String photoUri) {
        this.name = name;
        this.email = email;
        this.frequency = frequency;
        this.photoUri = photoUri;
    }

    public String getEmail() {
        return this.email;
    }

    public String getName() {
        return this.name;
    }

    // Objects.hashCode gives 0 for a null email, matching equals, where TextUtils.equals treats
    // two null emails as equal.
    public int hashCode() {
        return Objects.hashCode(this.email);
    }

    public int getContactId() {
        return this.contactId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public String getPhotoUri() {
        return this.photoUri;
    }

    public void setContactId(int id) {
        this.contactId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean equals(Object oj) {
        if (oj == this) {
            return true;
        } else if (oj != null && oj.getClass() == this.getClass()) {
            Contact contact = (Contact) oj;
            return TextUtils.equals(this.email, contact.getEmail());
        } else {
            return false;
        }
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    // Non-empty addresses are lowercased with the default locale, so an address typed in different
    // case maps to one stored form; the constructor stores email as given.
    public void setEmail(String email) {
        this.email = email;
        if (!TextUtils.isEmpty(email)) {
            this.email = this.email.toLowerCase(Locale.getDefault());
        }
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    // Leaves every field at its default: null strings, zero id and zero frequency.
    public Contact() {
    }
}
