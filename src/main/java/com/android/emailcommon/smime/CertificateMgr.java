/*
 * Imports PKCS#12 certificates into device key storage, then reads, checks and detaches them by
 * alias. When the client certificate manager policy covers the email or exchange package, the key
 * goes to that manager; otherwise it goes through a keystore proxy service and both packages are
 * granted access. The proxy binding is a static field, so every instance shares it, and
 * bindKeyStoreProxy must succeed before any proxy call. A constructor given a store type loads
 * that store once and caches its aliases, which isAliasExists later reads for PKCS11 stores. Key
 * store loads wait on the static mIsSavingKeyStore flag through waitingKeyOp.
 */
package com.android.emailcommon.smime;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.security.Credentials;
import android.security.KeyChain;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Log;
import com.samsung.android.cepproxyks.CertByte;
import com.samsung.android.cepproxyks.CertificateAKS;
import com.samsung.android.cepproxyks.ISCEPKeystoreService;
import com.sec.enterprise.knox.EnterpriseKnoxManager;
import com.sec.enterprise.knox.ccm.CertificateProfile;
import com.sec.enterprise.knox.ccm.ClientCertificateManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Manages importing, retrieving and removal of certificates.
 *
 */
public class CertificateMgr {


	/**
	 * Static flag polled by waitingKeyOp; while it is true, constructors that load a store wait
	 * before loading.
	 */
	public static boolean  mIsSavingKeyStore = false;
    private static final String TAG = CertificateMgr.class.getSimpleName();
    private Context mContext;
    /**
     * Stays null with the password-only constructor, so getAliases then returns null.
     */
    private KeyStore mKeyStore;

    /**
     * Chooses the lookup path in getPrivateKey, getCertificate and isAliasExists.
     */
    private String mKeyStoreType;
    /**
     * Used to open entries of the loaded store and to protect the temporary PKCS12 store built in
     * getCertificate.
     */
    private String mPassword; // Password

    /**
     * Loads no store and only fixes the type to AndroidKeyStore, so lookups then go through
     * KeyChain and the proxy; a null password is rejected at once.
     */
    public CertificateMgr(String password, Context cnt) throws CertificateManagerException {
        mKeyStoreType = "AndroidKeyStore";
        mContext = cnt;
        if (password == null) {
            throw new CertificateManagerException("CertificateMgr is unable to intialize without password");
        }
        mPassword = password;
    }

    /**
     * Delegates with isCacourseEnabled false, so the TimaKeyStore load in the full constructor
     * always runs for this form.
     */
    public CertificateMgr(String password,
                          Context cnt,
                          String keyStoreType,
                          String provider)
            throws CertificateManagerException {
        this(password, cnt, keyStoreType, provider, false);
    }

    /**
     * Shared by all instances and filled lazily by bindKeyStoreProxy; once set, it is never reset
     * here.
     */
    private static ISCEPKeystoreService mRemoteServiceKeystore = null;

    /**
     * Snapshot of the loaded store's aliases taken at construction; later imports do not appear in
     * it.
     */
    ArrayList<String> pkc11KestoreAliases = new ArrayList<String>();

    /**
     * @param password          - Stored password
     * @param cnt               - Application context
     * @param keyStoreType      - Type of keystore
     * @param provider          - Provider type
     * @param isCacourseEnabled - CAC enabled or not
     */
    public CertificateMgr(String password,
                          Context cnt,
                          String keyStoreType,
                          String provider,
                          boolean isCacourseEnabled) throws CertificateManagerException {
        try {
            mContext = cnt;
            mPassword = password;
            Log.d(TAG, "Is CAC enabled:" + isCacourseEnabled);

            // The TimaKeyStore instance is loaded only for its side effect and then dropped; a
            // failure here aborts construction like a failure of the main store.
            if (!isCacourseEnabled) {
                    Log.d(TAG, "Loading Tima KeyStore and CAC is not enabled");
                    KeyStore tmStore = KeyStore.getInstance("TimaKeyStore");
                    tmStore.load(null, null);
            }
            // The named provider is required, so an unknown type or provider raises an exception
            // that is rewrapped below.
            mKeyStore = KeyStore.getInstance(keyStoreType, provider);
            Log.i(TAG, "Initializing KeyStore");
            mKeyStoreType = keyStoreType;

            // Blocks until no key store save is in progress before the load.
            waitingKeyOp();
            mKeyStore.load(null, null);
            pkc11KestoreAliases = new ArrayList<String>();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // An IOException caused by UnrecoverableKeyException is reported with code 2 as a
            // probable wrong password; any other IOException gets code 3 as a probable cancelled
            // password entry.
            Throwable thr = ioe.getCause();
            if (thr != null && thr instanceof UnrecoverableKeyException) {
                throw new CertificateManagerException(ioe.getMessage() + " may be wrong pw", 2);
            } else {
                throw new CertificateManagerException(ioe.getMessage() + " may be pw input canceled", 3);
            }
        } catch (Exception exception) {
            Log.d(TAG, " error while loading certificate");
            throw new CertificateManagerException(exception.getMessage());
        }
        // Alias caching is a separate step: if it fails, the exception is only printed and the
        // list keeps what was added so far.
        try {
            Enumeration<String> aliases = mKeyStore.aliases();
            if (!aliases.hasMoreElements()) {
                Log.d(TAG, "Empty Keystore!!!");
            }
            while (aliases.hasMoreElements()) {
                pkc11KestoreAliases.add(aliases.nextElement());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file and hands it to the stream overload with a null alias, so the names inside
     * the file are used; that overload closes the stream.
     */
    public String importCertificate(File file, String password) throws CertificateManagerException {
        try {
            return this.importCertificate(new FileInputStream(file), password, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new CertificateManagerException(e.getMessage(), e);
        }
    }

    /**
     * Import a PKCS#12
     *
     * @param key      - Keystore file stream
     * @param password - P12 certificate password
     * @param alias    - Requested alias for the certificate, or null to use the file's aliases
     * @return Returns the alias if certificate is loaded
     * null otherwise
     * @throws CertificateManagerException
     */
    public String importCertificate(InputStream key, String password, String alias) throws CertificateManagerException {
        String finalAlias = null;
        try {
            boolean pvtKeyFound = false;

            // The proxy is bound first because the non-policy path and the CA install both call
            // it.
            if (!bindKeyStoreProxy()) {
                throw new CertificateManagerException("KeyStore proxy service connection error");
            }

            // The file is parsed into a temporary BC PKCS12 store; a wrong password fails here and
            // is rewrapped by the catch below.
            KeyStore tempKeyStore = KeyStore.getInstance("PKCS12", "BC");
            tempKeyStore.load(key, password.toCharArray());
            Certificate[] chain = null;

            Enumeration<String> aliases = tempKeyStore.aliases();
            Key p12Key = null;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Empty store that receives only the chosen entry, so the bytes sent on carry one key
            // and nothing else from the file.
            KeyStore btmpKs = KeyStore.getInstance("PKCS12", "BC");
            btmpKs.load(null, password.toCharArray());

            // Stops after the first entry whose key is a PrivateKey; if none is found, nothing is
            // installed and null is returned.
            while (aliases != null && aliases.hasMoreElements() && !pvtKeyFound) {
                String oldAlias = aliases.nextElement();
                // A requested alias replaces every enumerated name, so the enumeration then only
                // bounds how many times the same entry is tried.
                if (alias != null) {
                    oldAlias = alias;
                }

                chain = tempKeyStore.getCertificateChain(oldAlias);
                p12Key = tempKeyStore.getKey(oldAlias, password.toCharArray());

                // Entries holding only certificates, or secret keys, are skipped.
                if (p12Key instanceof PrivateKey) {
                    pvtKeyFound = true;
                } else {
                    continue;
                }

                // Remove spaces from alias
                oldAlias = oldAlias.trim().replace(' ', '_');

                // Index 0 of the chain is taken as the user certificate and the rest as CA
                // certificates; a chain of 3 gives one user certificate and a CA array of length
                // 2, and a chain of 1 gives an empty CA array.
                X509Certificate[] ca_certs = new X509Certificate[chain.length - 1];
                X509Certificate userCert = null;

                int caCertIndex = 0;
                for (int i = 0; i < chain.length; i++) {
                    if (i > 0) {
                        ca_certs[caCertIndex++] = ((X509Certificate) chain[i]);
                    }else {
                        userCert = (X509Certificate) chain[i];
                    }
                }

                ClientCertificateManager ccm = EnterpriseKnoxManager.getInstance().getClientCertificateManagerPolicy(mContext);
                // The policy check is made per import, so a policy change between imports switches
                // the path.
                if (isCCMEnabled(mContext)) {
                    // Under the policy only RSA keys are accepted; any other algorithm aborts the
                    // import.
                    if (!"RSA".equals(p12Key.getAlgorithm())) {
                        throw new CertificateManagerException("Certificate not supported of device secure storage");
                    }
                    // Under the policy the full chain is stored with the key and sent as one
                    // PKCS12 blob protected by the import password.
                    btmpKs.setKeyEntry(oldAlias, p12Key, password.toCharArray(), chain);
                    btmpKs.store(outputStream, password.toCharArray());
                    CertificateProfile cp = new CertificateProfile();
                    cp.alias = oldAlias;
                    // Lets every package use the installed certificate, not just this one.
                    cp.allowAllPackages = true;

                    // A null manager skips installation without error, leaving finalAlias null for
                    // this path.
                    if (ccm != null) {
                        if (!ccm.installCertificate(cp, outputStream.toByteArray(), password)) {
                            Log.d("EMAIL CCM Key Installation alias :", oldAlias + " FAILURE");
                            throw new CertificateManagerException("KeyStore proxy install cert error");
                        } else {
                            Log.d("EMAIL CCM Key Installation alias :", oldAlias + " SUCCESS");
                            finalAlias = oldAlias;
                        }
                    }
                } else {
                    CertByte certificateByte = new CertByte();
                    // On the proxy path only the user certificate goes with the key; the CA
                    // certificates travel separately as PEM in the same CertByte.
                    btmpKs.setKeyEntry(oldAlias, p12Key, password.toCharArray(), new Certificate[]{userCert});
                    btmpKs.store(outputStream, password.toCharArray());
                    certificateByte.certsize = outputStream.size();
                    certificateByte.certBytes = outputStream.toByteArray();
                    byte[] mCACertbytes = Credentials.convertToPem(ca_certs);
                    certificateByte.caSize = mCACertbytes.length;
                    certificateByte.caCertBytes = mCACertbytes;

                    // The proxy installs under this process's uid; any status other than 0 is
                    // treated as failure and aborts the import.
                    int iStatus = mRemoteServiceKeystore.installCertificateInAndroidKeyStore(certificateByte, oldAlias, password.toCharArray(), false, android.os.Process.myUid());

                    Log.d(TAG, "Status code from SCEP proxy for cert installation : " + iStatus);
                    if (iStatus != 0) {
                        Log.d(TAG, "EMAIL Key Installation alias : " + oldAlias + " FAILURE");
                        throw new CertificateManagerException("KeyStore proxy install cert error");
                    }

                    // After install, the exchange and email packages are granted access by their
                    // uids; a missing package throws NameNotFoundException, which is wrapped as a
                    // failure.
                    PackageManager packageManager = mContext.getPackageManager();
                    int uid = packageManager.getApplicationInfo("com.android.exchange", PackageManager.GET_META_DATA).uid;
                    mRemoteServiceKeystore.grantAccessForAKS(uid, oldAlias);
                    uid = packageManager.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA).uid;
                    mRemoteServiceKeystore.grantAccessForAKS(uid, oldAlias);
                    finalAlias = oldAlias;
                }

                // CA certificates are also sent on their own after either path; the returned
                // status is only logged, so a CA failure does not fail the import.
                if (ca_certs.length > 0) {
                    CertificateAKS oCertAKS = new CertificateAKS();
                    oCertAKS.mCertificate = ca_certs;
                    int iStatus = mRemoteServiceKeystore.installCACert(oCertAKS);
                    Log.d(TAG, "Status code from SCEP proxy for CA cert installation : " + iStatus);
                }
            }
        } catch (Exception exception) {
            // Every failure, including the explicit ones above, is rethrown wrapped with its
            // cause.
            Log.dumpException(TAG,exception);
            throw new CertificateManagerException(exception.getMessage(),exception);
        }
        finally {
            // The caller's stream is always closed here, whether the import succeeded or not.
            if (key != null) {
                try {
                    key.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        // Holds the trimmed, underscore-joined alias, so " my cert" comes back as "my_cert".
        return finalAlias;
    }

    /**
     * Does not touch any key store; it clears the own-certificate, signing and CBA alias columns
     * of every account row that holds this alias, as one batch. A null alias is a no-op, and true
     * is returned unless the batch throws.
     */
    public boolean removeCertificate(String alias) throws CertificateManagerException {
        if (alias != null) {
            try {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                String selection = "smimeOwnCertificateAlias" + "=?";
                ops.add(ContentProviderOperation.newUpdate(Account.CONTENT_URI)
                        .withSelection(selection, new String[]{alias})
                        .withValue("smimeOwnCertificateAlias", null)
                        .build());

                selection = "smimeOwnSignCertAlias" + "=?";
                ops.add(ContentProviderOperation.newUpdate(Account.CONTENT_URI)
                        .withSelection(selection, new String[]{alias})
                        .withValue("smimeOwnSignCertAlias", null)
                        .build());

                selection = "cbaCertificateAlias" + "=?";
                ops.add(ContentProviderOperation.newUpdate(Account.CONTENT_URI)
                        .withSelection(selection, new String[]{alias})
                        .withValue("cbaCertificateAlias", null)
                        .build());

                // Applied as a single batch against the email provider authority; a failure is
                // rethrown wrapped.
                mContext.getContentResolver().applyBatch("com.android.email.provider", ops);
            } catch (Exception e) {
                e.printStackTrace();
                throw new CertificateManagerException(e.getMessage());
            }
        }
        return true;
    }

    /**
     * Returns the private key associated with the alias.
     *
     * @param alias - Alias of the certificate
     * @return Returns the private key associated with the alias if alias
     * exists null otherwise
     */
    public Key getPrivateKey(String alias) {
        Key key = null;

        try {
            // For the AndroidKeyStore type the key comes from KeyChain, which needs prior access
            // to the alias; otherwise from the loaded store.
            if (mKeyStoreType == "AndroidKeyStore") {
                key = KeyChain.getPrivateKey(mContext, alias);
            } else if (mKeyStore != null) {
                // Opened with the password given at construction; any non-private key is mapped to
                // null.
                key = mKeyStore.getKey(alias, mPassword.toCharArray());
                if (!(key instanceof PrivateKey)) {
                    key = null;
                }
            }
        } catch (Exception e) {
            // Errors are logged and yield null instead of an exception.
            Log.d(TAG, "getPrivateKey: exception");
            Log.dumpException(TAG, e);
        }

        return key;
    }


    /**
     * method to be called before an any key store change operation.
     * This method will block until current key store operation is finished.
     */
    public static void waitingKeyOp() {
        try {
            // Polls every 100 ms with no timeout; an interrupt ends the wait early and is only
            // printed.
            while (mIsSavingKeyStore) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all alias of the storage.
     *
     * @return the aliases, or null if no keystore is loaded
     * @throws CertificateManagerException
     */
    public Enumeration<String> getAliases() throws CertificateManagerException {
        Enumeration<String> aliasesList = null;
        try {
            // A live view of the store's aliases, not the cached pkc11KestoreAliases list.
            if (mKeyStore != null) {
                aliasesList = mKeyStore.aliases();
            }
        } catch (Exception exception) {
            throw new CertificateManagerException(exception.getMessage());
        }
        return aliasesList;
    }

    /**
     * Returns the certificate associated with the alias.
     *
     * @param alias - Alias of the certificate
     * @return Returns the certificate associated with the alias if alias exist
     * null otherwise
     */
    public X509Certificate getCertificate(String alias) {
        X509Certificate cert = null;

        // Aliases beginning with "__bulk" in any case are never looked up and give null.
        if (!alias.toLowerCase().startsWith("__bulk")) {
            try {
                if (mKeyStoreType == "AndroidKeyStore") {

                    // A failed bind throws inside the try, so it is caught below and null is
                    // returned.
                    if (!bindKeyStoreProxy()) {
                        throw new CertificateManagerException("KeyStore proxy service connection error");
                    }

                    // Access is granted unless the call runs as the owner user and the proxy
                    // returns nonzero for the alias; the grant lets the KeyChain calls below
                    // succeed.
                    if ((mRemoteServiceKeystore != null) && !((UserHandle.myUserId() == UserHandle.USER_OWNER)&& (mRemoteServiceKeystore.isAliasExists(alias, false)!=0))) {

                        PackageManager packageManager = mContext.getPackageManager();
                        int uid = packageManager.getApplicationInfo("com.android.exchange", PackageManager.GET_META_DATA).uid;
                        mRemoteServiceKeystore.grantAccessForAKS(uid, alias);
                        uid = packageManager.getApplicationInfo("com.android.email", PackageManager.GET_META_DATA).uid;
                        mRemoteServiceKeystore.grantAccessForAKS(uid, alias);
                    }

                    // Builds an in-memory PKCS12 store holding the KeyChain chain and key, then
                    // reads the certificate back from it, which gives the first certificate of
                    // that chain.
                    KeyStore tempKeyStore = KeyStore.getInstance("PKCS12");
                    tempKeyStore.load(null, mPassword.toCharArray());

                    X509Certificate[] chain = KeyChain.getCertificateChain(mContext, alias);
                    PrivateKey p12Key = KeyChain.getPrivateKey(mContext, alias);
                    tempKeyStore.setKeyEntry(alias, p12Key, mPassword.toCharArray(), chain);
                    cert = (X509Certificate) tempKeyStore.getCertificate(alias);
                } else {
                    cert = (X509Certificate) mKeyStore.getCertificate(alias);
                }
            } catch (Exception e) {
                // Any failure leaves cert null instead of propagating.
                e.printStackTrace();
            }
        }

        return cert;
    }


    /*
     * @return this function will return count of all certificate, or the count reached so far in case of exception
     */
    public static int getCountfromKeyStoreFile(Context cnt, String pwd, File file) {

        // Counts every alias in a PKCS12 file, whatever the entry kind.
        int count = 0;
        KeyStore emailPrivateKeyStore = null;
        InputStream emailPrivateKeyInputStream = null;

        try {
            // Platform default PKCS12 provider, unlike the BC provider used for import.
            emailPrivateKeyStore = KeyStore.getInstance("PKCS12");
            emailPrivateKeyInputStream = new FileInputStream(file);
            emailPrivateKeyStore.load(emailPrivateKeyInputStream, pwd.toCharArray());
            Enumeration<String> aliases = emailPrivateKeyStore.aliases();
            while (aliases.hasMoreElements()) {
                aliases.nextElement();
                count++;
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path once opened.
            if (emailPrivateKeyInputStream != null) {
                try {
                    emailPrivateKeyInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }


    /**
     * Looks up the proxy by the service name only while the shared field is null; returns false
     * when the service is not registered, and a later call tries again.
     */
    public boolean bindKeyStoreProxy() {

        if (mRemoteServiceKeystore == null) {
            mRemoteServiceKeystore = ISCEPKeystoreService.Stub.asInterface(ServiceManager.getService("cepproxyks"));
        }

        if (mRemoteServiceKeystore != null) {
            Log.v("SCEP Bind", mRemoteServiceKeystore.getClass().getName());
            return true;
        }

        return false;
    }

    /**
     * True only when a manager exists, reports a version, and its policy covers the email or
     * exchange package.
     */
    public static boolean isCCMEnabled(Context context) {
        ClientCertificateManager ccm = EnterpriseKnoxManager.getInstance().getClientCertificateManagerPolicy(context);
        return ccm != null && ccm.getCCMVersion() != null && (ccm.isCCMPolicyEnabledForPackage("com.android.email") || ccm.isCCMPolicyEnabledForPackage("com.android.exchange"));
    }

    /**
     * Checks for a file named keystore in the app's files directory and reports true only when it
     * holds at least one alias under the given password; a wrong password counts as 0 and so gives
     * false.
     */
    public static boolean isEmailKeystoreExists(
            String password,
            Context context) {

        boolean exists = false;
        File emailPrivateKeyStorage =
                new File(context.getFilesDir(), "keystore");
        if (emailPrivateKeyStorage.exists()) {
            if ((getCountfromKeyStoreFile(
                    context, password, emailPrivateKeyStorage)) > 0) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * Check whether the alias already present.
     *
     * @param alias
     * @return true if already present, false otherwise.
     */
    public boolean isAliasExists(String alias) {
        // Same as passing includeEmail false, so a PKCS11 miss in the cache still falls back to
        // the proxy.
        return isAliasExists(alias, false);
    }

    /**
     * Check whether the alias already present.
     *
     * @param alias
     * @param includeEmail - if true, a PKCS11 keystore is not checked against the proxy service
     * @return true if already present, false otherwise.
     */
    public boolean isAliasExists(String alias, boolean includeEmail) {
        boolean aliasExist = false;

        // Without the proxy the answer is false for every store type, even one that could be
        // checked locally.
        if (!bindKeyStoreProxy()) {
            return false;
        }
        try {
            // For this type, existence is whatever the proxy reports; a return of 0 is read as
            // present.
            if ("AndroidKeyStore".equals(mKeyStoreType)) {
                if((mRemoteServiceKeystore!=null) && (mRemoteServiceKeystore.isAliasExists(alias, false) == 0))
                    aliasExist = true;
            }else if ("PKCS11".equals(mKeyStoreType)) {
                // The cached list comes first; the proxy is asked only on a miss and only when
                // includeEmail is false.
                aliasExist = pkc11KestoreAliases.contains(alias);
                if (!aliasExist) {
                    if ((!includeEmail) && (mRemoteServiceKeystore!=null) && (mRemoteServiceKeystore.isAliasExists(alias, false) == 0)) {
                        aliasExist=true;
                    }
                }
            } else {
                // Other types ask the loaded store directly.
                aliasExist = mKeyStore.containsAlias(alias);
            }
        } catch (KeyStoreException e) {
            // Store and remote errors are printed and the answer stays false.
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return aliasExist;
    }



}
