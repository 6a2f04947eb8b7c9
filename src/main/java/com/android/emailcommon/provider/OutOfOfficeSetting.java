package com.android.emailcommon.provider;

import java.util.Date;

/**
 * An Exchange account's out-of-office (automatic reply) setting, as the Huawei build's
 * out-of-office screen (exchange/activity/OOFSettingFragment) edits it; written from that screen.
 * The state values are Exchange's OofState: off, on until changed, on between the two times.
 */
public class OutOfOfficeSetting {
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_GLOBAL = 1;
    public static final int STATUS_TIME_BASED = 2;

    /** The reply bodies' type names, as Exchange's BodyType element gives them. */
    public static final String BODY_TYPE_TEXT = "Text";

    public long mAccountId;
    public int mStatus = STATUS_DISABLED;
    public Date mStartTime;
    public Date mEndTime;

    /** The reply to senders of the account's own organisation. */
    public boolean mAppliesToInternalEnable;
    public String mAppliesToInternalBody;
    public String mAppliesToInternalBodyType;

    /** The reply to outside senders who are the user's contacts. */
    public boolean mAppliesToExternalKnownEnable;
    public String mAppliesToExternalKnownBody;
    public String mAppliesToExternalKnownBodyType;

    /** The reply to all other outside senders. */
    public boolean mAppliesToExternalUnknownEnable;
    public String mAppliesToExternalUnknownBody;
    public String mAppliesToExternalUnknownBodyType;
}
