package com.talletia.zmail.security.certificate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.email.EmailApplication;
import com.talletia.zmail.security.AccountAndCertificate;
import com.talletia.zmail.security.Certificate;
import com.talletia.zmail.security.CertificationCache;
import com.talletia.zmail.security.MessagingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The S/MIME certificate store of the Talletia build: certificates (.cer) and certificates with
 * their private keys (PKCS#12: .p12, .pfx) in a key store file of the application, each under its
 * id; the default certificate of each address and each account's S/MIME settings in its
 * preferences.
 */
public class CertificateManager {

    private static final String STORE_FILE = "smime_certificates.p12";
    private static final String PREFS = "smime_certificates";
    private static final String KEY_NEXT_ID = "next_id";
    private static final String KEY_DEFAULT = "default_";
    private static final String KEY_ACCOUNT = "account_";
    // The file is the application's own; its entries carry no password of their own.
    private static final char[] NO_PASSWORD = new char[0];

    private static CertificateManager sInstance;

    private final Context mContext;
    private KeyStore mStore;

    CertificateManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CertificateManager getCertificateManager() {
        if (sInstance == null) {
            sInstance = new CertificateManager(EmailApplication.getInstance());
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private File storeFile() {
        return new File(mContext.getFilesDir(), STORE_FILE);
    }

    private synchronized KeyStore store() throws GeneralSecurityException, IOException {
        if (mStore == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            File file = storeFile();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in, NO_PASSWORD);
                }
            } else {
                store.load(null, NO_PASSWORD);
            }
            mStore = store;
        }
        return mStore;
    }

    private void save(KeyStore store) throws GeneralSecurityException, IOException {
        try (OutputStream out = new FileOutputStream(storeFile())) {
            store.store(out, NO_PASSWORD);
        }
        CertificationCache.getInstance().clear();
    }

    private Certificate read(KeyStore store, String alias) throws GeneralSecurityException {
        X509Certificate x509 = (X509Certificate) store.getCertificate(alias);
        if (x509 == null) {
            return null;
        }
        String keyAlgorithm = null;
        String keyAlias = null;
        if (store.isKeyEntry(alias)) {
            Key key = store.getKey(alias, NO_PASSWORD);
            keyAlias = alias;
            keyAlgorithm = key == null ? null : key.getAlgorithm();
        }
        long id = Long.parseLong(alias);
        Certificate certificate = new Certificate(id, x509, keyAlias, keyAlgorithm);
        certificate.mDefault = certificate.mAddress != null
                && prefs().getLong(KEY_DEFAULT + certificate.mAddress.toLowerCase(), -1) == id;
        return certificate;
    }

    /** Every certificate of the store, by id. */
    public synchronized ArrayList<Certificate> getAll() {
        ArrayList<Certificate> list = new ArrayList<>();
        try {
            KeyStore store = store();
            ArrayList<String> aliases = Collections.list(store.aliases());
            aliases.sort((a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
            for (String alias : aliases) {
                Certificate certificate = read(store, alias);
                if (certificate != null) {
                    list.add(certificate);
                }
            }
        } catch (GeneralSecurityException | IOException | NumberFormatException e) {
            // an unreadable store holds nothing usable
        }
        return list;
    }

    /** The certificates that hold a private key (the ones mail can be signed with). */
    public ArrayList<Certificate> getAllPrivateCert() {
        ArrayList<Certificate> list = new ArrayList<>();
        for (Certificate certificate : getAll()) {
            if (certificate.mKey != null) {
                list.add(certificate);
            }
        }
        return list;
    }

    /** The certificates of an address. */
    public ArrayList<Certificate> query(String address) {
        CertificationCache cache = CertificationCache.getInstance();
        ArrayList<Certificate> list = cache.get(address);
        if (list == null) {
            list = new ArrayList<>();
            for (Certificate certificate : getAll()) {
                if (address != null && address.equalsIgnoreCase(certificate.mAddress)) {
                    list.add(certificate);
                }
            }
            cache.put(address, list);
        }
        return list;
    }

    public synchronized Certificate getCertificate(long id) {
        try {
            return read(store(), String.valueOf(id));
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    /** Imports a certificate file (.cer): a certificate without key. */
    public Certificate Import(String path) throws MessagingException {
        X509Certificate x509;
        try (InputStream in = new FileInputStream(path)) {
            x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IMPORT_ERROR, "cannot read " + path, e);
        } catch (GeneralSecurityException | ClassCastException e) {
            throw new MessagingException(MessagingException.CERTIFICATE_INVALID, "not a certificate: " + path, e);
        }
        return add(x509, null, null);
    }

    /** Imports a PKCS#12 file (.p12, .pfx): its first certificate with its private key. */
    public Certificate Import(String path, String password) throws MessagingException {
        char[] secret = password == null ? NO_PASSWORD : password.toCharArray();
        KeyStore file;
        try (InputStream in = new FileInputStream(path)) {
            file = KeyStore.getInstance("PKCS12");
            file.load(in, secret);
        } catch (IOException e) {
            // a wrong password shows as an IOException whose cause is an UnrecoverableKeyException
            throw new MessagingException(MessagingException.IMPORT_ERROR, "cannot open " + path, e);
        } catch (GeneralSecurityException e) {
            throw new MessagingException(MessagingException.CERTIFICATE_INVALID, "not a PKCS#12 file: " + path, e);
        }
        try {
            for (Enumeration<String> aliases = file.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (file.isKeyEntry(alias)) {
                    Key key = file.getKey(alias, secret);
                    java.security.cert.Certificate[] chain = file.getCertificateChain(alias);
                    if (key instanceof PrivateKey && chain != null && chain.length > 0) {
                        return add((X509Certificate) chain[0], (PrivateKey) key, chain);
                    }
                }
            }
        } catch (UnrecoverableKeyException e) {
            throw new MessagingException(MessagingException.IMPORT_ERROR, "wrong password", e);
        } catch (GeneralSecurityException | ClassCastException e) {
            throw new MessagingException(MessagingException.CERTIFICATE_INVALID, "unusable key: " + path, e);
        }
        throw new MessagingException(MessagingException.CERTIFICATE_INVALID, "no key in " + path);
    }

    private synchronized Certificate add(X509Certificate x509, PrivateKey key,
            java.security.cert.Certificate[] chain) throws MessagingException {
        try {
            KeyStore store = store();
            for (String alias : Collections.list(store.aliases())) {
                java.security.cert.Certificate existing = store.getCertificate(alias);
                if (existing != null && Arrays.equals(existing.getEncoded(), x509.getEncoded())) {
                    throw new MessagingException(MessagingException.CERTIFICATE_EXIST, "already imported");
                }
            }
            long id = prefs().getLong(KEY_NEXT_ID, 1);
            String alias = String.valueOf(id);
            if (key != null) {
                store.setKeyEntry(alias, key, NO_PASSWORD, chain);
            } else {
                store.setCertificateEntry(alias, x509);
            }
            save(store);
            prefs().edit().putLong(KEY_NEXT_ID, id + 1).apply();
            return read(store, alias);
        } catch (GeneralSecurityException | IOException e) {
            mStore = null;
            throw new MessagingException(MessagingException.IMPORT_ERROR, "cannot store", e);
        }
    }

    /** Removes a certificate; -1 when it could not be removed. */
    public int deleteCertificate(Certificate certificate) {
        return certificate == null ? -1 : deleteCertificate(certificate.mId);
    }

    public synchronized int deleteCertificate(long id) {
        try {
            KeyStore store = store();
            String alias = String.valueOf(id);
            if (!store.containsAlias(alias)) {
                return -1;
            }
            store.deleteEntry(alias);
            save(store);
            return 0;
        } catch (GeneralSecurityException | IOException e) {
            mStore = null;
            return -1;
        }
    }

    /**
     * Makes the certificate the default of the address; a null address takes that mark off the
     * certificate.
     */
    public void setEmailAddressDefaultCertificate(String address, long id) {
        SharedPreferences.Editor editor = prefs().edit();
        if (address != null) {
            editor.putLong(KEY_DEFAULT + address.toLowerCase(), id);
        } else {
            for (java.util.Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
                if (entry.getKey().startsWith(KEY_DEFAULT) && Long.valueOf(id).equals(entry.getValue())) {
                    editor.remove(entry.getKey());
                }
            }
        }
        editor.apply();
        CertificationCache.getInstance().clear();
    }

    /** Writes the certificate (without its key) to the device's storage; the file's path. */
    public String Export(long id) throws IOException, GeneralSecurityException {
        Certificate certificate = getCertificate(id);
        if (certificate == null) {
            return null;
        }
        File dir = Environment.getExternalStorageDirectory();
        String name = (certificate.mName == null ? String.valueOf(id) : certificate.mName)
                .replaceAll("[^A-Za-z0-9._@-]", "_");
        File file = new File(dir, name + ".cer");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(certificate.mX509.getEncoded());
        }
        return file.getPath();
    }

    /** An account's S/MIME settings; null when they were never saved. */
    public AccountAndCertificate getAccountAndCertificate(long accountId) {
        String saved = prefs().getString(KEY_ACCOUNT + accountId, null);
        if (saved == null) {
            return null;
        }
        String[] v = saved.split(",");
        AccountAndCertificate settings = new AccountAndCertificate();
        settings.mAccountID = accountId;
        settings.mCertID = Long.parseLong(v[0]);
        settings.mContentSignatureAlgorithm = Integer.parseInt(v[1]);
        settings.mContentEncryptionAlgorithm = Integer.parseInt(v[2]);
        settings.mDefaultEncryption = Boolean.parseBoolean(v[3]);
        settings.mDefaultSignature = Boolean.parseBoolean(v[4]);
        settings.mDefaultClearSignature = Boolean.parseBoolean(v[5]);
        settings.mIsEncryption = Boolean.parseBoolean(v[6]);
        return settings;
    }

    public void setAccountRelateCertificate(AccountAndCertificate settings) {
        String saved = settings.mCertID + "," + settings.mContentSignatureAlgorithm + ","
                + settings.mContentEncryptionAlgorithm + "," + settings.mDefaultEncryption + ","
                + settings.mDefaultSignature + "," + settings.mDefaultClearSignature + ","
                + settings.mIsEncryption;
        prefs().edit().putString(KEY_ACCOUNT + settings.mAccountID, saved).apply();
    }

    /** The certificate an account signs with; null when none is chosen. */
    public Certificate getAccountRelateCertificate(long accountId) {
        AccountAndCertificate settings = getAccountAndCertificate(accountId);
        return settings == null || settings.mCertID < 0 ? null : getCertificate(settings.mCertID);
    }
}
