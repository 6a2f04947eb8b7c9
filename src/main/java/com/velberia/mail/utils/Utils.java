package com.velberia.mail.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.email.R;
import com.google.android.mail.common.html.parser.HtmlTree;

import java.io.File;
import java.util.Locale;

import miuix.appcompat.app.ActionBar;

/** Which mail provider an address belongs to, by the domain after its '@'. */
public class Utils {

    /** The system's security settings screen (where a device administrator is turned on). */
    public static android.content.Intent intentToAndroidSecurity() {
        return new android.content.Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The MIME type in its normal form (lower case, no parameters' case). */
    public static String normalizeMimeType(String type) {
        return android.content.Intent.normalizeMimeType(type);
    }

    /** Drops the cookies of every web view (a sign-in page starts again signed out). */
    public static void removeAllCookie(android.content.Context context) {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }

    /** The cookies the web views hold for the address. */
    public static String getCookieFromUrl(String url) {
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }

    public static void traceBeginSection(String section) {
        android.os.Trace.beginSection(section);
    }

    public static void traceEndSection() {
        android.os.Trace.endSection();
    }

    /** Sets the intent's data and type, normalized (lower-case scheme and type) as the viewers expect. */
    public static void setIntentDataAndTypeAndNormalize(android.content.Intent intent, android.net.Uri data, String type) {
        intent.setDataAndTypeAndNormalize(data, type);
    }

    public static boolean isGmail(String address) {
        return hasDomain(address, "gmail.com", "googlemail.com");
    }

    public static boolean isOutlookDomainsMail(String address) {
        return hasDomain(address, "outlook.com", "hotmail.com", "live.com", "msn.com");
    }

    /** NetEase's mailboxes. */
    public static boolean isNTESDomainsMail(String address) {
        return hasDomain(address, "163.com", "126.com", "yeah.net", "188.com", "vip.163.com", "vip.126.com");
    }

    public static boolean isQQDomainsMail(String address) {
        return hasDomain(address, "qq.com", "vip.qq.com", "foxmail.com");
    }

    public static boolean isIcloud(String address) {
        return hasDomain(address, "icloud.com", "me.com", "mac.com");
    }

    /** The part of the address after its '@' (the whole text without one; "" for none). */
    public static String getDomain(String address) {
        return com.velberia.email.activity.setup.DomainHelper.getDomainNoAt(address);
    }

    private static boolean hasDomain(String address, String... domains) {
        if (address == null) {
            return false;
        }
        String domain = address.substring(address.lastIndexOf('@') + 1).trim().toLowerCase(Locale.ROOT);
        for (String d : domains) {
            if (d.equals(domain)) {
                return true;
            }
        }
        return false;
    }

    /** The system shows its dark theme (night mode). */
    public static boolean isDarkMode() {
        int nightMode = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The plural text of resId for count, with count as its argument. */
    public static String formatPlural(Context context, int resId, int count) {
        return context.getResources().getQuantityString(resId, count, count);
    }

    /** The resources choose the tablet layout. */
    public static boolean useTabletUI(Resources res) {
        return res.getBoolean(R.bool.use_tablet_ui);
    }

    /** Search results keep the list beside the conversation where the tablet layout is used. */
    public static boolean showTwoPaneSearchResults(Context context) {
        return useTabletUI(context.getResources());
    }

    /** The bar keeps its one height: its title never expands into miuix's big title. */
    public static void setActionBarBigTitleDisable(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setResizable(false);
        }
    }

    /**
     * A file's uri as the application's file provider serves it to other applications; a uri
     * that names no file (a content uri) is handed back as it is.
     */
    public static Uri getFileProviderUriFromAbsolutePath(Uri uri, Context context) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return uri;
        }
        return FileProvider.getUriForFile(context, "com.android.email.fileprovider", new File(uri.getPath()));
    }

    private static com.norvavio.multiwindow.compose.utils.MailSendListenerHelper.ResendBroadcastReceiver sResendReceiver;

    /**
     * Registers, once, the receiver of the delayed resend alarm (the action that a failed send
     * schedules a minute ahead), on the application context so that it outlives the screens.
     */
    public static synchronized void registerResendBroadcastReceiver(Context context) {
        if (sResendReceiver != null) {
            return;
        }
        sResendReceiver = new com.norvavio.multiwindow.compose.utils.MailSendListenerHelper.ResendBroadcastReceiver();
        android.content.IntentFilter filter = new android.content.IntentFilter(
                com.norvavio.multiwindow.compose.utils.MailSendListenerHelper.ResendBroadcastReceiver.MAIL_RESEND_ACTION);
        Context appContext = context.getApplicationContext();
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(sResendReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(sResendReceiver, filter);
        }
    }

    /** The view gives up accessibility focus (before the screen it is on goes away). */
    public static void removeAccessibilityFocus(android.view.View view) {
        if (view != null) {
            view.performAccessibilityAction(
                    android.view.accessibility.AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        }
    }

    /** The label's first place in text becomes a link that opens url (nothing when the label is not there). */
    public static void clickIntentInfo(android.text.SpannableString text, String label, String url) {
        int start = text.toString().indexOf(label);
        if (start >= 0) {
            text.setSpan(new android.text.style.URLSpan(url), start, start + label.length(),
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static final String KEY_ACCOUNTS_ADDED = "need_add_account_flag";

    /**
     * Puts the app's new-mail ringtone (the raw resource "mail_ringtone") into the shared notification sounds, so
     * the system's sound picker offers it; nothing when the app ships no such sound or it is there already.
     */
    public static void copyRingtoneToSdcard(Context context) {
        int id = context.getResources().getIdentifier("mail_ringtone", "raw", context.getPackageName());
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_NOTIFICATIONS);
        if (id == 0 || dir == null) {
            return;
        }
        File target = new File(dir, "mail_ringtone.ogg");
        if (target.exists()) {
            return;
        }
        try (java.io.InputStream in = context.getResources().openRawResource(id);
             java.io.OutputStream out = new java.io.FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (java.io.IOException e) {
            android.util.Log.w("Utils", "ringtone not copied: " + e);
        }
    }

    /**
     * Notes an app update at the start: a version code other than the last one seen is recorded (with whether
     * accounts existed then, for the statistics).
     */
    public static void checkAppUpgrade(Context context, boolean hasAccounts) {
        com.velberia.mail.preferences.MailPrefs prefs = com.velberia.mail.preferences.MailPrefs.get(context);
        int current = com.velberia.email.statistics.AppDeviceInfo.getTheAppDeviceInfo(context).getAppVersionCode();
        int last = prefs.getLastAppVersionCode();
        if (last != current) {
            if (last != 0) {
                com.velberia.email.statistics.KingsoftAgent.onEventHappened(
                        hasAccounts ? "WPSMAIL_UPGRADE_ACCOUNT" : "WPSMAIL_UPGRADE");
            }
            prefs.setLastAppVersionCode(current);
        }
    }

    /** Whether the email accounts still have to be matched with the system's accounts (once after install). */
    public static boolean needAddAccount() {
        return !android.preference.PreferenceManager.getDefaultSharedPreferences(
                com.android.email.EmailApplication.getContext()).getBoolean(KEY_ACCOUNTS_ADDED, false);
    }

    /** Records that the email accounts were matched with the system's accounts. */
    public static void createNeedAddAccountFLag() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(com.android.email.EmailApplication.getContext())
                .edit().putBoolean(KEY_ACCOUNTS_ADDED, true).apply();
    }

    /** The mail services enabled as the stored accounts ask (after an account was added). */
    public static void setServicesEnabledSync(Context context) {
        com.android.email.Email.setServicesEnabledSync(context);
    }

    /** The same, off the caller's thread (after an account's sync settings changed). */
    public static void setServicesEnabledAsync(Context context) {
        com.android.email.Email.setServicesEnabledAsync(context);
    }

    /** Turns the POP3/IMAP sync adapter service (the program's PopImapSyncAdapterService) on or off. */
    public static void setSyncServiceEnabled(Context context, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(
                new android.content.ComponentName(context, com.android.email.service.PopImapSyncAdapterService.class),
                enabled ? android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                android.content.pm.PackageManager.DONT_KILL_APP);
    }

    /** The unread count as a title bar shows it: the number, or nothing when there is none unread. */
    public static String getUnreadCountString(Context context, int unreadCount) {
        return unreadCount > 0 ? String.valueOf(unreadCount) : "";
    }

    /**
     * The launcher's unread badge, as the app leaves the foreground: the unread messages of the
     * inboxes, counted off the caller's thread, handed on to the program's badge.
     */
    public static void checkUnreadMessageCount() {
        final Context context = com.android.email.EmailApplication.getContext();
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            int unread = com.android.emailcommon.provider.EmailContent.count(context,
                    com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                    com.android.emailcommon.provider.EmailContent.MessageColumns.FLAG_READ + "=0 AND "
                            + com.android.emailcommon.provider.EmailContent.MessageColumns.MAILBOX_KEY
                            + " IN (SELECT _id FROM " + com.android.emailcommon.provider.Mailbox.TABLE_NAME
                            + " WHERE type=?)",
                    new String[] {String.valueOf(com.android.emailcommon.provider.Mailbox.TYPE_INBOX)});
            com.android.email.BadgeManager.updateBadgeProvider(context, unread);
        });
    }

    /** Opens the system's sync settings, where auto-sync is switched on. */
    public static void showSystemAutoSyncActivity(android.app.Activity activity) {
        startSettings(activity, new android.content.Intent(android.provider.Settings.ACTION_SYNC_SETTINGS));
    }

    /** Opens the system's storage settings, where space is freed. */
    public static void showGarbageCleanUpActivity(android.app.Activity activity) {
        startSettings(activity, new android.content.Intent(android.provider.Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
    }

    /** Opens the system's sync settings of the mail account's kind (all accounts without one), where its sync is switched on. */
    public static void showAndroidAccountSyncManagerActivity(android.app.Activity activity,
            com.android.email.providers.Account account) {
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
        if (account != null && account.type != null) {
            intent.putExtra(android.provider.Settings.EXTRA_ACCOUNT_TYPES, new String[] {account.type});
        }
        startSettings(activity, intent);
    }

    /** Opens the app's page of the system settings, where its calendar and contacts permissions are granted. */
    public static void showAndroidSecurityActivity(android.app.Activity activity) {
        startSettings(activity, new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    private static void startSettings(android.app.Activity activity, android.content.Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            android.util.Log.w("Utils", "no settings screen for " + intent.getAction());
        }
    }

    /**
     * A header value (sender, recipients, subject) as it goes into the HTML of a quoted reply or
     * forward: HTML-escaped, and for an address header without the empty quoted names ("") left
     * by addresses that have no name.
     */
    public static String cleanUpString(String string, boolean removeEmptyDoubleQuotes) {
        if (string == null || string.isEmpty()) {
            return "";
        }
        String text = removeEmptyDoubleQuotes ? string.replace("\"\"", "") : string;
        return android.text.TextUtils.htmlEncode(text.trim());
    }

    /** The system account of the stored account of that id (its address under its service's account type), or null. */
    public static android.accounts.Account getAccountManagerAccount(Context context, long accountId) {
        com.android.emailcommon.provider.Account account =
                com.android.emailcommon.provider.Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            return null;
        }
        String accountType = com.android.exchange.utility.CalendarUtilities.getAccountTypeOfCalendar(context, account);
        return accountType == null ? null : account.getAccountManagerAccount(accountType);
    }

    /** The parsed tree of this HTML (the chat's quote parser walks its nodes). */
    public static HtmlTree getHtmlTree(CharSequence html) {
        return new HtmlTree(html == null ? "" : html.toString());
    }

    /** Whether the context's locale speaks Chinese (the feedback mail's domestic template). */
    public static boolean isLocaleChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    /**
     * Fills the setup's body load list for the account's protocol: headers with an abstract (1 for POP3, 2 for the
     * others, the type the setup stores for them by default) or whole bodies (4).
     */
    public static void messageBodyLoadPreferenceOptions(Context context, android.preference.ListPreference preference,
            String protocol) {
        String headers = protocol != null && protocol.contains("pop") ? "1" : "2";
        preference.setEntries(new CharSequence[] {
                context.getString(R.string.account_setting_message_body_load_head_abstract),
                context.getString(R.string.account_setting_message_body_load_complete)});
        preference.setEntryValues(new CharSequence[] {headers, "4"});
    }

    /**
     * The content authorities a sync of the account covers: its mail, calendar and contacts, each
     * where the account's sync of it is switched on.
     */
    public static java.util.HashSet<String> getAuthsToSync(android.accounts.Account account) {
        final java.util.HashSet<String> authorities = new java.util.HashSet<>();
        for (String authority : new String[] {com.android.emailcommon.provider.EmailContent.AUTHORITY,
                android.provider.CalendarContract.AUTHORITY, android.provider.ContactsContract.AUTHORITY}) {
            if (android.content.ContentResolver.getSyncAutomatically(account, authority)) {
                authorities.add(authority);
            }
        }
        return authorities;
    }

    /**
     * The HTML with NetEase's own additions taken out: each attachment-download block that its
     * server writes into a mail (the div of class "netease-attDown", with all that it holds).
     */
    public static String getHtmlWithoutNetease(StringBuffer html) {
        final String marker = "<div class=\"netease-attdown\"";
        while (true) {
            String lower = html.toString().toLowerCase(java.util.Locale.US);
            int start = lower.indexOf(marker);
            if (start < 0) {
                break;
            }
            int end = lower.length();
            int depth = 0;
            int index = start;
            while (true) {
                int open = lower.indexOf("<div", index);
                int close = lower.indexOf("</div", index);
                if (close < 0) {
                    break;
                }
                if (open >= 0 && open < close) {
                    depth++;
                    index = open + 4;
                } else {
                    depth--;
                    index = close + 5;
                    if (depth == 0) {
                        int tagEnd = lower.indexOf('>', index);
                        end = tagEnd < 0 ? lower.length() : tagEnd + 1;
                        break;
                    }
                }
            }
            html.delete(start, end);
        }
        return html.toString();
    }

    /** Shows the bottom bar as an action mode's bar comes in, hides it as the bar goes. */
    public static void setBottomLayoutVisibility(android.view.View bottomLayout, boolean in) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(in ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }
    /** The view mode and the contact filter that a list opened by createViewModeIntent is asked to show. */
    public static final String EXTRA_VIEW_MODE = "view-mode";
    public static final String EXTRA_FILTER_SENDER = "filter-sender";

    /**
     * The virtual folder of one account that a filtered list (such as one contact's mails) stands in: no mailbox row
     * holds it, so it is named by the account's key under the program's ui authority ("uivirtualfolder/<key>").
     */
    public static Uri makeVirtualFolderidFromAccount(String accountKey) {
        return Uri.parse("content://" + com.android.emailcommon.provider.EmailContent.AUTHORITY
                + "/uivirtualfolder/" + Uri.encode(accountKey == null ? "" : accountKey));
    }

    /**
     * The list filter of one contact's mails: the sender as "name <address>" (the form the list's contact row parses
     * back, Utility.getSenderNameAndAddressFromMergedMessage); the account goes with the intent that carries it.
     */
    public static String getFilterFromCondition(String email, String accountKey, String name) {
        return new android.text.util.Rfc822Token(android.text.TextUtils.isEmpty(name) ? null : name, email, null)
                .toString();
    }

    /**
     * Opens the WPS mail screen on a list of the account in the given view mode (5: one contact's mails): the
     * account as its account extra, the folder as the intent's data, the view mode and the sender filter as extras.
     */
    public static android.content.Intent createViewModeIntent(Context context, Uri folderUri,
            com.android.email.providers.Account account, int viewMode, String filter) {
        android.content.Intent intent = new android.content.Intent(context, com.velberia.mail.ui.MailActivity.class);
        intent.setData(folderUri);
        intent.putExtra(com.velberia.mail.ui.AbstractActivityController.EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_VIEW_MODE, viewMode);
        intent.putExtra(EXTRA_FILTER_SENDER, filter);
        return intent;
    }

    /** Opens the news page on the article's address. */
    public static void showInfoActivity(android.app.Activity activity, String webUrl) {
        activity.startActivity(new android.content.Intent(activity, com.velberia.info.InfoActivity.class)
                .putExtra(com.velberia.info.InfoActivity.WEB_URL, webUrl));
    }

    /** Opens the account's settings (the program's account sync settings page). */
    public static void showAccountSettings(Context context, com.android.email.providers.Account account) {
        context.startActivity(new android.content.Intent(context,
                com.android.email.oplusui.activity.AccountSyncSettingAct.class)
                .putExtra("param_ui_account", account).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The columns a contact-lookup query of an address or number reads: the contact's id and lookup key. */
    public static final String[] LOOKUP_PROJECTION = {
            android.provider.ContactsContract.Data.CONTACT_ID, android.provider.ContactsContract.Data.LOOKUP_KEY};

    /** Hands the text, with the subject, to an app the user picks (the system's share sheet). */
    public static void shareTextToOthers(String text, android.app.Activity activity, String subject) {
        if (activity == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(android.content.Intent.createChooser(intent, subject));
        } catch (android.content.ActivityNotFoundException e) {
            // nothing takes shared text: nothing happens
        }
    }
}
