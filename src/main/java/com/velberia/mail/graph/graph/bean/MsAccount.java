/*
 * Wraps an MSAL IAccount so it can be passed around and unwrapped later with getRealAccount.
 */
package com.velberia.mail.graph.graph.bean;

import com.microsoft.identity.client.IAccount;

public class MsAccount {
    private IAccount iAccount;

    public MsAccount(IAccount iAccount) {
        this.iAccount = iAccount;
    }

    public IAccount getRealAccount() {
        return iAccount;
    }
}
