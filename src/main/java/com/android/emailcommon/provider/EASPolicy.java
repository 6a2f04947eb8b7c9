package com.android.emailcommon.provider;

/**
 * The Exchange policy of an account (or of all accounts together, the strictest of each setting):
 * one value a provisioning setting, kept as rows of the PolicyItem table (one row a key and account)
 * by EASPolicyController. A new policy asks for nothing: everything allowed, nothing required, no
 * limits, no S/MIME algorithm (-1).
 */
public class EASPolicy {
    public static final String POLICY_KEY = "PolicyKey";
    public static final String ALLOW_BLUETOOTH = "AllowBluetooth";
    public static final String ALLOW_BROWSER = "AllowBrowser";
    public static final String ALLOW_CAMERA = "AllowCamera";
    public static final String ALLOW_CONSUMER_EMAIL = "AllowConsumerEmail";
    public static final String ALLOW_DESKTOP_SYNC = "AllowDesktopSync";
    public static final String ALLOW_HTML_EMAIL = "AllowHTMLEmail";
    public static final String ALLOW_INTERNET_SHARING = "AllowInternetSharing";
    public static final String ALLOW_IRDA = "AllowIrDA";
    public static final String ALLOW_POP_IMAP_EMAIL = "AllowPOPIMAPEmail";
    public static final String ALLOW_REMOTE_DESKTOP = "AllowRemoteDesktop";
    public static final String ALLOW_SIMPLE_DEVICE_PASSWORD = "AllowSimpleDevicePassword";
    public static final String ALLOW_SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION = "AllowSMIMEEncryptionAlgorithmNegotiation";
    public static final String ALLOW_SMIME_SOFT_CERTS = "AllowSMIMESoftCerts";
    public static final String ALLOW_STORAGE_CARD = "AllowStorageCard";
    public static final String ALLOW_TEXT_MESSAGING = "AllowTextMessaging";
    public static final String ALLOW_UNSIGNED_APPLICATIONS = "AllowUnsignedApplications";
    public static final String ALLOW_UNSIGNED_INSTALLATION_PACKAGES = "AllowUnsignedInstallationPackages";
    public static final String ALLOW_WIFI = "AllowWifi";
    public static final String ALPHA_NUMERIC_DEVICE_PASSWORD_REQUIRED = "AlphanumericDevicePasswordRequired";
    public static final String ATTACHMENTS_ENABLED = "AttachmentsEnabled";
    public static final String DEVICE_PASSWORD_ENABLED = "DevicePasswordEnabled";
    public static final String DEVICE_PASSWORD_EXPIRATION = "DevicePasswordExpiration";
    public static final String DEVICE_PASSWORD_HISTORY = "DevicePasswordHistory";
    public static final String MAX_ATTACHMENT_SIZE = "MaxAttachmentSize";
    public static final String MAX_CALENDAR_AGE_FILTER = "MaxCalendarAgeFilter";
    public static final String MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS = "MaxDevicePasswordFailedAttempts";
    public static final String MAX_EMAIL_AGE_FILTER = "MaxEmailAgeFilter";
    public static final String MAX_EMAIL_BODY_TRUNCATION_SIZE = "MaxEmailBodyTruncationSize";
    public static final String MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE = "MaxEmailHTMLBodyTruncationSize";
    public static final String MAX_INACTIVITY_TIME_DEVICE_LOCK = "MaxInactivityTimeDeviceLock";
    public static final String MIN_DEVICE_PASSWORD_COMPLEX_CHARACTERS = "MinDevicePasswordComplexCharacters";
    public static final String MIN_DEVICE_PASSWORD_LENGTH = "MinDevicePasswordLength";
    public static final String PASSWORD_RECOVERY_ENABLED = "PasswordRecoveryEnabled";
    public static final String REQUIRE_DEVICE_ENCRYPTION = "RequireDeviceEncryption";
    public static final String REQUIRE_ENCRYPTED_SMIME_MESSAGES = "RequireEncryptedSMIMEMessages";
    public static final String REQUIRE_ENCRYPTION_SMIME_ALGORITHM = "RequireEncryptionSMIMEAlgorithm";
    public static final String REQUIRE_MANUAL_SYNC_WHEN_ROAMING = "RequireManualSyncWhenRoaming";
    public static final String REQUIRE_SIGNED_SMIME_ALGORITHM = "RequireSignedSMIMEAlgorithm";
    public static final String REQUIRE_SIGNED_SMIME_MESSAGES = "RequireSignedSMIMEMessages";
    public static final String REQUIRE_STORAGE_CARD_ENCRYPTION = "RequireStorageCardEncryption";
    public static final String REMOTE_WIPE = "RemoteWipe";

    /** The account whose policy this is (0: none, or the combined policy). */
    public long AccountId;
    public String mPolicyKey;
    public int mAllowBluetooth = 2;
    public boolean mAllowBrowser = true;
    public boolean mAllowCamera = true;
    public boolean mAllowConsumerEmail = true;
    public boolean mAllowDesktopSync = true;
    public boolean mAllowHTMLEmail = true;
    public boolean mAllowInternetSharing = true;
    public boolean mAllowIrDA = true;
    public boolean mAllowPOPIMAPEmail = true;
    public boolean mAllowRemoteDesktop = true;
    public boolean mAllowSimpleDevicePassword = true;
    public int mAllowSMIMEEncryptionAlgorithmNegotiation = 2;
    public boolean mAllowSMIMESoftCerts = true;
    public boolean mAllowStorageCard = true;
    public boolean mAllowTextMessaging = true;
    public boolean mAllowUnsignedApplications = true;
    public boolean mAllowUnsignedInstallationPackages = true;
    public boolean mAllowWifi = true;
    public boolean mAlphaNumericDevicePasswordRequired = false;
    public boolean mAttachmentsEnabled = true;
    public boolean mDevicePasswordEnabled = false;
    public int mDevicePasswordExpiration = 0;
    public int mDevicePasswordHistory = 0;
    public int mMaxAttachmentSize = 0;
    public int mMaxCalendarAgeFilter = 0;
    public int mMaxDevicePasswordFailedAttempts = 0;
    public int mMaxEmailAgeFilter = 0;
    public int mMaxEmailBodyTruncationSize = 0;
    public int mMaxEmailHTMLBodyTruncationSize = 0;
    public int mMaxInactivityTimeDeviceLock = 0;
    public int mMinDevicePasswordComplexCharacters = 0;
    public int mMinDevicePasswordLength = 0;
    public boolean mPasswordRecoveryEnabled = false;
    public boolean mRequireDeviceEncryption = false;
    public boolean mRequireEncryptedSMIMEMessages = false;
    public int mRequireEncryptionSMIMEAlgorithm = -1;
    public boolean mRequireManualSyncWhenRoaming = false;
    public int mRequireSignedSMIMEAlgorithm = -1;
    public boolean mRequireSignedSMIMEMessages = false;
    public boolean mRequireStorageCardEncryption = false;
    public boolean mRemoteWipe = false;

    /** Takes a stored setting (its key and the value as text: numbers, booleans as 1/0 or true/false). */
    public void fillPolicyData(String key, String value) {
        if (key == null) {
            return;
        }
        switch (key) {
            case POLICY_KEY:
                mPolicyKey = value;
                break;
            case ALLOW_BLUETOOTH:
                mAllowBluetooth = toInt(value, mAllowBluetooth);
                break;
            case ALLOW_BROWSER:
                mAllowBrowser = toBoolean(value);
                break;
            case ALLOW_CAMERA:
                mAllowCamera = toBoolean(value);
                break;
            case ALLOW_CONSUMER_EMAIL:
                mAllowConsumerEmail = toBoolean(value);
                break;
            case ALLOW_DESKTOP_SYNC:
                mAllowDesktopSync = toBoolean(value);
                break;
            case ALLOW_HTML_EMAIL:
                mAllowHTMLEmail = toBoolean(value);
                break;
            case ALLOW_INTERNET_SHARING:
                mAllowInternetSharing = toBoolean(value);
                break;
            case ALLOW_IRDA:
                mAllowIrDA = toBoolean(value);
                break;
            case ALLOW_POP_IMAP_EMAIL:
                mAllowPOPIMAPEmail = toBoolean(value);
                break;
            case ALLOW_REMOTE_DESKTOP:
                mAllowRemoteDesktop = toBoolean(value);
                break;
            case ALLOW_SIMPLE_DEVICE_PASSWORD:
                mAllowSimpleDevicePassword = toBoolean(value);
                break;
            case ALLOW_SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION:
                mAllowSMIMEEncryptionAlgorithmNegotiation = toInt(value, mAllowSMIMEEncryptionAlgorithmNegotiation);
                break;
            case ALLOW_SMIME_SOFT_CERTS:
                mAllowSMIMESoftCerts = toBoolean(value);
                break;
            case ALLOW_STORAGE_CARD:
                mAllowStorageCard = toBoolean(value);
                break;
            case ALLOW_TEXT_MESSAGING:
                mAllowTextMessaging = toBoolean(value);
                break;
            case ALLOW_UNSIGNED_APPLICATIONS:
                mAllowUnsignedApplications = toBoolean(value);
                break;
            case ALLOW_UNSIGNED_INSTALLATION_PACKAGES:
                mAllowUnsignedInstallationPackages = toBoolean(value);
                break;
            case ALLOW_WIFI:
                mAllowWifi = toBoolean(value);
                break;
            case ALPHA_NUMERIC_DEVICE_PASSWORD_REQUIRED:
                mAlphaNumericDevicePasswordRequired = toBoolean(value);
                break;
            case ATTACHMENTS_ENABLED:
                mAttachmentsEnabled = toBoolean(value);
                break;
            case DEVICE_PASSWORD_ENABLED:
                mDevicePasswordEnabled = toBoolean(value);
                break;
            case DEVICE_PASSWORD_EXPIRATION:
                mDevicePasswordExpiration = toInt(value, mDevicePasswordExpiration);
                break;
            case DEVICE_PASSWORD_HISTORY:
                mDevicePasswordHistory = toInt(value, mDevicePasswordHistory);
                break;
            case MAX_ATTACHMENT_SIZE:
                mMaxAttachmentSize = toInt(value, mMaxAttachmentSize);
                break;
            case MAX_CALENDAR_AGE_FILTER:
                mMaxCalendarAgeFilter = toInt(value, mMaxCalendarAgeFilter);
                break;
            case MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS:
                mMaxDevicePasswordFailedAttempts = toInt(value, mMaxDevicePasswordFailedAttempts);
                break;
            case MAX_EMAIL_AGE_FILTER:
                mMaxEmailAgeFilter = toInt(value, mMaxEmailAgeFilter);
                break;
            case MAX_EMAIL_BODY_TRUNCATION_SIZE:
                mMaxEmailBodyTruncationSize = toInt(value, mMaxEmailBodyTruncationSize);
                break;
            case MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE:
                mMaxEmailHTMLBodyTruncationSize = toInt(value, mMaxEmailHTMLBodyTruncationSize);
                break;
            case MAX_INACTIVITY_TIME_DEVICE_LOCK:
                mMaxInactivityTimeDeviceLock = toInt(value, mMaxInactivityTimeDeviceLock);
                break;
            case MIN_DEVICE_PASSWORD_COMPLEX_CHARACTERS:
                mMinDevicePasswordComplexCharacters = toInt(value, mMinDevicePasswordComplexCharacters);
                break;
            case MIN_DEVICE_PASSWORD_LENGTH:
                mMinDevicePasswordLength = toInt(value, mMinDevicePasswordLength);
                break;
            case PASSWORD_RECOVERY_ENABLED:
                mPasswordRecoveryEnabled = toBoolean(value);
                break;
            case REQUIRE_DEVICE_ENCRYPTION:
                mRequireDeviceEncryption = toBoolean(value);
                break;
            case REQUIRE_ENCRYPTED_SMIME_MESSAGES:
                mRequireEncryptedSMIMEMessages = toBoolean(value);
                break;
            case REQUIRE_ENCRYPTION_SMIME_ALGORITHM:
                mRequireEncryptionSMIMEAlgorithm = toInt(value, mRequireEncryptionSMIMEAlgorithm);
                break;
            case REQUIRE_MANUAL_SYNC_WHEN_ROAMING:
                mRequireManualSyncWhenRoaming = toBoolean(value);
                break;
            case REQUIRE_SIGNED_SMIME_ALGORITHM:
                mRequireSignedSMIMEAlgorithm = toInt(value, mRequireSignedSMIMEAlgorithm);
                break;
            case REQUIRE_SIGNED_SMIME_MESSAGES:
                mRequireSignedSMIMEMessages = toBoolean(value);
                break;
            case REQUIRE_STORAGE_CARD_ENCRYPTION:
                mRequireStorageCardEncryption = toBoolean(value);
                break;
            case REMOTE_WIPE:
                mRemoteWipe = toBoolean(value);
                break;
            default:
                break;
        }
    }

    /** The setting of the key (a Boolean, an Integer or the policy key's text), or null for an unknown key. */
    public Object getPolicyData(String key) {
        if (key == null) {
            return null;
        }
        switch (key) {
            case POLICY_KEY:
                return mPolicyKey;
            case ALLOW_BLUETOOTH:
                return mAllowBluetooth;
            case ALLOW_BROWSER:
                return mAllowBrowser;
            case ALLOW_CAMERA:
                return mAllowCamera;
            case ALLOW_CONSUMER_EMAIL:
                return mAllowConsumerEmail;
            case ALLOW_DESKTOP_SYNC:
                return mAllowDesktopSync;
            case ALLOW_HTML_EMAIL:
                return mAllowHTMLEmail;
            case ALLOW_INTERNET_SHARING:
                return mAllowInternetSharing;
            case ALLOW_IRDA:
                return mAllowIrDA;
            case ALLOW_POP_IMAP_EMAIL:
                return mAllowPOPIMAPEmail;
            case ALLOW_REMOTE_DESKTOP:
                return mAllowRemoteDesktop;
            case ALLOW_SIMPLE_DEVICE_PASSWORD:
                return mAllowSimpleDevicePassword;
            case ALLOW_SMIME_ENCRYPTION_ALGORITHM_NEGOTIATION:
                return mAllowSMIMEEncryptionAlgorithmNegotiation;
            case ALLOW_SMIME_SOFT_CERTS:
                return mAllowSMIMESoftCerts;
            case ALLOW_STORAGE_CARD:
                return mAllowStorageCard;
            case ALLOW_TEXT_MESSAGING:
                return mAllowTextMessaging;
            case ALLOW_UNSIGNED_APPLICATIONS:
                return mAllowUnsignedApplications;
            case ALLOW_UNSIGNED_INSTALLATION_PACKAGES:
                return mAllowUnsignedInstallationPackages;
            case ALLOW_WIFI:
                return mAllowWifi;
            case ALPHA_NUMERIC_DEVICE_PASSWORD_REQUIRED:
                return mAlphaNumericDevicePasswordRequired;
            case ATTACHMENTS_ENABLED:
                return mAttachmentsEnabled;
            case DEVICE_PASSWORD_ENABLED:
                return mDevicePasswordEnabled;
            case DEVICE_PASSWORD_EXPIRATION:
                return mDevicePasswordExpiration;
            case DEVICE_PASSWORD_HISTORY:
                return mDevicePasswordHistory;
            case MAX_ATTACHMENT_SIZE:
                return mMaxAttachmentSize;
            case MAX_CALENDAR_AGE_FILTER:
                return mMaxCalendarAgeFilter;
            case MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS:
                return mMaxDevicePasswordFailedAttempts;
            case MAX_EMAIL_AGE_FILTER:
                return mMaxEmailAgeFilter;
            case MAX_EMAIL_BODY_TRUNCATION_SIZE:
                return mMaxEmailBodyTruncationSize;
            case MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE:
                return mMaxEmailHTMLBodyTruncationSize;
            case MAX_INACTIVITY_TIME_DEVICE_LOCK:
                return mMaxInactivityTimeDeviceLock;
            case MIN_DEVICE_PASSWORD_COMPLEX_CHARACTERS:
                return mMinDevicePasswordComplexCharacters;
            case MIN_DEVICE_PASSWORD_LENGTH:
                return mMinDevicePasswordLength;
            case PASSWORD_RECOVERY_ENABLED:
                return mPasswordRecoveryEnabled;
            case REQUIRE_DEVICE_ENCRYPTION:
                return mRequireDeviceEncryption;
            case REQUIRE_ENCRYPTED_SMIME_MESSAGES:
                return mRequireEncryptedSMIMEMessages;
            case REQUIRE_ENCRYPTION_SMIME_ALGORITHM:
                return mRequireEncryptionSMIMEAlgorithm;
            case REQUIRE_MANUAL_SYNC_WHEN_ROAMING:
                return mRequireManualSyncWhenRoaming;
            case REQUIRE_SIGNED_SMIME_ALGORITHM:
                return mRequireSignedSMIMEAlgorithm;
            case REQUIRE_SIGNED_SMIME_MESSAGES:
                return mRequireSignedSMIMEMessages;
            case REQUIRE_STORAGE_CARD_ENCRYPTION:
                return mRequireStorageCardEncryption;
            case REMOTE_WIPE:
                return mRemoteWipe;
            default:
                return null;
        }
    }

    private static boolean toBoolean(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static int toInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
