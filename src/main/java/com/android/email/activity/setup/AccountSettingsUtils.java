package com.android.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.emailcommon.provider.Account;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.List;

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

    /** The first provider of the bundled providers file whose domain expression matches, or null. */
    public static Provider findProvider(Context context, String domain) {
        List<Provider> providers = ProviderFinder.findProvidersForDomain(context, domain,
                R.xml.providers_product);
        return providers == null || providers.isEmpty() ? null : providers.get(0);
    }

    /** Whether the domain matches a pattern such as "gmail.*", section by section. */
    public static boolean matchesDomainPattern(String domain, String pattern) {
        return ProviderFinder.matchProvider(domain, pattern);
    }

    /** Saves the account with its servers and policy, inserting it or updating its row. */
    public static void saveAccount(Context context, Account account) {
        account.save(context);
    }

    /**
     * Writes the account's settings (names, sync, flags, ringtone, signature, ...) to its row, as the
     * settings screens do after a change; an account not saved yet has no row and is left alone.
     */
    public static void commitSettings(Context context, Account account) {
        if (account.isSaved()) {
            account.update(context, getAccountContentValues(account));
        }
    }

    /** The values of the account's row that its settings set. */
    public static ContentValues getAccountContentValues(Account account) {
        return account.toContentValues();
    }

    /**
     * Warns on the password field when the password typed begins or ends with a space, which the
     * server takes as part of it.
     */
    public static void checkPasswordSpaces(Context context, TextView passwordField) {
        String password = passwordField.getText().toString();
        if (!password.equals(password.trim())) {
            passwordField.setError(context.getString(R.string.account_password_spaces_error));
        }
    }

    /** Whether a provider entry was found that gives the account's server settings. */
    public static boolean isProviderApplicable(Account account, Provider provider) {
        return provider != null && provider.id != null;
    }

    /**
     * The OAuth provider with this id in the bundled providers file (res/xml/oauth.xml), or null.
     * The sign-in services are not part of this program: the file points their pages at this
     * machine.
     */
    public static VendorPolicyLoader.OAuthProvider findOAuthProvider(Context context, String id) {
        Resources res = context.getResources();
        try (XmlResourceParser xml = res.getXml(R.xml.oauth)) {
            int type;
            while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG || !"provider".equals(xml.getName())) {
                    continue;
                }
                TypedArray ta = res.obtainAttributes(xml, R.styleable.EmailAuthInfo);
                if (TextUtils.equals(id, ta.getString(R.styleable.EmailAuthInfo_id))) {
                    VendorPolicyLoader.OAuthProvider provider = new VendorPolicyLoader.OAuthProvider();
                    provider.id = id;
                    provider.label = ta.getString(R.styleable.EmailAuthInfo_label);
                    provider.authEndpoint = ta.getString(R.styleable.EmailAuthInfo_auth_endpoint);
                    provider.tokenEndpoint = ta.getString(R.styleable.EmailAuthInfo_token_endpoint);
                    provider.refreshEndpoint = ta.getString(R.styleable.EmailAuthInfo_refresh_endpoint);
                    provider.responseType = ta.getString(R.styleable.EmailAuthInfo_response_type);
                    provider.redirectUri = ta.getString(R.styleable.EmailAuthInfo_redirect_uri);
                    provider.scope = ta.getString(R.styleable.EmailAuthInfo_scope);
                    provider.clientId = ta.getString(R.styleable.EmailAuthInfo_client_id);
                    provider.clientSecret = ta.getString(R.styleable.EmailAuthInfo_client_secret);
                    provider.state = ta.getString(R.styleable.EmailAuthInfo_state);
                    ta.recycle();
                    return provider;
                }
                ta.recycle();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Unable to read the OAuth providers", e);
        }
        return null;
    }

    /** The page where the user authorizes the program at the provider, for the given address. */
    public static Uri buildAuthUri(VendorPolicyLoader.OAuthProvider provider, String loginHint) {
        Uri.Builder builder = Uri.parse(provider.authEndpoint).buildUpon()
                .appendQueryParameter("response_type", provider.responseType)
                .appendQueryParameter("client_id", provider.clientId)
                .appendQueryParameter("redirect_uri", provider.redirectUri)
                .appendQueryParameter("scope", provider.scope)
                .appendQueryParameter("state", provider.state);
        if (!TextUtils.isEmpty(loginHint)) {
            builder.appendQueryParameter("login_hint", loginHint);
        }
        return builder.build();
    }
}
