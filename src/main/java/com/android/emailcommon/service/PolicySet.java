package com.android.emailcommon.service;

import com.android.emailcommon.provider.Policy;

/**
 * The Samsung builds' view of an account's security policy (SecurityPolicy.getAccountPolicy):
 * what its callers read of the account's Policy row.
 */
public class PolicySet {
    /** Whether the server lets the device's recovery password be given to it. */
    public final boolean mPasswordRecoverable;

    /** Whether the server wants the account synced only by hand while the device roams. */
    public boolean mRequireManualSyncWhenRoaming;

    /**
     * Whether the server wants every sent message encrypted, or signed, with S/MIME: the program's Policy rows hold no
     * S/MIME requirement, so neither is required.
     */
    public final boolean mRequireEncryptedSMIMEMessages = false;
    public final boolean mRequireSignedSMIMEMessages = false;

    /** The program's Policy rows hold no S/MIME rule: certificates kept on the device are allowed, no algorithm is required. */
    public final boolean mAllowSMIMESoftCerts = true;
    public final int mRequireSignedSMIMEAlgorithm = -1;
    public final int mRequireEncryptionSMIMEAlgorithm = -1;

    /** The policy's sync windows (the account's lookbacks), its body truncation sizes and whether HTML mail may come. */
    public final int mMaxEmailAgeFilter;
    public final int mMaxCalendarAgeFilter;
    public final int mMaxEmailBodyTruncationSize;
    public final int mMaxEmailHtmlBodyTruncationSize;
    public final boolean mAllowHTMLEmail;

    /** The account's Policy row this set was read from. */
    public final Policy mPolicy;

    public PolicySet(Policy policy) {
        mPolicy = policy;
        mPasswordRecoverable = policy.mPasswordRecoveryEnabled;
        mRequireManualSyncWhenRoaming = policy.mRequireManualSyncWhenRoaming;
        mMaxEmailAgeFilter = policy.mMaxEmailLookback;
        mMaxCalendarAgeFilter = policy.mMaxCalendarLookback;
        mMaxEmailBodyTruncationSize = policy.mMaxTextTruncationSize;
        mMaxEmailHtmlBodyTruncationSize = policy.mMaxHtmlTruncationSize;
        mAllowHTMLEmail = !policy.mDontAllowHtml;
    }
}
