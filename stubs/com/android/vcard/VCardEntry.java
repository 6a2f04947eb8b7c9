package com.android.vcard;

import android.accounts.Account;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android vCard library's entry (no registry serves the library): one contact
 * of a vCard, with the kinds of data the CardDAV contact operations read, each as its values.
 */
public class VCardEntry {
    private final Account mAccount;
    private NameData mNameData;
    private String mFormattedName;
    private final List<NicknameData> mNicknames = new ArrayList<NicknameData>();
    private final List<EmailData> mEmails = new ArrayList<EmailData>();
    private final List<ImData> mIms = new ArrayList<ImData>();
    private final List<PhoneData> mPhones = new ArrayList<PhoneData>();
    private final List<OrganizationData> mOrganizations = new ArrayList<OrganizationData>();
    private final List<PostalData> mPostals = new ArrayList<PostalData>();
    private final List<WebsiteData> mWebsites = new ArrayList<WebsiteData>();
    private final List<NoteData> mNotes = new ArrayList<NoteData>();
    private final List<PhotoData> mPhotos = new ArrayList<PhotoData>();
    private String mBirthday;
    private String mAnniversary;
    private String mRawVCardData;

    public VCardEntry(int vcardType, Account account) {
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    /** The structured name; from the formatted name (as given name) when the card has no N. */
    public NameData getNameData() {
        if (mNameData == null && mFormattedName != null) {
            return new NameData(null, mFormattedName, null, null, null, null);
        }
        return mNameData;
    }

    public List<NicknameData> getNickNameList() {
        return mNicknames;
    }

    public List<EmailData> getEmailList() {
        return mEmails;
    }

    public List<ImData> getImList() {
        return mIms;
    }

    public List<PhoneData> getPhoneList() {
        return mPhones;
    }

    public List<OrganizationData> getOrganizationList() {
        return mOrganizations;
    }

    public List<PostalData> getPostalList() {
        return mPostals;
    }

    public List<WebsiteData> getWebsiteList() {
        return mWebsites;
    }

    public List<NoteData> getNotes() {
        return mNotes;
    }

    public List<PhotoData> getPhotoList() {
        return mPhotos;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public String getAnniversary() {
        return mAnniversary;
    }

    /** The text of the card the entry was read from. */
    public String getRawVCardData() {
        return mRawVCardData;
    }

    void setRawVCardData(String raw) {
        mRawVCardData = raw;
    }

    /** Takes in one property of the card. */
    void addProperty(VCardInterpreter.Property p) {
        List<String> v = p.values;
        switch (p.name) {
            case "N":
                mNameData = new NameData(part(v, 0), part(v, 1), part(v, 2), null, null, null);
                break;
            case "FN":
                mFormattedName = p.value();
                break;
            case "NICKNAME":
                mNicknames.add(new NicknameData(p.value()));
                break;
            case "EMAIL":
                mEmails.add(new EmailData(p.value(), p.hasType("HOME") ? Email.TYPE_HOME
                        : p.hasType("WORK") ? Email.TYPE_WORK : p.hasType("CELL") ? Email.TYPE_MOBILE
                        : Email.TYPE_OTHER));
                break;
            case "TEL":
                mPhones.add(new PhoneData(p.value(), phoneType(p)));
                break;
            case "ORG":
                if (mOrganizations.isEmpty()) {
                    mOrganizations.add(new OrganizationData(part(v, 0), null));
                } else {
                    mOrganizations.get(0).mOrganizationName = part(v, 0);
                }
                break;
            case "TITLE":
                if (mOrganizations.isEmpty()) {
                    mOrganizations.add(new OrganizationData(null, p.value()));
                } else {
                    mOrganizations.get(0).mTitle = p.value();
                }
                break;
            case "ADR":
                mPostals.add(new PostalData(part(v, 2), part(v, 3), part(v, 4), part(v, 5), part(v, 6),
                        p.hasType("HOME") ? StructuredPostal.TYPE_HOME : p.hasType("WORK")
                                ? StructuredPostal.TYPE_WORK : StructuredPostal.TYPE_OTHER));
                break;
            case "URL":
                mWebsites.add(new WebsiteData(p.value(), p.hasType("HOME") ? Website.TYPE_HOME
                        : p.hasType("WORK") ? Website.TYPE_WORK : Website.TYPE_OTHER, null));
                break;
            case "NOTE":
                mNotes.add(new NoteData(p.value()));
                break;
            case "BDAY":
                mBirthday = p.value();
                break;
            case "ANNIVERSARY":
            case "X-ANNIVERSARY":
                mAnniversary = p.value();
                break;
            case "PHOTO":
                if (p.bytes != null) {
                    mPhotos.add(new PhotoData(p.bytes, mPhotos.isEmpty()));
                }
                break;
            default:
                int protocol = imProtocol(p.name);
                if (protocol != Im.PROTOCOL_CUSTOM || p.name.equals("IMPP")) {
                    String address = p.value();
                    int scheme = address.indexOf(':');
                    mIms.add(new ImData(protocol, null, scheme >= 0 ? address.substring(scheme + 1) : address,
                            p.hasType("HOME") ? Im.TYPE_HOME : p.hasType("WORK") ? Im.TYPE_WORK : Im.TYPE_OTHER));
                }
                break;
        }
    }

    private static String part(List<String> values, int index) {
        return index < values.size() && !values.get(index).isEmpty() ? values.get(index) : null;
    }

    private static int phoneType(VCardInterpreter.Property p) {
        if (p.hasType("FAX")) {
            return p.hasType("HOME") ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
        }
        return p.hasType("CELL") ? Phone.TYPE_MOBILE : p.hasType("HOME") ? Phone.TYPE_HOME
                : p.hasType("WORK") ? Phone.TYPE_WORK : p.hasType("PAGER") ? Phone.TYPE_PAGER
                : p.hasType("MAIN") || p.hasType("PREF") ? Phone.TYPE_MAIN : Phone.TYPE_OTHER;
    }

    /** The protocol of an instant messaging property (X-AIM, X-JABBER, ...); custom for others and IMPP. */
    static int imProtocol(String name) {
        switch (name) {
            case "X-AIM": return Im.PROTOCOL_AIM;
            case "X-MSN": return Im.PROTOCOL_MSN;
            case "X-YAHOO": return Im.PROTOCOL_YAHOO;
            case "X-SKYPE-USERNAME": return Im.PROTOCOL_SKYPE;
            case "X-QQ": return Im.PROTOCOL_QQ;
            case "X-GOOGLE-TALK": return Im.PROTOCOL_GOOGLE_TALK;
            case "X-ICQ": return Im.PROTOCOL_ICQ;
            case "X-JABBER": return Im.PROTOCOL_JABBER;
            default: return Im.PROTOCOL_CUSTOM;
        }
    }

    /** A nickname. */
    public static class NicknameData {
        private final String mNickname;

        public NicknameData(String nickname) {
            mNickname = nickname;
        }

        public String getNickname() {
            return mNickname;
        }
    }

    /** An e-mail address of a type (Email.TYPE_*). */
    public static class EmailData {
        private final String mAddress;
        private final int mType;

        public EmailData(String address, int type) {
            mAddress = address;
            mType = type;
        }

        public String getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }
    }

    /** A phone number of a type (Phone.TYPE_*). */
    public static class PhoneData {
        private final String mNumber;
        private final int mType;

        public PhoneData(String number, int type) {
            mNumber = number;
            mType = type;
        }

        public String getNumber() {
            return mNumber;
        }

        public int getType() {
            return mType;
        }
    }

    /** The organization and the job title there. */
    public static class OrganizationData {
        private String mOrganizationName;
        private String mTitle;

        public OrganizationData(String organizationName, String title) {
            mOrganizationName = organizationName;
            mTitle = title;
        }

        public String getOrganizationName() {
            return mOrganizationName;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    /** A web site of a type (Website.TYPE_*), with its label for a custom type. */
    public static class WebsiteData {
        private final String mWebsite;
        private final int mType;
        private final String mLabel;

        public WebsiteData(String website, int type, String label) {
            mWebsite = website;
            mType = type;
            mLabel = label;
        }

        public String getWebsite() {
            return mWebsite;
        }

        public int getType() {
            return mType;
        }

        public String getLabel() {
            return mLabel;
        }
    }

    /** A note. */
    public static class NoteData {
        private final String mNote;

        public NoteData(String note) {
            mNote = note;
        }

        public String getNote() {
            return mNote;
        }
    }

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
