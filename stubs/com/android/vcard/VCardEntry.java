package com.android.vcard;

/**
 * Stand-in for the Android vCard library's entry (no registry serves the library): one contact
 * of a vCard, with the kinds of data the CardDAV contact operations read, each as its values.
 */
public class VCardEntry {

    /** The structured name (N) and its phonetic parts. */
    public static class NameData {
        private final String mFamily;
        private final String mGiven;
        private final String mMiddle;
        private final String mPhoneticFamily;
        private final String mPhoneticGiven;
        private final String mPhoneticMiddle;

        public NameData(String family, String given, String middle, String phoneticFamily,
                String phoneticGiven, String phoneticMiddle) {
            mFamily = family;
            mGiven = given;
            mMiddle = middle;
            mPhoneticFamily = phoneticFamily;
            mPhoneticGiven = phoneticGiven;
            mPhoneticMiddle = phoneticMiddle;
        }

        public String getFamily() {
            return mFamily;
        }

        public String getGiven() {
            return mGiven;
        }

        public String getMiddle() {
            return mMiddle;
        }

        public String getPhoneticFamily() {
            return mPhoneticFamily;
        }

        public String getPhoneticGiven() {
            return mPhoneticGiven;
        }

        public String getPhoneticMiddle() {
            return mPhoneticMiddle;
        }
    }

    /** An instant messaging address, its type and protocol (a custom one by name). */
    public static class ImData {
        private final int mProtocol;
        private final String mCustomProtocol;
        private final String mAddress;
        private final int mType;

        public ImData(int protocol, String customProtocol, String address, int type) {
            mProtocol = protocol;
            mCustomProtocol = customProtocol;
            mAddress = address;
            mType = type;
        }

        public int getProtocol() {
            return mProtocol;
        }

        public String getCustomProtocol() {
            return mCustomProtocol;
        }

        public String getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }
    }

    /** A postal address (ADR) of a type. */
    public static class PostalData {
        private final String mStreet;
        private final String mLocalty;
        private final String mRegion;
        private final String mPostalCode;
        private final String mCountry;
        private final int mType;

        public PostalData(String street, String localty, String region, String postalCode,
                String country, int type) {
            mStreet = street;
            mLocalty = localty;
            mRegion = region;
            mPostalCode = postalCode;
            mCountry = country;
            mType = type;
        }

        public String getStreet() {
            return mStreet;
        }

        public String getLocalty() {
            return mLocalty;
        }

        public String getRegion() {
            return mRegion;
        }

        public String getPostalCode() {
            return mPostalCode;
        }

        public String getCountry() {
            return mCountry;
        }

        public int getType() {
            return mType;
        }
    }

    /** A photo's image bytes, and whether it is the contact's primary one. */
    public static class PhotoData {
        private final byte[] mBytes;
        private final boolean mIsPrimary;

        public PhotoData(byte[] bytes, boolean isPrimary) {
            mBytes = bytes;
            mIsPrimary = isPrimary;
        }

        public byte[] getBytes() {
            return mBytes;
        }

        public boolean isPrimary() {
            return mIsPrimary;
        }
    }
}
