package com.android.emailcommon.provider;

/**
 * A priority sender (VIP) picked from the contacts: the contact's and its address row's ids, the address and the
 * contact's name, as the contact picker hands them back ("contactId;addressId;address;name").
 */
public class VipItem {
    public int contact_id;
    public int address_id;
    public String address;
    public String contact_name;
}
