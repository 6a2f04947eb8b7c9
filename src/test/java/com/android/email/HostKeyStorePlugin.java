package com.android.email;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stand-in for the device's key store on the test host. A device registers the "AndroidKeyStore"
 * provider before the program starts (EmailApplication looks up the password key in it at every
 * start); the host has none, so this plugin registers one before each application is made: the
 * JDK's in-memory PKCS#12 key store under the device's name, empty as on a new device.
 */
public final class HostKeyStorePlugin implements TestEnvironmentLifecyclePlugin {

    private static final String NAME = "AndroidKeyStore";

    @Override
    public void onSetupApplicationState() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new Provider(NAME, "1.0", "the test host's key store") {
                {
                    put("KeyStore." + NAME, Store.class.getName());
                }
            });
        }
    }

    /** The key store itself: every call goes to a JDK PKCS#12 store held in memory. */
    public static final class Store extends KeyStoreSpi {
        private final KeyStore store;

        public Store() throws KeyStoreException {
            store = KeyStore.getInstance("PKCS12");
        }

        @Override
        public Key engineGetKey(String alias, char[] password)
                throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return store.getKey(alias, password);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return call(() -> store.getCertificateChain(alias));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return call(() -> store.getCertificate(alias));
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return call(() -> store.getCreationDate(alias));
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            store.setKeyEntry(alias, key, password, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            store.setKeyEntry(alias, key, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert)
                throws KeyStoreException {
            store.setCertificateEntry(alias, cert);
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            store.deleteEntry(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return call(store::aliases);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return call(() -> store.containsAlias(alias));
        }

        @Override
        public int engineSize() {
            return call(store::size);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return call(() -> store.isKeyEntry(alias));
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return call(() -> store.isCertificateEntry(alias));
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return call(() -> store.getCertificateAlias(cert));
        }

        @Override
        public void engineStore(OutputStream stream, char[] password)
                throws IOException, NoSuchAlgorithmException, CertificateException {
            try {
                store.store(stream, password);
            } catch (KeyStoreException e) {
                throw new IOException(e);
            }
        }

        @Override
        public void engineLoad(InputStream stream, char[] password)
                throws IOException, NoSuchAlgorithmException, CertificateException {
            store.load(stream, password);
        }

        private interface StoreCall<T> {
            T run() throws KeyStoreException;
        }

        /** The KeyStore calls throw only when the store is not loaded, as its callers load it. */
        private static <T> T call(StoreCall<T> storeCall) {
            try {
                return storeCall.run();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
