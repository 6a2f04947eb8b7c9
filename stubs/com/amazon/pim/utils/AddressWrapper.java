package com.amazon.pim.utils;

/**
 * Stand-in for the Amazon PIM platform's address wrapper: an e-mail address as the platform's
 * contacts and mail parts hand it to each other.
 */
public class AddressWrapper {
    /** The separator of a packed address list: the program's (emailcommon.mail.Address.pack). */
    public static final String LIST_DELIMITER_EMAIL_STR = "\u0001";

    private final String mAddress;
    private String mPersonal;

    public AddressWrapper(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

    public AddressWrapper(String address, String personal) {
        this(address);
        mPersonal = personal;
    }

    /** The row id of the contact the address was read from; the wrappers made on this host carry none (-1). */
    public long getId() {
        return -1;
    }

    /** The name shown with the address, or null. */
    public String getPersonal() {
        return mPersonal;
    }

    /** The addresses of a packed list (address, or address and name, as Address.pack gives them). */
    public static AddressWrapper[] unpack(String addressList) {
        com.android.emailcommon.mail.Address[] addresses =
                com.android.emailcommon.mail.Address.unpack(addressList);
        AddressWrapper[] wrappers = new AddressWrapper[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            wrappers[i] = new AddressWrapper(addresses[i].getAddress(), addresses[i].getPersonal());
        }
        return wrappers;
    }
}
