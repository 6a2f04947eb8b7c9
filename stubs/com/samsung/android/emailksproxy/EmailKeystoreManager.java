package com.samsung.android.emailksproxy;

/**
 * Stand-in for the Samsung email key store proxy, a device service that lends the mail apps the
 * aliases of the device's key store. This host has no such service: getService answers none, as
 * the service's lookup does where it is not there.
 */
public class EmailKeystoreManager {

    /** The proxy's service, or null where the device has none (here). */
    public static EmailKeystoreManager getService() {
        return null;
    }

    /** 0 when the key store holds the alias. */
    public int isAliasExists(String alias, boolean system) {
        return -1;
    }

    /** Lets the app of that uid use the alias. */
    public int grantAccessForAKS(int uid, String alias) {
        return -1;
    }
}
