/*
 * Background loader that lists each entry of the Android keystore as an alias and certificate
 * pair. loadInBackground builds the list by walking the keystore aliases, and the loader framework
 * delivers it to the caller.
 */
package com.velberia.smime.ui;

import android.content.Context;

import com.android.email.MailAsyncTaskLoader;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ShowCertificateLoader extends MailAsyncTaskLoader<List<ShowCertificateLoader.CertificateInfo>>{

    public ShowCertificateLoader(Context context) {
        super(context);
    }

    @Override
    protected void releaseResult(List<CertificateInfo> result) {

    }

    @Override
    public List<CertificateInfo> loadInBackground() {
        List<CertificateInfo> certificateInfos = null;
        try {
            certificateInfos = new ArrayList<CertificateInfo>();
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore provider must be loaded with a null parameter before its entries
            // can be read.
            keyStore.load(null);
            Enumeration<String> aliases = keyStore.aliases();
            while(aliases.hasMoreElements()){
                String alias = aliases.nextElement();
                CertificateInfo info = new CertificateInfo();
                info.alias = alias;
                // getCertificate returns null for an alias holding no certificate, and such an
                // entry is still added.
                info.cert = keyStore.getCertificate(alias);
                certificateInfos.add(info);
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        // The list exists before any call that can throw, so on a caught error the caller gets the
        // entries gathered so far, possibly none, but never null.
        return certificateInfos;
    }
    class CertificateInfo{
        public String alias;
        public Certificate cert;
    }
}
