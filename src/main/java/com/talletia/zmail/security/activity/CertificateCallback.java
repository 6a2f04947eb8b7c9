/*
 * Groups the Callback interface for certificate screen events with EmptyCallback, a no-op
 * implementation whose shared INSTANCE can serve when no real listener is set.
 */
package com.talletia.zmail.security.activity;

public class CertificateCallback {

    public static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();

        @Override
        public void onImportCert() {
        }

        @Override
        public void onShowCertificateDetail(long id) {
        }

        @Override
        public void OnCertListRefresh() {
        }
    }

    public static interface Callback {
        void onImportCert();

        void onShowCertificateDetail(long id);

        void OnCertListRefresh();
    }
}
