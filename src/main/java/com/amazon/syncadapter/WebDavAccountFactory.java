/*
 * Picks the WebDavAccount subclass by comparing the account type, ignoring case, against two fixed
 * strings. Any other type gives null, which callers must handle.
 */
package com.amazon.syncadapter;

import android.accounts.Account;
import android.content.Context;

/**
 * Creates an Instance of WebDavAccount depending upon the account type.
 *
 */
public class WebDavAccountFactory {

    public static WebDavAccount getWebDavAccount(Context context, Account account) {
        if ("com.amazon.pim.account.google".equalsIgnoreCase(account.type)) {
            return new GoogleWebDavAccount(context, account);
        } else if ("com.amazon.pim.yahoo".equalsIgnoreCase(account.type)) {
            return new YahooWebDavAccount(context, account);
        }
        return null;
    }
}
