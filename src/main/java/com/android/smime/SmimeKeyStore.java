package com.android.smime;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.commons.io.IOUtils;

/**
 * Per-account S/MIME key store kept in the application's files directory,
 * independent from the OS-provided KeyStore.
 */
public class SmimeKeyStore implements IKeyStore {
    /**
     * Not read or written by any method in this class; the per-account stores live in mKeyStores.
     */
    private static volatile KeyStore keyStore = null;

    /**
     * LruCache here has no sizeOf override, so every entry counts as 1 and this caps the number of
     * cached accounts at 71680, not a byte size. The cache is static, so all instances share it.
     */
    private static volatile LruCache<Long, KeyStore> mKeyStores = new LruCache<>(71680);

    /**
     * Returns the keystore file descriptor associated with the given account.
     *
     * @param context
     *            the application context
     * @return the keystore file descriptor.
     */
    public static File getKeyStoreFile(Context context, long dbAccountId) {
        // Account 7 maps to "7_keystore.bc" in the app files directory. Each account has its own
        // file, and an id reused by a later account would reopen the same file.
        return new File(context.getFilesDir(), dbAccountId + "_keystore" + ".bc");
    }

    /**
     * Removes a Certificate chain used for Smime Email
     *
     * @param emailAddress
     *            the email address used as search key
     * @param context
     *            the application context
     * @throws java.security.cert.CertificateException
     *             if the operation fails
     */
    public void removeCertificateChain(String emailAddress, Context context, long dbAccountId)
            throws IllegalArgumentException, CertificateException {
        if (emailAddress == null) {
            throw new IllegalArgumentException("emailAddress == null");
        }

        // An invalid address throws IllegalArgumentException here, before the try, so it is not
        // turned into a CertificateException.
        String keystoreAlias = getAliasFromEmail("chain:", emailAddress);
        try {
            // allowCreation is false, so a missing or zero-length keystore file fails here and is
            // reported as a CertificateException.
            KeyStore trustStore = getKeyStore(false, context, dbAccountId);
            if (trustStore.containsAlias(keystoreAlias)) {
                trustStore.deleteEntry(keystoreAlias);
                // The whole store is rewritten to disk after the delete, not just the removed
                // entry.
                saveKeyStore(trustStore, context, dbAccountId);
            } else {
                throw new Exception("certificate doesn't exist");
            }
        } catch (Exception e) {
            // Every failure inside the try, including an absent alias, ends here with the same
            // message and no cause attached.
            throw new java.security.cert.CertificateException(
                    "removeCertificateChain() failed");
        }
    }

    /**
     * Saves a Certificate chain in the key store.
     */
    protected void saveCertificateChain(X509Certificate[] certificates, String emailAddress,
            Context context, long dbAccountId) throws IllegalArgumentException,
            CertificateException {

        if (certificates == null) {
            throw new IllegalArgumentException("certificates == null");
        }
        if (emailAddress == null) {
            throw new IllegalArgumentException("emailAddress == null");
        }

        // The alias uses the same "chain:" prefix as the read and remove paths. Changing it in one
        // place orphans entries written by the others.
        String keystoreAlias = getAliasFromEmail("chain:", emailAddress);

        try {
            // allowCreation is true, so the first save for an account creates an empty store and
            // file.
            KeyStore trustStore = getKeyStore(true, context, dbAccountId);
            // The leaf certificate is certificates[0]. Its encoded public key is stored as the key
            // bytes of the entry. An empty array throws here and is reported as a
            // CertificateException.
            trustStore.setKeyEntry(keystoreAlias, certificates[0].getPublicKey().getEncoded(),
                    certificates);
            saveKeyStore(trustStore, context, dbAccountId);
        } catch (Exception e) {
            LogUtils.w("SmimeKeyStore", "saveCertificateChain failed!", e);
            throw new java.security.cert.CertificateException(
                    "saveCertificateChain() failed");
        }
    }

    /**
     * Retrieves a Certificate chain from the keystore.
     */
    public X509Certificate[] getCertificateChain(String emailAddress, Context context, long dbAccountId)
            throws IllegalArgumentException, CertificateException {
        if (emailAddress == null) {
            throw new IllegalArgumentException("emailAddress == null");
        }

        // Returns null, rather than throwing, when the entry is absent or the store cannot be
        // opened; see getCertificateChainGeneric.
        String keystoreAlias = getAliasFromEmail("chain:", emailAddress);
        return getCertificateChainGeneric(keystoreAlias, context, dbAccountId);
    }

    /**
     * Opens the keystore and initializes it. If the keystore does not exists,
     * an empty keystore is created if allowed.
     *
     * @param allowCreation
     *            flag to allow the creation of a new keystore
     * @param context
     *            the application context
     * @throws java.security.KeyStoreException
     *             if the keystore cannot be opend or if a new keystore cannot
     *             be created
     */
    private KeyStore openKeyStore(boolean allowCreation, Context context, long dbAccountId)
            throws KeyStoreException {
        FileInputStream fis = null;
        KeyStore trustStore;

        try {
            // Load keystore data
            trustStore = KeyStore.getInstance("BKS");
            File file = getKeyStoreFile(context,dbAccountId);
            // A zero-length file is handled like a missing one. Without allowCreation it fails,
            // and with it the store starts empty.
            if (file.exists() && file.length() > 0) {
                fis = new FileInputStream(file);
                // No password is given. This matches saveKeyStore, which stores with a null
                // password, so the two must change together.
                trustStore.load(fis, null);
            } else {
                if (allowCreation) {
                    // Initializes an empty in-memory store only. Nothing is written until
                    // saveKeyStore is called.
                    trustStore.load(null);
                } else {
                    throw new KeyStoreException("keystore not found");
                }
            }
        } catch (Exception e) {
            // Wraps every cause, including the "keystore not found" case above, in one
            // KeyStoreException.
            throw new KeyStoreException("openKeyStore() failed", e);
        } finally {
            IOUtils.closeQuietly(fis);
        }

        return trustStore;
    }

    /**
     * Returns a portable key store alias generated from an email address.
     *
     * @param prefix
     *            a prefix to be added to the generated alias
     * @param email
     *            the email to be converted
     * @return the alias
     */
    private String getAliasFromEmail(String prefix, String email)
            throws IllegalArgumentException {
        try {
            String alias = prefix + SmimeUtilities.formatAndCheckEmail(email);
            return alias;
        } catch (MessagingException e) {
            LogUtils.e("SmimeKeyStore", "bad email address");
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Gets the key store. The key store file is opened on every call; if the
     * key store file does not exists, an empty key store is created if
     * allowed.
     *
     * @param allowCreation
     *            flag to allow the creation of a new keystore
     * @param context
     *            the application context
     * @return the key store
     * @throws java.security.KeyStoreException
     *             if the keystore cannot be opend or if a new keystore cannot
     *             be created
     */
    private synchronized KeyStore getKeyStore(boolean allowCreation, Context context, long dbAccountId)
            throws KeyStoreException {

        // Cache the opened keystore; replace the cached one when its size differs from the file.
        if (mKeyStores.get(dbAccountId) == null) {

            // The file is read on every call, even when a cached store exists.
            KeyStore trustStore = openKeyStore(allowCreation, context, dbAccountId);
            mKeyStores.put(dbAccountId,trustStore);
        } else {
            KeyStore trustStore = openKeyStore(allowCreation, context, dbAccountId);
            // The cached instance is replaced only when its entry count differs from the file's.
            // If the counts are equal, the cached object is returned and the freshly read one is
            // dropped.
            if(mKeyStores.get(dbAccountId).size() != trustStore.size()) {
                mKeyStores.put(dbAccountId,trustStore);
            }
        }
        // Entries can be evicted by the LRU cache between calls, so the store is looked up again
        // rather than kept in a local.
        return mKeyStores.get(dbAccountId);
    }

    /**
     * Writes the contain of a keystore to the disk
     *
     * @param context
     *            the application context
     * @throws IllegalArgumentException
     *             if the trustStore is null
     * @throws java.security.KeyStoreException
     *             if the keystore cannot be saved
     */
    private void saveKeyStore(KeyStore trustStore, Context context, long dbAccountId)
            throws IllegalArgumentException, KeyStoreException {

        if (trustStore == null) {
            throw new IllegalArgumentException("trustStore == null");
        }

        FileOutputStream fos = null;
        try {
            File keystore_file = getKeyStoreFile(context, dbAccountId);
            // Owner-only permissions are applied only when the file is first created. An existing
            // file keeps whatever permissions it already has.
            if (!keystore_file.exists()) {
                if (!keystore_file.createNewFile()) {
                    throw new KeyStoreException(
                            "Could not create keystore file!");
                }
                // security requirement: keystore file only accessible by
                // Email application
                keystore_file.setReadable(true, true);
                keystore_file.setWritable(true, true);

            }
            // FileOutputStream truncates the file, so store() always writes the full contents of
            // the in-memory store.
            fos = new FileOutputStream(keystore_file);

            trustStore.store(fos, null);

        } catch (IOException e) {
            throw new KeyStoreException("saveKeyStore() failed", e);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException("saveKeyStore() failed", e);
        } finally {
            if (fos != null) {
                try {
                    // A failure to close is only logged and does not reach the caller.
                    fos.close();
                } catch (IOException e) {
                    LogUtils.e("SmimeKeyStore",
                            "saveKeyStore() failed, " + e);
                }
            }
        }
    }

    private Certificate getCertificateGeneric(String alias, Context context, long dbAccountId)
            throws IllegalArgumentException, CertificateException {
        if (alias == null) {
            throw new IllegalArgumentException("alias == null");
        }

        try {
            KeyStore trustStore = getKeyStore(false, context, dbAccountId);
            // KeyStore.getCertificate returns null for an absent alias. For a key entry it returns
            // the first certificate of the chain.
            Certificate cert = trustStore.getCertificate(alias);

            return cert;
        } catch (Exception e) {
            // The cause is not attached, and a missing keystore file also ends here.
            throw new java.security.cert.CertificateException(
                    "getCertificateGeneric() failed");
        }
    }

    private X509Certificate[] getCertificateChainGeneric(String alias, Context context, long dbAccountId)
            throws IllegalArgumentException, CertificateException {
        try {
            KeyStore trustStore = getKeyStore(false, context, dbAccountId);
            Certificate[] chain = trustStore.getCertificateChain(alias);

            if (chain == null) {
                LogUtils.w("SmimeKeyStore", "getCertificateChain null!");
                return null;
            }

            // Each certificate is re-parsed through the X.509 factory so the array holds
            // X509Certificate objects, whatever Certificate type the provider returned.
            X509Certificate[] certs = new X509Certificate[chain.length];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (int i = 0; i < chain.length; i++) {
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        chain[i].getEncoded());
                certs[i] = (X509Certificate) cf.generateCertificate(bais);
            }
            return certs;

        } catch (Exception e) {
            LogUtils.w("SmimeKeyStore", "getCertificateChain failed!", e);
            // Any failure, including a missing keystore file or a parse error, returns null just
            // like an absent entry does.
            return null;
        }
    }

    /**
     * Retrieves a certificate from the key store.
     *
     * @param emailAddress
     *            the Email address associated with this cerificate
     * @param context
     *            the application context
     * @throws java.security.cert.CertificateException
     *             if the key store cannot be read.
     */
    @Override
    public Certificate getCertificate(String emailAddress, Context context, long dbAccountId)
            throws IllegalArgumentException, CertificateException {
        if (emailAddress == null) {
            throw new IllegalArgumentException("emailAddress == null");
        }

        // Only this entry point rejects a null context. The other methods pass it on unchecked.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }

        String keystoreAlias = getAliasFromEmail("chain:", emailAddress);
        return getCertificateGeneric(keystoreAlias, context, dbAccountId);
    }

    /**
     * Return the certificate for outgoing email
     * @param context context of application.
     * @param alias KeyChain alias which will be used to find certificate.
     * @return the first certificate of the chain, or null if none was found.
     */
    @Override
    public Certificate getAccountCertificate(Context context, String alias) {
        // Null or empty aliases return null without calling KeyChain.
        if(TextUtils.isEmpty(alias)) {
            return null;
        }
        try {
            // KeyChain.getCertificateChain may block while binding to the system service, so this
            // method must not run on the main thread.
            X509Certificate[] certificates = KeyChain.getCertificateChain(context, alias);
            if(certificates != null && certificates.length > 0) {
                // Only the leaf certificate is returned, not the rest of the chain.
                return certificates[0];
            }
        } catch (KeyChainException e) {
            LogUtils.e("SmimeKeyStore", "failed to get certificate chain : " + e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.e("SmimeKeyStore","interrupted to get certificate chain : " + e.getMessage());
        }
        return null;
    }
}
