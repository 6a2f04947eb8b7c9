/*
 * Encryption recipient: an address, and whether it is the account's own address.
 */
package com.android.smime;

public class SmimeContact implements IContact{

    public String email;
    public boolean isAccountAddress;
}
