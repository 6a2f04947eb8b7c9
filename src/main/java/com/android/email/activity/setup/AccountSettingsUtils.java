package com.android.email.activity.setup;

import android.content.Context;

import com.android.emailcommon.provider.Account;

/**
 * Account setup helpers: the provider settings found for a domain, the matching of domain
 * patterns, and the saving of a set-up account.
 */
public class AccountSettingsUtils {

    /** One provider entry of the providers file: its id, domain and server templates. */
    public static class Provider {
        public String id;
        public String label;
        public String domain;
        public String note;
        public String incomingUriTemplate;
        public String incomingUsernameTemplate;
        public String outgoingUriTemplate;
        public String outgoingUsernameTemplate;
    }

    /** The first provider whose domain expression matches the domain, or null. */
    public static Provider findProvider(Context context, String domain) {
        return ProviderFinder.findProviderForDomain(context, domain);
    }

    /** Whether the domain matches a pattern such as "gmail.*", section by section. */
    public static boolean matchesDomainPattern(String domain, String pattern) {
        return ProviderFinder.matchProvider(domain, pattern);
    }

    /** Saves the account with its servers and policy, inserting it or updating its row. */
    public static void saveAccount(Context context, Account account) {
        account.save(context);
    }
}
