package com.sec.enterprise.knox.ccm;

/** Stand-in for Samsung Knox's profile of a certificate to install: its alias and which apps may use it. */
public class CertificateProfile {
    public String alias;
    public boolean allowAllPackages;
}
