package com.motorola.email.util;

/**
 * The passwords that the Motorola provisioning hands the account service (its "pass_encrypted" extra names how the
 * password was encrypted). Written from its caller: this build shares no key or scheme with such a sender, so only a
 * password sent as it is (policy 0) can be read; any other policy gives none, and the account's check then fails as a
 * wrong password.
 */
public final class SimpleEncryptUtil {
    /** The password was sent as it is. */
    public static final int POLICY_NONE = 0;

    private SimpleEncryptUtil() {
    }

    public static String decryptBasedOnPolicy(int policy, String text, String key) {
        return policy == POLICY_NONE ? text : null;
    }
}
