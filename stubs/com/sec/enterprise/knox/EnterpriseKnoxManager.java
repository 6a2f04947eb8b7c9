package com.sec.enterprise.knox;

import android.content.Context;

import com.sec.enterprise.knox.ccm.ClientCertificateManager;

/**
 * Stand-in for Samsung Knox's enterprise manager, a device framework this host does not have: its client
 * certificate manager reports no Knox version, so no certificate policy is in force.
 */
public class EnterpriseKnoxManager {
    private static final EnterpriseKnoxManager sInstance = new EnterpriseKnoxManager();

    public static EnterpriseKnoxManager getInstance() {
        return sInstance;
    }

    public ClientCertificateManager getClientCertificateManagerPolicy(Context context) {
        return new ClientCertificateManager();
    }
}
