package com.amazon.pim.utils;

/**
 * Stand-in for the Amazon PIM platform's address wrapper: an e-mail address as the platform's
 * contacts and mail parts hand it to each other.
 */
public class AddressWrapper {
    private final String mAddress;

    public AddressWrapper(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }
}
