package com.android.email.service.exchange.adapter;

import com.android.emailcommon.provider.Policy;
import com.android.exchange.adapter.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Written from its callers (the engine's account check and {@link Provisioning}): the answer to the Provision
 * command. It holds the command's status, the policy key the server hands out and the account's policy read from
 * the server's provisioning document (password, screen lock, attachments, camera, encryption); a restriction that
 * the program does not read and that the server turns on is named among the unsupported policies.
 */
public class ProvisionParser extends Parser {
    public static final int PROVISION = 901;
    public static final int POLICIES = 902;
    public static final int POLICY = 903;
    public static final int POLICY_TYPE = 904;
    public static final int POLICY_KEY = 905;
    static final int DATA = 906;
    public static final int STATUS = 907;
    static final int EAS_PROVISION_DOC = 909;
    private static final int DEVICE_PASSWORD_ENABLED = 910;
    private static final int ALPHA_DEVICE_PASSWORD_ENABLED = 911;
    private static final int PASSWORD_RECOVERY_ENABLED = 913;
    private static final int ATTACHMENTS_ENABLED = 915;
    private static final int MIN_DEVICE_PASSWORD_LENGTH = 916;
    private static final int MAX_INACTIVITY_TIME_DEVICE_LOCK = 917;
    private static final int MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS = 918;
    private static final int MAX_ATTACHMENT_SIZE = 919;
    private static final int ALLOW_SIMPLE_DEVICE_PASSWORD = 920;
    private static final int DEVICE_PASSWORD_EXPIRATION = 921;
    private static final int DEVICE_PASSWORD_HISTORY = 922;
    private static final int ALLOW_CAMERA = 924;
    private static final int REQUIRE_DEVICE_ENCRYPTION = 925;

    private final Policy mPolicy = new Policy();
    private final ArrayList<String> mUnsupported = new ArrayList<>();
    private String mSecuritySyncKey;
    private int mStatus;
    private int mPolicyStatus = 1;

    public ProvisionParser(InputStream in) throws IOException {
        super(in);
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != PROVISION) {
            throw new IOException("not a Provision answer");
        }
        while (nextTag(0) != END_DOCUMENT) {
            if (tag == STATUS) {
                mStatus = getValueInt();
            } else if (tag == POLICIES || tag == POLICY || tag == DATA) {
                // Read through: their children follow
            } else if (tag == POLICY_KEY) {
                mSecuritySyncKey = getValue();
            } else if (tag == EAS_PROVISION_DOC) {
                parseProvisionDoc();
            } else {
                skipTag();
            }
        }
        return mStatus == 1;
    }

    private void parseProvisionDoc() throws IOException {
        boolean password = false;
        boolean alphanumeric = false;
        while (nextTag(EAS_PROVISION_DOC) != END) {
            switch (tag) {
                case DEVICE_PASSWORD_ENABLED:
                    password = getValueInt() == 1;
                    break;
                case ALPHA_DEVICE_PASSWORD_ENABLED:
                    alphanumeric = getValueInt() == 1;
                    break;
                case PASSWORD_RECOVERY_ENABLED:
                    mPolicy.mPasswordRecoveryEnabled = getValueInt() == 1;
                    break;
                case ATTACHMENTS_ENABLED:
                    mPolicy.mDontAllowAttachments = getValueInt() == 0;
                    break;
                case MIN_DEVICE_PASSWORD_LENGTH:
                    mPolicy.mPasswordMinLength = intValue();
                    break;
                case MAX_INACTIVITY_TIME_DEVICE_LOCK:
                    mPolicy.mMaxScreenLockTime = intValue();
                    break;
                case MAX_DEVICE_PASSWORD_FAILED_ATTEMPTS:
                    mPolicy.mPasswordMaxFails = intValue();
                    break;
                case MAX_ATTACHMENT_SIZE:
                    mPolicy.mMaxAttachmentSize = intValue();
                    break;
                case ALLOW_SIMPLE_DEVICE_PASSWORD:
                    mPolicy.mDontAllowSimpleDevicePassword = getValueInt() == 0;
                    break;
                case DEVICE_PASSWORD_EXPIRATION:
                    mPolicy.mPasswordExpirationDays = intValue();
                    break;
                case DEVICE_PASSWORD_HISTORY:
                    mPolicy.mPasswordHistory = intValue();
                    break;
                case ALLOW_CAMERA:
                    mPolicy.mDontAllowCamera = getValueInt() == 0;
                    break;
                case REQUIRE_DEVICE_ENCRYPTION:
                    mPolicy.mRequireEncryption = getValueInt() == 1;
                    break;
                default:
                    int unknownTag = tag;
                    if ("1".equals(getValue())) {
                        mUnsupported.add("policy " + unknownTag);
                    }
                    break;
            }
        }
        // 0: no password, 1: a simple one, 2: a strong (alphanumeric) one
        mPolicy.mPasswordMode = !password ? 0 : alphanumeric ? 2 : 1;
    }

    /** An element's number; an empty one (no limit) is 0. */
    private int intValue() throws IOException {
        String value = getValue();
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    public int getStatus() {
        return mStatus;
    }

    public Policy getPolicy() {
        return mPolicy;
    }

    public String getSecuritySyncKey() {
        return mSecuritySyncKey;
    }

    public void setSecuritySyncKey(String securitySyncKey) {
        mSecuritySyncKey = securitySyncKey;
    }

    /** The server's restrictions that the program does not read, or null when there are none. */
    public String[] getUnsupportedPolicies() {
        return mUnsupported.isEmpty() ? null : mUnsupported.toArray(new String[0]);
    }
}
