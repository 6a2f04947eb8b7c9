/*
 * Puts the smart-card email policy and smart-card helper behind static calls that share one lazily
 * created instance. getInstance is used by many of the static methods. On first use it keeps the
 * application context and tries to load both library objects; if their classes cannot be linked,
 * both stay null and the policy checks answer false. initCAC registers a provider and keeps its
 * name, and getCertificateMgr unregisters it again when building the certificate manager fails
 * with CertificateManagerException. The alias lookups read the shared instance directly, so
 * another static call must have created it first.
 */
package com.android.emailcommon.cac;

import android.content.Context;

import com.android.emailcommon.Device;
import com.android.emailcommon.smime.CertificateManagerException;
import com.android.emailcommon.smime.CertificateMgr;
import com.android.emailcommon.utility.Log;
import com.sec.enterprise.knox.smartcard.SmartCardHelper;
import com.sec.enterprise.knox.smartcard.policy.SmartCardEmailPolicy;

import java.util.Enumeration;
import java.util.HashSet;

public class CACManager {

    /**
     * Single shared instance, created by the first getInstance call and never replaced afterwards.
     */
    private static CACManager _instance = null;
    protected Context mContext = null;
    /** The name of the keystore that we expect to consume. */
    private final String mKeyStoreName = "PKCS11";
    private String mProviderName = null;
    /**
     * Starts at 3 and keeps that value until setErrorCode stores a new one.
     */
    private int mErrorCode = 3;
    private HashSet<OnStatusChangeListener> mListeners;
    /**
     * Static, so isSCAuthEnabled can read it without an instance; it stays null until getInstance
     * has run once, and also when the library classes fail to link.
     */
    private static SmartCardEmailPolicy mSCEmailPolicy = null;
    private SmartCardHelper mSCHelper = null;

    public CACManager() {
        mListeners = new HashSet<OnStatusChangeListener>();
    }

    private static class InitializingInfo {
        final long threshhold;

        private InitializingInfo() {
            threshhold = 10000L;
        }
    }

    private static InitializingInfo sInitInfo = new InitializingInfo();

    /**
     * On first call builds the instance and keeps the application context rather than ctx, so the
     * singleton holds no shorter-lived context; later calls ignore ctx and return the same
     * instance.
     */
    private static CACManager getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new CACManager();
            Context appcontext = ctx.getApplicationContext();
            _instance.mContext = appcontext;
            // Both lookups share one try, so a linkage error on either leaves both null.
            // isSCAuthEnabled, isCredentialAccount and getCertificateMgr read that null as the
            // library being absent.
            try {
                mSCEmailPolicy = SmartCardEmailPolicy.getInstance(appcontext);
                _instance.mSCHelper = SmartCardHelper.getInstance(appcontext);
            } catch (NoClassDefFoundError e) {
                Log.e("CACManager", e.toString());
                mSCEmailPolicy = null;
                _instance.mSCHelper = null;
            } catch (IllegalAccessError e) {
                Log.e("CACManager", e.toString());
                mSCEmailPolicy = null;
                _instance.mSCHelper = null;
            }
        }

        return _instance;
    }

    /**
     * Returns false when the policy object was never loaded, which includes the case where no
     * static method has yet created the instance.
     */
    public static boolean isSCAuthEnabled() {
        boolean val = false;
        if (mSCEmailPolicy == null) {
            Log.e("CACManager", "internal library was not found");
            val = false;
        } else {
            val = mSCEmailPolicy.isAuthenticationEnabled();
            Log.d("Email", "CAC isSCAuthEnabled :"+String.valueOf(val));
        }
        return val;
    }

    // Masks a character for logging by shifting letters by one position
    private static char shiftChar(char org) {
        // Looks the character up in the first table and returns the character at the same position
        // in the second. Both tables have 54 entries, so any found index is valid in both;
        // characters outside the table, such as digits, come back unchanged.
        int index = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.".indexOf(org);
        return (index >= 0)
            ? "bcdefghijklmnopqrstuvwxyzaBCDEFGHIJKLMNOPQRSTUVWXYZA^=".charAt("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.".indexOf(org))
            : org;
    }

    /**
     * Applies shiftChar to each character so addresses are logged in masked form; for example
     * "Ab9" becomes "Bc9". A null org throws NullPointerException.
     */
    private static String shiftString(String org) {
        StringBuilder b = new StringBuilder();
        for (int cnt = 0; cnt < org.length(); cnt++) {
            b.append(shiftChar(org.charAt(cnt)));
        }
        return b.toString();
    }

    /**
     * True only when the policy loaded, smart-card authentication is enabled, and the policy
     * requires a credential for this address; every other path returns false.
     */
    public boolean isCredentialAccount(String address) {
        boolean credentialRequired = false;

        if (mSCEmailPolicy == null) {
            Log.d("CACManager",
                    "internal library was not found. mSCEmailPolicy is null.");
        } else if (!mSCEmailPolicy.isAuthenticationEnabled()) {
            Log.d("CACManager",
                    "mSCEmailPolicy.isAuthenticationEnabled() is false");
        } else {
            credentialRequired = mSCEmailPolicy.isCredentialRequired(address);
            Log.d("CACManager", "isCredentialAccount - " + shiftString(address) + " : credentialRequired = " + credentialRequired);
        }
        return credentialRequired;
    }

    /**
     * Both getInstance calls return the same object, so the lock taken and the set changed are the
     * same; adding a listener already present has no effect because the set is a HashSet.
     */
    public static void addStatusListener(Context context,
            OnStatusChangeListener l) {
        synchronized (getInstance(context).mListeners) {
            getInstance(context).mListeners.add(l);
        }
    }

    public static void removeStatusListener(Context context,
            OnStatusChangeListener l) {
        synchronized (getInstance(context).mListeners) {
            getInstance(context).mListeners.remove(l);
        }
    }

    public static boolean isActiveListener(Context context,
            OnStatusChangeListener l) {
        synchronized (getInstance(context).mListeners) {
            return getInstance(context).mListeners.contains(l);
        }
    }

    public static boolean isCredentialAccount(Context context, String address) {
        return getInstance(context).isCredentialAccount(address);
    }

    public static int getCACState(Context context) {
        int state = 0;
        return state;
    }

    /**
     * Null until initCAC registers a provider, and reset to null when getCertificateMgr fails with
     * CertificateManagerException.
     */
    public static String getProvider(Context context) {
        return getInstance(context).mProviderName;
    }

    public static void setErrorCode(Context context, int errorCode) {
        Log.d("CACManager", "setErrorCode " + String.valueOf(errorCode));
        getInstance(context).mErrorCode = errorCode;
    }

    /**
     * Returns null when construction fails with any exception other than
     * CertificateManagerException, which is rethrown instead.
     */
    public static CertificateMgr getCertificateMgr(Context context)
            throws CertificateManagerException {

        CertificateMgr mgr = null;
        try {
            mgr = new CertificateMgr(Device.getDeviceId(getInstance(context).mContext),getInstance(context).mContext);
        } catch (CertificateManagerException e) {
            Log.w("CACManager", e.toString());
            if (getInstance(context).mProviderName != null) {
                if (getInstance(context).mSCHelper!= null) {
                    getInstance(context).mSCHelper.unregisterProvider();
                }
                getInstance(context).mProviderName = null;
            }
            throw e;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w("CACManager", ex.toString());
            return null;
        }

        // An empty keystore is only logged and the manager is still returned; a null alias
        // enumeration skips the log.
        Enumeration<String> e = mgr.getAliases();
        if (e != null && e.hasMoreElements() == false) {
            Log.d("CACManager", "Empty Keystore!!!");
        }

        return mgr;
    }

    /**
     * Depends on mSCHelper being non-null, which holds only when the smart-card library loaded in
     * getInstance; the returned name is kept for getProvider and for the cleanup in
     * getCertificateMgr.
     */
    public static void initCAC(Context context) {
        Context factx = context.getApplicationContext();
        getInstance(factx).mProviderName = getInstance(factx)
                .mSCHelper.registerProvider();
        Log.d("CACManager", "check_provider_name: " + getInstance(factx).mProviderName);
    }

    public interface OnStatusChangeListener {
    }

    @Override
    public String toString() {
        return "CACManager [mContext=" + mContext + ", mKeyStoreName="
                + mKeyStoreName + ", mProviderName=" + mProviderName
                + ", mErrorCode=" + mErrorCode + ", mSCEmailPolicy="
                + mSCEmailPolicy + ", mSCHelper=" + mSCHelper + ", mListeners="
                + mListeners + "]";
    }

    /**
     * Reads _instance.mContext directly, so the shared instance must already exist. Returns null
     * when the address is null, the policy lookup yields null, or the policy has no signature
     * certificate for the address.
     */
    public static String getAliasForSignature(String emailAddress){
        Log.d("CACManager", "getAliasForSignature function");
        String sig_cert = null;
        SmartCardEmailPolicy SCEmailPolicy = SmartCardEmailPolicy.getInstance(_instance.mContext);
        if( SCEmailPolicy != null && emailAddress != null){
            sig_cert = SCEmailPolicy.getSMIMESignatureCertificate(emailAddress);
            if(sig_cert == null){
                Log.d("CACManager", "getSMIMESignatureCertificate returned null.");
            }else{
                Log.d("CACManager", "getAliasForSignature function returning alias got from email policy");
            }
        }else{
            Log.d("CACManager", "internal library was not found. SCEmailPolicy is null.");
        }

        return sig_cert;
    }

    /**
     * Same flow as getAliasForSignature, but asks the policy for the encryption certificate alias.
     */
    public static String getAliasForEncryption(String emailAddress){
        Log.d("CACManager", "getAliasForEncryption function");
        String encryption_cert = null;
        SmartCardEmailPolicy SCEmailPolicy = SmartCardEmailPolicy.getInstance(_instance.mContext);
        if( SCEmailPolicy != null && emailAddress != null){
            encryption_cert = SCEmailPolicy.getSMIMEEncryptionCertificate(emailAddress);
            if(encryption_cert == null){
                Log.d("CACManager", "getSMIMEEncryptionCertificate returned null.");
            }else{
                Log.d("CACManager", "getAliasForEncryption function returning alias got from email policy");
            }
        }else{
            Log.d("CACManager", "internal library was not found. SCEmailPolicy is null.");
        }

        return encryption_cert;
    }
}
