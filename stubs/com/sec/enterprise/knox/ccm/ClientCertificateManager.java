package com.sec.enterprise.knox.ccm;

/**
 * Stand-in for Samsung Knox's client certificate manager (CCM), a device framework this host does not have:
 * it has no version, enables its policy for no package and installs nothing.
 */
public class ClientCertificateManager {
    public String getCCMVersion() {
        return null;
    }

    public boolean isCCMPolicyEnabledForPackage(String packageName) {
        return false;
    }

    public boolean installCertificate(CertificateProfile profile, byte[] certificate, String password) {
        return false;
    }
}
