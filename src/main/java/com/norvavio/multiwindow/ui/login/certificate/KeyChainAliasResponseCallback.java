package com.norvavio.multiwindow.ui.login.certificate;

/**
 * Passes KeyChain's alias result to the listener: a null alias counts as cancellation, and any
 * other value as a selection.
 */
public class KeyChainAliasResponseCallback extends BaseKeyChainAliasCallback {
    public KeyChainAliasResponseCallback(OnCertificateResult onCertificateResult1) {
        super(onCertificateResult1);
    }
    @Override
    public void alias(String alias) {
        // A listener that has been cleared turns late callbacks into no-ops.
        if(onCertificateResult!=null){
            if (alias == null) {
                onCertificateResult.onCertificateCancelled();
            } else {
                onCertificateResult.onCertificateSelected(alias);
            }
        }
    }
}
