/*
 * Static helpers for OAuth 2.0 sign-in. They classify an account by email-domain suffix or exact
 * server host name, map that to one of three login activities and start it, recognise two OAuth
 * error codes, and detect an installed full browser that offers a Custom Tabs service. Each
 * comparison lower-cases its input with Locale.US first, so matching ignores case. Domain lists
 * are matched with endsWith and host lists with equals. Both public start methods go through
 * startOAuth2LoginActivity, which prefers the host when one is given.
 */
package com.android.email.oauth20;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.gmail.GmailLoginActivity;
import com.android.email.oauth20.microsoft.MsaLoginActivity;
import com.android.email.oauth20.microsoft.office365.MsaO365Activity;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class OAuth2Utils {
    /**
     * Suffixes checked by isOAuth20AccountType: the Gmail suffix plus every entry of
     * OAUTH20_MICROSOFT_TYPE.
     */
    private static final String[] SUPPORTED_OAUTH20_ACCOUNT_TYPE = {
            "@gmail.com",
            "@hotmail.com",
            "@outlook.com",
            "@live.cn"
    };

    private static final String[] OAUTH20_MICROSOFT_TYPE = {
            "@hotmail.com",
            "@outlook.com",
            "@live.cn"
    };
    /**
     * Host lists are compared as whole names, so a subdomain or a host with a port appended does
     * not match.
     */
    private static final String[] OAUTH20_GMAIL_HOST_TYPE = {
            "imap.gmail.com",
            "smtp.gmail.com"
    };
    private static final String[] OAUTH20_MICROSOFT_HOST_TYPE = {
            "imap-mail.outlook.com",
            "smtp-mail.outlook.com",
    };
    private static final String[] OAUTH20_O365_HOST_TYPE = {
            "outlook.office365.com"
    };
    private static final String[] OAUTH20_O365_ACCOUNT_TYPE = {
            "@swisscom.com"
    };

    /**
     * True only for a Gmail or Microsoft host, per isOAuth20ServerType, together with an empty or
     * null password. An O365 host is not in either list, so it returns false here.
     */
    public static boolean isLoginWithOAuth20FromServer(String serverAddress, String password) {
        if (TextUtils.isEmpty(serverAddress)) {
            LogUtils.w("appauth->OAuth2Utils", "isLoginWithOAuth20FromServer: serverAddress is null.");
            return false;
        }
        if (isOAuth20ServerType(serverAddress) && TextUtils.isEmpty(password)) {
            LogUtils.i("appauth->OAuth2Utils",
                    "use OAuth2.0 protocol emailAddress: " + HwUtils.convertAddress(serverAddress));
            return true;
        }
        return false;
    }

    public static boolean isOAuth20ServerType(String serverAddress) {
        if (TextUtils.isEmpty(serverAddress)) {
            LogUtils.w("appauth->OAuth2Utils", "isOAuth20AccountType: emailAddress is null.");
            return false;
        }
        return (isGmailHostServer(serverAddress) || isMicrosoftHostServer(serverAddress));
    }

    /**
     * Any empty or null password counts as OAuth; nothing else is checked.
     */
    public static boolean isAuth20Account(String password) {
        return TextUtils.isEmpty(password);
    }

    /**
     * No empty check here, so emailAddress must be non-null or toLowerCase throws
     * NullPointerException.
     */
    public static boolean isO365OAuth20Account(String emailAddress) {
        for (String domain : OAUTH20_O365_ACCOUNT_TYPE) {
            if (emailAddress.toLowerCase(Locale.US).endsWith(domain)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportOAuth20(String emailAddress) {
        return isOAuth20AccountType(emailAddress);
    }

    /**
     * Because every suffix starts with "@", an address on a subdomain of a listed domain does not
     * match; a listed suffix in mixed case does.
     */
    public static boolean isOAuth20AccountType(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            LogUtils.w("appauth->OAuth2Utils","isOAuth20AccountType: emailAddress is null.");
            return false;
        }
        for (String domian : SUPPORTED_OAUTH20_ACCOUNT_TYPE) {
            if (emailAddress.toLowerCase(Locale.US).endsWith(domian)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty gives false; otherwise it must equal "invalid_grant" ignoring case, with no
     * surrounding text.
     */
    public static boolean isInvalidGrant(String error) {
        if (!TextUtils.isEmpty(error) && error.toLowerCase(Locale.US)
                .equals("invalid_grant")) {
            LogUtils.w("appauth->OAuth2Utils", "The provided authorization grant or refresh token is"
                    + "invalid, expired, revoked.");
            return true;
        }
        return false;
    }

    /**
     * Same rule as isInvalidGrant, for "access_denied".
     */
    public static boolean isAccessDenied(String error) {
        if (!TextUtils.isEmpty(error) && error.toLowerCase(Locale.US)
                .equals("access_denied")) {
            LogUtils.w("appauth->OAuth2Utils", "The resource owner or authorization server denied the request.");
            return true;
        }
        return false;
    }

    public static boolean isGmailHostServer(String serverAddress) {
        return isWithinTargetHostServer(serverAddress, OAUTH20_GMAIL_HOST_TYPE);
    }

    public static boolean isMicrosoftHostServer(String serverAddress) {
        return isWithinTargetHostServer(serverAddress, OAUTH20_MICROSOFT_HOST_TYPE);
    }

    public static boolean isO365HostServer(String serverAddress) {
        return isWithinTargetHostServer(serverAddress, OAUTH20_O365_HOST_TYPE);
    }

    /**
     * Example: a listed host written in upper case lowers to an exact entry and returns true; the
     * same host followed by ":993" fails the equality check.
     */
    private static boolean isWithinTargetHostServer(String serverAddress, String[] hostServer) {
        if (TextUtils.isEmpty(serverAddress)) {
            LogUtils.w("appauth->OAuth2Utils","isWithinTargetHostServer: ServerAddress is null.");
            return false;
        }
        for (String domain : hostServer) {
            if (serverAddress.toLowerCase(Locale.US).equals(domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * emailAddress must be non-null; only the Gmail suffix is checked.
     */
    public static boolean isGmailAccount(String emailAddress) {
        if (emailAddress.toLowerCase(Locale.US).endsWith("@gmail.com")) {
            return true;
        }
        return false;
    }
    public static boolean isMicrosoftAccount(String emailAddress) {
        for (String domian : OAUTH20_MICROSOFT_TYPE) {
            if (emailAddress.toLowerCase(Locale.US).endsWith(domian)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks Gmail, then Microsoft, then O365 hosts, and the first match wins. Returns null for an
     * empty or unmatched host.
     */
    private static Class getLoginClassByHost(String hostAddress) {
        if (TextUtils.isEmpty(hostAddress)) {
            return null;
        }
        Class result = null;
        if (isGmailHostServer(hostAddress)) {
            result =  GmailLoginActivity.class;
        } else if (isMicrosoftHostServer(hostAddress)) {
            result =  MsaLoginActivity.class;
        } else if (isO365HostServer(hostAddress)) {
            result =  MsaO365Activity.class;
        } else {
            LogUtils.w("appauth->OAuth2Utils","getLoginClassByHost -> tartet class not found!");
        }
        return result;
    }

    /**
     * The empty check comes first because the three account tests below call toLowerCase on the
     * address without checking it. Gmail is tried before Microsoft and O365.
     */
    private static Class getLoginClassByEmail(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return null;
        }
        Class result = null;
        if (isGmailAccount(emailAddress)) {
            result =  GmailLoginActivity.class;
        } else if (isMicrosoftAccount(emailAddress)) {
            result =  MsaLoginActivity.class;
        } else if (isO365OAuth20Account(emailAddress)) {
            result =  MsaO365Activity.class;
        } else {
            LogUtils.w("appauth->OAuth2Utils","getLoginClassByEmail -> tartet class not found!");
        }
        return result;
    }

    public static void startLoginActivityByHostAddress(Context packageContext, String serverAddress,
            String emailAddress) {
        startOAuth2LoginActivity(packageContext, serverAddress, emailAddress);
    }

    /**
     * Passing a null server forces the email-address path.
     */
    public static void startLoginActivityByEmailAddress(Context packageContext, String emailAddress) {
        startOAuth2LoginActivity(packageContext, null, emailAddress);
    }

    /**
     * Starts the login activity chosen by the server address, or by the email address
     * when no server address is given.
     */
    private static void startOAuth2LoginActivity(Context packageContext, String serverAddress,
            String emailAddress) {
        // Only the context is checked here; an empty or unknown address shows up later as a null
        // class.
        if ((packageContext == null)) {
            LogUtils.w("appauth->OAuth2Utils","startOAuth2LoginActivity: context or address is null ,return.");
            return;
        }
        Intent mainIntent = new Intent();
        Class cls;
        if (!TextUtils.isEmpty(serverAddress)) {
            cls = getLoginClassByHost(serverAddress);
        } else {
            cls = getLoginClassByEmail(emailAddress);
        }
        if (cls == null) {
            LogUtils.w("appauth->OAuth2Utils","startOAuth2LoginActivity unknown type, return!");
            return;
        }
        mainIntent.setClass(packageContext, cls);
        // Only the O365 activity is given the address, under "extra_emailaddress".
        if (!TextUtils.isEmpty(emailAddress) && cls == MsaO365Activity.class) {
            mainIntent.putExtra("extra_emailaddress", emailAddress);
        }
        // A missing activity is logged and swallowed, so callers get no signal that nothing
        // started.
        try {
            packageContext.startActivity(mainIntent);
        } catch (ActivityNotFoundException e) {
            LogUtils.w("appauth->OAuth2Utils","activity is not found e: " + e.getMessage());
        }
    }

    /**
     * Returns true as soon as one resolved full browser's package also resolves a service for the
     * Custom Tabs action, and false if none does or nothing resolves. GET_RESOLVED_FILTER makes
     * each result carry the IntentFilter that isFullBrowser inspects.
     */
    public static boolean hasSupportingCustomTabs(Context context) {
        PackageManager pm = context.getPackageManager();
        // 1、Get browsers supporting the HTTP scheme.
        Intent activityIntent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        final int queryFlag;
        int flags = PackageManager.GET_RESOLVED_FILTER;
        // Since Android M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // MATCH_ALL asks for every matching activity rather than only those matching the
            // default category.
            flags |= PackageManager.MATCH_ALL;
        }
        queryFlag = flags;

        List<ResolveInfo> resolvedActivityList =
                pm.queryIntentActivities(activityIntent, queryFlag);
        for (ResolveInfo info : resolvedActivityList) {
            // 2、Check isFullBrowser, and forward it directly if not.
            if (!isFullBrowser(info)) continue;
            // 3、Check android.support.customtabs.action.CustomTabsService exists.
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            // A non-null service resolution in the browser's own package is taken as Custom Tabs
            // support.
            if (pm.resolveService(serviceIntent, 0) != null) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFullBrowser(ResolveInfo resolveInfo) {
        /** A full browser should
         *      1.handles ACTION_VIEW
         *      2.handles CATEGORY_BROWSABLE
         *      3.has schemes but no authorities
         *      4.handles both HTTP and HTTPS
         */
        if (!resolveInfo.filter.hasAction(Intent.ACTION_VIEW)) return false;
        if (!resolveInfo.filter.hasCategory(Intent.CATEGORY_BROWSABLE)) return false;
        // Schemes, but no authorities.
        if (resolveInfo.filter.schemesIterator() == null) return false;
        // A filter listing authorities handles only certain hosts, so it is not treated as a
        // general browser.
        if (resolveInfo.filter.authoritiesIterator() != null) return false;
        boolean supportsHttp = false;
        boolean supportsHttps = false;
        // Example: schemes http then https set both flags and return true on the second; a filter
        // listing only http reaches the end and returns false.
        Iterator<String> schemeIter = resolveInfo.filter.schemesIterator();
        while (schemeIter.hasNext()) {
            String scheme = schemeIter.next();
            supportsHttp |= "http".equals(scheme);
            supportsHttps |= "https".equals(scheme);
            if (supportsHttp && supportsHttps) return true;
        }
        // Give up, the HTTP support is not enough.
        return false;
    }
}
