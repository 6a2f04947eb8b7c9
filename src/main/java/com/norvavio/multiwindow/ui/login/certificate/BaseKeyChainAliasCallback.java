/*
 * Base for KeyChain alias callbacks that holds the result listener. Once clear sets the listener
 * to null, subclasses that check it drop later alias deliveries.
 */
package com.norvavio.multiwindow.ui.login.certificate;

import android.security.KeyChainAliasCallback;

public abstract class BaseKeyChainAliasCallback implements KeyChainAliasCallback {

    protected OnCertificateResult onCertificateResult;

    public BaseKeyChainAliasCallback(OnCertificateResult onCertificateResult1) {
        this.onCertificateResult = onCertificateResult1;
    }

    public void clear(){
        onCertificateResult = null;
    }

}
