/*
 * Stand-in, written from its callers (the message view and the notification's reply-all action): the enforcer of
 * Exchange's rights-management (IRM) licences. The licence service that grants them is not here, so no message
 * carries a licence: every message answers "not protected, no restriction".
 */
package com.android.email.irm;

public class IRMEnforcer {
    /** The licence flag of a message with no rights-management licence: nothing is withheld. */
    public static final int NO_LICENSE = 0;

    private static final IRMEnforcer sInstance = new IRMEnforcer();

    private IRMEnforcer() {
    }

    public static IRMEnforcer getInstance() {
        return sInstance;
    }

    /** Whether the message is protected by a rights-management licence: none is, no licence service being here. */
    public boolean isIRMEnabled(long messageId) {
        return false;
    }

    public int getIRMLicenseFlag(long messageId) {
        return NO_LICENSE;
    }

    /** The removal request state of the message's protection (1: removal requested); none is ever requested. */
    public int getIRMRemovalFlag(long messageId) {
        return 0;
    }

    public boolean isExportAllowed(long messageId) {
        return true;
    }

    public static boolean isPrintAllowed(int licenseFlag) {
        return true;
    }

    public static boolean isReplyAllowed(int licenseFlag) {
        return true;
    }

    public static boolean isReplyAllAllowed(int licenseFlag) {
        return true;
    }

    public static boolean isForwardAllowed(int licenseFlag) {
        return true;
    }
}
