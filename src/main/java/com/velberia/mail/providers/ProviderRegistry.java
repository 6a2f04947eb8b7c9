package com.velberia.mail.providers;

import com.android.email.providers.MailAppProvider;
import com.email.sdk.api.Account2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.utils.AccountUtils;

/** The WPS screens' way to the accounts: the account they last showed, and an account by its uri. */
public class ProviderRegistry {
    private static final ProviderRegistry sInstance = new ProviderRegistry();

    public static ProviderRegistry getInstance() {
        return sInstance;
    }

    /** The uri of the account the screens last showed, or null. */
    public String getCurrentAccountUri() {
        MailAppProvider provider = MailAppProvider.getInstance();
        return provider == null ? null : provider.getLastViewedAccount();
    }

    /** The SDK's account of the uri, or null. */
    public Account2 getAccount(Uri2 uri) {
        return AccountUtils.INSTANCE.queryAccount(uri);
    }
}
