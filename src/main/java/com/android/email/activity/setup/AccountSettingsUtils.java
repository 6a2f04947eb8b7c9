package com.android.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.VendorPolicyLoader;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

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

    /** The Amazon setup's name of {@link #saveAccount}. */
    public static void commitAccount(Context context, Account account) {
        saveAccount(context, account);
    }

    /** Writes the account's flags to its row. */
    public static void updateFlags(Context context, Account account) {
        ContentValues values = new ContentValues();
        values.put(Account.FLAGS, account.mFlags);
        account.update(context, values);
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

    /**
     * The Samsung screens' form (their flag is always true): the account's settings written to its row.
     */
    public static void commitSettings(Context context, Account account, boolean notify) {
        commitSettings(context, account);
    }

    /** The Samsung sync schedule saved as the account's: its peak schedule kept, its interval off peak in its row. */
    public static void saveSyncScheduleData(Context context, Account account,
            com.android.emailcommon.utility.SyncScheduleData data) {
        account.setSyncScheduleData(data);
        commitSettings(context, account);
    }

    /** The values of the account's row that its settings set. */
    public static ContentValues getAccountContentValues(Account account) {
        return account.toContentValues();
    }

    public static ContentValues getAccountContentValues(Context context, Account account) {
        return getAccountContentValues(account);
    }

    /** The account's inbox syncs on the account's interval, as the account's settings now say. */
    public static void updateMailboxesSyncInterval(Context context, Account account) {
        ContentValues values = new ContentValues();
        values.put(com.android.emailcommon.provider.Mailbox.SYNC_INTERVAL, account.mSyncInterval);
        context.getContentResolver().update(com.android.emailcommon.provider.Mailbox.CONTENT_URI, values,
                com.android.emailcommon.provider.Mailbox.ACCOUNT_KEY + "=? and "
                        + com.android.emailcommon.provider.Mailbox.TYPE + "=?",
                new String[] {String.valueOf(account.mId),
                        String.valueOf(com.android.emailcommon.provider.Mailbox.TYPE_INBOX)});
    }

    /**
     * A POP3/IMAP account's number of recent messages changed: its mailboxes' sync keys are cleared, so that the next
     * sync fetches them again in the new number.
     */
    public static void updateLegacyMailboxesSyncKey(Context context, Account account) {
        ContentValues values = new ContentValues();
        values.putNull(com.android.emailcommon.provider.Mailbox.SYNC_KEY);
        context.getContentResolver().update(com.android.emailcommon.provider.Mailbox.CONTENT_URI, values,
                com.android.emailcommon.provider.Mailbox.ACCOUNT_KEY + "=?", new String[] {String.valueOf(account.mId)});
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

    /**
     * The Microsoft sign-in of a WPS login type: Office 365 over Exchange (17), Office 365 over IMAP (15, 16), else
     * Outlook.com ("OutLook").
     */
    public static VendorPolicyLoader.OAuthProvider findOutLookOAuthProvider(Context context, int loginType) {
        return findOAuthProvider(context, loginType == 17 ? "office365-eas"
                : loginType == 15 || loginType == 16 ? "office365-imap" : "OutLook");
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

    /** Whether the sending server takes the receiving server's login (set on the advanced setup screen). */
    private static boolean sSameLogin;

    /**
     * Warns on an edit field that is left empty: when it loses the focus it shows the error given,
     * when it gets the focus again the warning goes.
     */
    public static class CustomEditTextFocusChangeListener implements View.OnFocusChangeListener {
        private final String mErrorMessage;

        public CustomEditTextFocusChangeListener(String errorMessage) {
            mErrorMessage = errorMessage;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            TextView field = (TextView) view;
            if (hasFocus) {
                field.setError(null);
            } else if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(mErrorMessage);
            }
        }
    }

    /** Shows the password field's text masked by the method given, or plain with null. */
    public static void setTransformationMethod(Context context, EditText field,
            TransformationMethod method) {
        field.setTransformationMethod(method);
    }

    public static boolean isSameLoginFlagSet() {
        return sSameLogin;
    }

    public static void saveSameLoginFlag(boolean sameLogin) {
        sSameLogin = sameLogin;
    }

    /** Whether the sending server may be set up without a login: no, it asks for one. */
    public static boolean isOutgoingLoginOptional() {
        return false;
    }

    /** The user part of an address (before the '@'), or the text itself when it has none. */
    public static String getUsername(String email) {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /** The domain of an address (after the '@'), or null when it has none. */
    public static String getDomain(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        return at < 0 ? null : email.substring(at + 1);
    }

    /** A new account's name: its address. */
    public static String getDefaultAccountName(Context context, String email) {
        return email;
    }

    /** The first day of the week of the user's locale: "monday" or "sunday" (the peak days row starts with it). */
    public static String getStartDay() {
        return java.util.Calendar.getInstance().getFirstDayOfWeek() == java.util.Calendar.MONDAY
                ? "monday" : "sunday";
    }

    /**
     * Gives the account the defaults of its service: the service's sync interval, a delete policy
     * (POP3 keeps the mail deleted here on the server, the others delete it there too) and, with
     * notifyNewMail, the new mail notification.
     */
    public static void setDefaultFlagsForServiceType(Context context, Account account,
            String serviceType, boolean notifyNewMail) {
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, serviceType);
        if (info != null) {
            account.setSyncInterval(info.defaultSyncInterval);
        }
        account.setDeletePolicy(HostAuth.SCHEME_POP3.equals(serviceType) ? 0 : 2);
        if (notifyNewMail) {
            account.setFlags(account.getFlags() | Account.FLAGS_NOTIFY_NEW_MAIL);
        }
    }

    /**
     * Sets the account's receiving and sending servers from the provider's templates
     * (scheme+flags://address[:port], with $email, $user and $domain filled in from the address
     * being set up), with the password entered.
     */
    public static void updateAccountWithProvider(Account account, Provider provider, Context context) {
        String email = SetupData.getEmailAddress();
        String password = SetupData.getPassword();
        setServer(account.getOrCreateHostAuthRecv(context),
                expandTemplate(provider.incomingUriTemplate, email),
                expandTemplate(provider.incomingUsernameTemplate, email), password);
        setServer(account.getOrCreateHostAuthSend(context),
                expandTemplate(provider.outgoingUriTemplate, email),
                expandTemplate(provider.outgoingUsernameTemplate, email), password);
    }

    private static String expandTemplate(String template, String email) {
        if (template == null) {
            return null;
        }
        String domain = getDomain(email);
        return template.replace("$email", email).replace("$user", getUsername(email))
                .replace("$domain", domain == null ? "" : domain);
    }

    private static void setServer(HostAuth auth, String uri, String login, String password) {
        if (uri == null) {
            return;
        }
        String[] parts = uri.trim().split("://", 2);
        String[] scheme = parts[0].split("\\+");
        int flags = HostAuth.FLAG_NONE;
        for (int i = 1; i < scheme.length; i++) {
            if ("ssl".equalsIgnoreCase(scheme[i])) {
                flags |= HostAuth.FLAG_SSL;
            } else if ("tls".equalsIgnoreCase(scheme[i])) {
                flags |= HostAuth.FLAG_TLS;
            } else if ("trustallcerts".equalsIgnoreCase(scheme[i])) {
                flags |= HostAuth.FLAG_TRUST_ALL;
            }
        }
        String address = parts.length > 1 ? parts[1] : "";
        int port = HostAuth.getDefaultPort(scheme[0], flags);
        int colon = address.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(address.substring(colon + 1));
            address = address.substring(0, colon);
        }
        auth.setConnection(scheme[0], address, port, flags);
        auth.setLogin(login, password);
    }

    /** The Meizu setup's form of {@link #findProvider}: the domain's first provider, with its protocol, or null. */
    public static VendorPolicyLoader.Provider findProviderForDomain(Context context, String domain) {
        return findProviderForDomainAndProtocol(context, domain, null);
    }

    /**
     * The domain's first provider whose incoming server speaks the protocol ("imap", "pop3", "eas"; any when null),
     * or null.
     */
    public static VendorPolicyLoader.Provider findProviderForDomainAndProtocol(Context context, String domain,
            String protocol) {
        List<Provider> providers = ProviderFinder.findProvidersForDomain(context, domain, R.xml.providers_product);
        if (providers == null) {
            return null;
        }
        for (Provider entry : providers) {
            String template = entry.incomingUriTemplate == null ? "" : entry.incomingUriTemplate;
            int end = template.indexOf("://");
            String scheme = end < 0 ? "" : template.substring(0, end);
            String entryProtocol = scheme.split("\\+")[0];
            if (protocol == null || protocol.equalsIgnoreCase(entryProtocol)) {
                VendorPolicyLoader.Provider provider = new VendorPolicyLoader.Provider();
                provider.id = entry.id;
                provider.label = entry.label;
                provider.domain = entry.domain;
                provider.note = entry.note;
                provider.incomingUriTemplate = entry.incomingUriTemplate;
                provider.incomingUsernameTemplate = entry.incomingUsernameTemplate;
                provider.outgoingUriTemplate = entry.outgoingUriTemplate;
                provider.outgoingUsernameTemplate = entry.outgoingUsernameTemplate;
                provider.protocol = entryProtocol;
                return provider;
            }
        }
        return null;
    }

    /**
     * A server name guessed from the address's domain when no provider is known: the incoming prefix ("imap",
     * "pop3") or, when that is null, the outgoing one ("smtp"), before the domain.
     */
    public static String inferServerName(String domain, String incomingPrefix, String outgoingPrefix) {
        String prefix = incomingPrefix != null ? incomingPrefix : outgoingPrefix;
        return prefix == null ? domain : prefix + "." + domain;
    }

    /**
     * A username template of the domain configuration service ("email", "user", "corp\\user") in the form the
     * provider templates write it: each name a "$" variable ("$email", "corp\\$user").
     */
    public static String checkUsername(String template) {
        return template.contains("\\") ? template.replace("\\", "\\$") : "$" + template;
    }

    /**
     * The domain's server configurations kept in the domain database (those the domain configuration service sent
     * last), the highest level first, chained through {@code next}; null when it holds none.
     */
    public static com.velberia.emailcommon.WpsProvider findProviderForDomainFromDb(Context context, String domain) {
        com.velberia.emailcommon.WpsProvider head = null;
        com.velberia.emailcommon.WpsProvider tail = null;
        for (com.norvavio.mail.rom.db.domain.DomainConfig config : com.norvavio.mail.rom.db.DomainDatabase
                .getInstance(context).getConfigDao().loadByDomain(domain)) {
            com.velberia.emailcommon.WpsProvider provider = new com.velberia.emailcommon.WpsProvider();
            provider.from = com.velberia.emailcommon.WpsProvider.DB;
            provider.id = String.valueOf(config.id);
            provider.domain = config.domain;
            provider.level = config.level;
            provider.recv_flag = config.recv_flags;
            provider.send_flag = config.send_flags;
            provider.recvPort = config.recv_port;
            provider.sendPort = config.send_port;
            provider.recv_address = config.recv_address;
            provider.send_address = config.send_address;
            provider.send_protocol = config.send_protocol;
            provider.incomingUriTemplate = com.email.sdk.provider.HostAuth.getSchemeString(config.recv_protocol,
                    config.recv_flags) + "://" + config.recv_address;
            provider.outgoingUriTemplate = com.email.sdk.provider.HostAuth.getSchemeString(config.send_protocol,
                    config.send_flags) + "://" + config.send_address;
            provider.incomingUsernameTemplate = checkUsername(config.recv_template);
            provider.outgoingUsernameTemplate = checkUsername(config.send_template);
            provider.domain2 = config.recv_template.contains("\\") ? config.recv_template.split("\\\\")[0] : "";
            provider.accountType = "eas".equalsIgnoreCase(config.recv_protocol) ? 0
                    : "pop3".equalsIgnoreCase(config.recv_protocol) ? 1
                    : "imap".equalsIgnoreCase(config.recv_protocol) ? 2 : -1;
            if (head == null) {
                head = provider;
            } else {
                tail.next = provider;
            }
            tail = provider;
        }
        return head;
    }

    /**
     * The account the WPS login checks with a provider entry: its receiving and sending servers from the entry's
     * templates expanded for the address (with the entry's ports), signed in with the password, or with the OAuth
     * sign-in's token when there is one; it is the setup data's account from now on. Null when the entry has no
     * server templates.
     */
    public static Account initAccountFromProvider(Context context, com.velberia.email.activity.setup.SetupData setupData,
            com.velberia.emailcommon.WpsProvider provider, com.velberia.special.OauthInfo oauth) {
        String email = setupData.getUsername();
        if (provider == null || email == null || provider.incomingUriTemplate == null
                || provider.outgoingUriTemplate == null) {
            return null;
        }
        provider.expandTemplates(email);
        Account account = new Account();
        account.mEmailAddress = email;
        String password = oauth == null ? setupData.getPassword() : null;
        setServer(account.getOrCreateHostAuthRecv(context), provider.incomingUri
                + (provider.recvPort > 0 ? ":" + provider.recvPort : ""), provider.incomingUsername, password);
        setServer(account.getOrCreateHostAuthSend(context), provider.outgoingUri
                + (provider.sendPort > 0 ? ":" + provider.sendPort : ""), provider.outgoingUsername, password);
        if (oauth != null) {
            for (HostAuth auth : new HostAuth[] {account.mHostAuthRecv, account.mHostAuthSend}) {
                auth.setLoginWithToken(auth.mLogin, oauth.getAccessToken());
                auth.getOrCreateCredential(context).mRefreshToken = oauth.getRefreshToken();
            }
        }
        setupData.setAccount(account);
        return account;
    }

    /** The carrier's configuration file of this name (under the device's configuration folders), else the default. */
    public static String getCfgFilePath(String fileName, String defaultPath) {
        java.io.File file = com.huawei.cust.HwCfgFilePolicy.getCfgFile(fileName, 0);
        return file != null ? file.getPath() : defaultPath;
    }

    /** The carrier's list of mail services for the Huawei setup guide (the app's own list is its asset). */
    public static String getXmlPathEmailLogoList() {
        return getCfgFilePath("email/email_logo_list.xml", "/data/cust/email/email_logo_list.xml");
    }

    /**
     * Every provider of the bundled providers file, in its order (the provider list's domain suggestions): each
     * entry's id, label, domain expression, note and server templates.
     */
    public static java.util.ArrayList<VendorPolicyLoader.Provider> getProviders(Context context) {
        java.util.ArrayList<VendorPolicyLoader.Provider> providers = new java.util.ArrayList<>();
        try (XmlResourceParser xml = context.getResources().getXml(R.xml.providers_product)) {
            VendorPolicyLoader.Provider provider = null;
            int type;
            while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "provider".equals(xml.getName())) {
                    provider = new VendorPolicyLoader.Provider();
                    provider.id = ProviderFinder.getXmlAttribute(context, xml, "id");
                    provider.label = ProviderFinder.getXmlAttribute(context, xml, "label");
                    provider.domain = ProviderFinder.getXmlAttribute(context, xml, "domain");
                    provider.note = ProviderFinder.getXmlAttribute(context, xml, "note");
                } else if (type == XmlPullParser.START_TAG && provider != null && "incoming".equals(xml.getName())) {
                    provider.incomingUriTemplate = ProviderFinder.getXmlAttribute(context, xml, "uri");
                    provider.incomingUsernameTemplate = ProviderFinder.getXmlAttribute(context, xml, "username");
                } else if (type == XmlPullParser.START_TAG && provider != null && "outgoing".equals(xml.getName())) {
                    provider.outgoingUriTemplate = ProviderFinder.getXmlAttribute(context, xml, "uri");
                    provider.outgoingUsernameTemplate = ProviderFinder.getXmlAttribute(context, xml, "username");
                } else if (type == XmlPullParser.END_TAG && provider != null && "provider".equals(xml.getName())) {
                    providers.add(provider);
                    provider = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Unable to read the providers", e);
        }
        return providers;
    }

    /**
     * The OAuth sign-in of the provider ("Gmail", "OutLook") given to the setup data's account, whose servers are the
     * entered settings: both servers share the token's credential and sign in with it.
     */
    public static void initAccountFromSettings(Context context, com.velberia.email.activity.setup.SetupData setupData,
            com.velberia.special.OauthInfo oauth, String providerId) {
        Account account = setupData.getAccount();
        if (account == null || oauth == null) {
            return;
        }
        HostAuth recv = account.getOrCreateHostAuthRecv(context);
        com.android.emailcommon.provider.Credential credential = recv.getOrCreateCredential(context);
        credential.mProviderId = providerId;
        credential.mAccessToken = oauth.getAccessToken();
        credential.mRefreshToken = oauth.getRefreshToken();
        credential.mExpiration = System.currentTimeMillis() + oauth.getExpiresIn() * 1000L;
        recv.mFlags |= HostAuth.FLAG_OAUTH;
        HostAuth send = account.getOrCreateHostAuthSend(context);
        send.mCredential = credential;
        send.mFlags |= HostAuth.FLAG_OAUTH;
    }
}
