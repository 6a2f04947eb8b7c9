/*
 * Callback pair for a certificate prompt: the chosen alias, or cancellation.
 */
package com.norvavio.multiwindow.ui.login.certificate;

public interface OnCertificateResult {

    void onCertificateCancelled();

    void onCertificateSelected(String alias);
}
