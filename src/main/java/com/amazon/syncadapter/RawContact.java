/*
 * In-memory, mutable model of one contact during sync: server and local ids, structured and
 * phonetic name parts, nickname, photo, organization, birthday, anniversary and notes. It also
 * holds lists of IM, email, phone, postal address and website entries. Most single items have a
 * matching Uri field set through its own setter. Each list entry carries its own Uri, type and
 * values in a small nested holder that is fixed at construction. Nothing is validated or copied:
 * strings and lists are stored and returned as given, and unset fields stay null, or 0 for the raw
 * contact id.
 */
package com.amazon.syncadapter;

import android.net.Uri;

import java.util.List;

public class RawContact {
    /**
     * IM entry whose type and protocol are kept as raw ints. The custom protocol label is stored
     * as given, whatever the protocol value.
     */
    static public class ImInfo {
        private Uri mUri;
        private String mUserName;
        private int mType;
        private int mProtocol;
        private String mCustomProtocolLabel;

        public ImInfo(Uri uri, String username, int type, int protocol, String customProtocolLabel) {
            mUri = uri;
            mUserName = username;
            mType = type;
            mProtocol = protocol;
            mCustomProtocolLabel = customProtocolLabel;
        }

        public Uri getUri() {
            return mUri;
        }

        public String getUserName() {
            return mUserName;
        }

        public int getType() {
            return mType;
        }

        public int getProtocol() {
            return mProtocol;
        }

        public String getCustomProtocolLabel() {
            return mCustomProtocolLabel;
        }
    }

    /**
     * Holds postal address parts only; it has no Uri or type, which AddressInfo adds around it.
     */
    static public class Address {
        private String mCountry;
        private String mStreet;
        private String mCity;
        private String mState;
        private String mPostalCode;

        public Address(String country, String street, String city, String state, String postalCode) {
            mCountry = country;
            mStreet = street;
            mCity = city;
            mState = state;
            mPostalCode = postalCode;
        }
        public String getCountry() {
            return mCountry;
        }
        public String getStreet() {
            return mStreet;
        }
        public String getCity() {
            return mCity;
        }
        public String getState() {
            return mState;
        }
        public String getPostalCode() {
            return mPostalCode;
        }
    }

    static public class AddressInfo {
        private Uri mUri;
        private Address mAddress;
        private int mType;

        /**
         * The address may be null; the constructor stores it without checking.
         */
        public AddressInfo(Uri uri, Address address, int type) {
            mUri = uri;
            mAddress = address;
            mType = type;
        }

        public Uri getUri() {
            return mUri;
        }

        public Address getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }
    }

    static public class EmailInfo {
        private Uri mUri;
        private String mEmailAddress;
        private int mType;

        public EmailInfo(Uri uri, String emailAddress, int emailType) {
            mUri = uri;
            mEmailAddress = emailAddress;
            mType = emailType;
        }

        public Uri getUri() {
            return mUri;
        }

        /**
         * Returns the email string held in mEmailAddress, not an Address object.
         */
        public String getAddress() {
            return mEmailAddress;
        }

        public int getType() {
            return mType;
        }
    }

    static public class PhoneInfo {
        private Uri mUri;
        private String mNumber;
        private int mType;

        /**
         * The number is kept as the given string, with no formatting or normalizing.
         */
        public PhoneInfo(Uri uri, String phoneNumber, int phoneType) {
            mUri = uri;
            mNumber = phoneNumber;
            mType = phoneType;
        }

        public Uri getUri() {
            return mUri;
        }

        public String getNumber() {
            return mNumber;
        }

        public int getType() {
            return mType;
        }
    }

    static public class WebsiteInfo {
        private Uri mUri;
        private String mWebsite;
        private int mType;
        private String mWebsiteLabel;

        /**
         * Both a type int and a free-text label are kept, with no rule tying one to the other.
         */
        public WebsiteInfo(Uri uri, String website, int websiteType, String websiteLabel) {
            mUri = uri;
            mWebsite = website;
            mType = websiteType;
            mWebsiteLabel = websiteLabel;
        }

        public Uri getUri() {
            return mUri;
        }

        public String getWebsite() {
            return mWebsite;
        }

        public int getType() {
            return mType;
        }

        public String getLabel() {
            return mWebsiteLabel;
        }
    }

    /**
     * Local raw contact id. It is 0 until setRawContactId is called, since it is a long field with
     * no initializer.
     */
    private long mRawContactId;
    /**
     * Written by setServerId and read by getSourceId; both names refer to this one field.
     */
    private String mSourceId;  // vendor id, EAS: serverId

    /**
     * Set separately from setName, so changing the name parts does not touch it.
     */
    private Uri mNameUri;
    private String mNickname;
    private Uri mNicknameUri;
    private Uri mPhotoUri;
    private String mFullName;
    private String mFirstName;
    private String mMiddleName;
    private String mLastName;
    private String mPhoneticFirstName;
    private String mPhoneticLastName;
    private String mPhoneticMiddleName;
    /**
     * The five list fields start null rather than empty, so readers must handle null as well as an
     * empty list.
     */
    private List<ImInfo> mImList;
    private List<EmailInfo> mEmailList;
    private List<PhoneInfo> mPhoneList;
    private List<AddressInfo> mAddressList;
    private List<WebsiteInfo> mWebsiteList;

    private String mJob;
    private String mEmployer;
    private Uri mOrganizationUri;

    /**
     * Birthday and anniversary are plain strings; no date format is parsed or checked.
     */
    private String mBirthday;
    private Uri mBirthdayUri;

    private String mAnniversary;
    private Uri mAnniversaryUri;

    private String mNotes;
    private Uri mNotesUri;

    public void setServerId(String serverId) {
        mSourceId = serverId;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public void setRawContactId(long rawContactId) {
        mRawContactId = rawContactId;
    }

    public long getRawContactId() {
        return mRawContactId;
    }

    /**
     * All four parts are overwritten together, so a null argument clears that part.
     */
    public void setName(String fullName, String firstName, String middleName, String lastName) {
        mFullName = fullName;
        mFirstName = firstName;
        mMiddleName = middleName;
        mLastName = lastName;
    }

    /**
     * Arguments come in first, middle, last order, unlike the field declarations, which list
     * middle last.
     */
    public void setPhoneticName(
            String phoneticFirstName,
            String phoneticMiddleName,
            String phoneticLastName) {
        mPhoneticFirstName = phoneticFirstName;
        mPhoneticMiddleName = phoneticMiddleName;
        mPhoneticLastName = phoneticLastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getPhoneticFirstName() {
        return mPhoneticFirstName;
    }

    public String getPhoneticMiddleName() {
        return mPhoneticMiddleName;
    }

    public String getPhoneticLastName() {
        return mPhoneticLastName;
    }

    public Uri getNameUri() {
        return mNameUri;
    }

    public void setNameUri(Uri uri) {
        mNameUri = uri;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getNickname() {
        return mNickname;
    }

    public Uri getNicknameUri() {
        return mNicknameUri;
    }

    public void setNicknameUri(Uri uri) {
        mNicknameUri = uri;
    }

    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    public void setPhotoUri(Uri uri) {
        mPhotoUri = uri;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show up here. The
     * other list setters behave the same way.
     */
    public void setEmailList(List<EmailInfo> list) {
        mEmailList = list;
    }

    public List<EmailInfo> getEmailList() {
        return mEmailList;
    }

    public void setImList(List<ImInfo> list) {
        mImList = list;
    }

    public List<ImInfo> getImList() {
        return mImList;
    }

    public void setPhoneList(List<PhoneInfo> list) {
        mPhoneList = list;
    }

    public List<PhoneInfo> getPhoneList() {
        return mPhoneList;
    }

    /**
     * Job comes first and employer second; swapping them stores each value in the other's field.
     */
    public void setOrganization(String job, String employer) {
        mJob = job;
        mEmployer = employer;
    }

    public String getJob() {
        return mJob;
    }

    public String getEmployer() {
        return mEmployer;
    }

    public Uri getOrganizationUri() {
        return mOrganizationUri;
    }

    public void setOrganizationUri(Uri uri) {
        mOrganizationUri = uri;
    }

    public void setAddressList(List<AddressInfo> list) {
        mAddressList = list;
    }

    public List<AddressInfo> getAddressList() {
        return mAddressList;
    }

    public void setWebsiteList(List<WebsiteInfo> list) {
        mWebsiteList = list;
    }

    public List<WebsiteInfo> getWebsiteList() {
        return mWebsiteList;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public Uri getBirthdayUri() {
        return mBirthdayUri;
    }

    public void setBirthdayUri(Uri uri) {
        mBirthdayUri = uri;
    }

    public void setAnniversary(String anniversary) {
        mAnniversary = anniversary;
    }

    public String getAnniversary() {
        return mAnniversary;
    }

    public Uri getAnniversaryUri() {
        return mAnniversaryUri;
    }

    public void setAnniversaryUri(Uri uri) {
        mAnniversaryUri = uri;
    }

    /**
     * Notes text is stored as given; its Uri is set separately through setNotesUri.
     */
    public void setNotes(String notes) {
        mNotes = notes;
    }

    public String getNotes() {
        return mNotes;
    }

    public Uri getNotesUri() {
        return mNotesUri;
    }

    public void setNotesUri(Uri uri) {
        mNotesUri = uri;
    }
}
