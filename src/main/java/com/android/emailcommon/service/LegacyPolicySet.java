/*
 * Unpacks a packed 64-bit policy word into a new Policy, taking each field from its own bit range
 * by masking and then shifting down.
 */
package com.android.emailcommon.service;

import com.android.emailcommon.provider.Policy;

public class LegacyPolicySet {
    public static Policy decodePolicyFlags(long policyFlags) {
        Policy dp = new Policy();
        // Bits 5-8 hold the password mode and bits 0-4 hold the minimum length. For flags 36, the
        // mode is (36 & 480) >> 5 = 1 and the length is 36 & 31 = 4.
        dp.mPasswordMode = (int) ((480 & policyFlags) >> 5);
        dp.mPasswordMinLength = (int) (policyFlags & 31);
        dp.mPasswordMaxFails = (int) ((15872 & policyFlags) >> 9);
        dp.mPasswordComplexChars = (int) ((policyFlags & 0x1f00000000000L) >> 44);
        dp.mPasswordHistory = (int) ((policyFlags & 0xff000000000L) >> 36);
        dp.mPasswordExpirationDays = (int) ((0xffc000000L & policyFlags) >> 26);
        dp.mMaxScreenLockTime = (int) ((0x1ffc000L & policyFlags) >> 14);
        boolean required = 0 != (policyFlags & 33554432);
        dp.mRequireRemoteWipe = required;
        required = 0 != (policyFlags & 0x2000000000000L);
        dp.mRequireEncryption = required;
        required = 0 != (policyFlags & 0x4000000000000L);
        dp.mRequireEncryptionExternal = required;
        return dp;
    }
}
