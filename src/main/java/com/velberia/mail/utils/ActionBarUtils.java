package com.velberia.mail.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class ActionBarUtils {

    /**
     * A large screen is one whose smallest width is a tablet's, 600 dp or more.
     */
    /** Whether the app of the package is installed. */
    public static boolean isPackageInstalled(android.content.Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The file name's extension with its dot (".pdf"), or null when it has none. */
    public static String getFileExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot);
    }

    /** Sets the intent's data and type (the uri alone when there is no type). */
    public static void applyDataAndType(android.content.Intent intent, android.net.Uri uri, String type) {
        if (type == null) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, type);
        }
    }

    public static boolean isLargeScreen() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    /** The unread count as a badge shows it: above 999 it reads "999+". */
    public static String getUnreadCountText(Context context, int unreadCount) {
        return com.android.email.util.MessageItemUtils.getMessagesCount(unreadCount);
    }

    /** Animations are off in the system settings (animator duration scale 0). */
    public static boolean isAnimationDisabled() {
        return !ValueAnimator.areAnimatorsEnabled();
    }

    /**
     * The device shows MIUI's simple mode (its reduced home screen for the elderly), in which the
     * list's header hides its picture; a host without MIUI never is in it.
     */
    public static boolean isSimpleMode() {
        return false;
    }

    /** What a restore from a backup resets: these helpers keep no state, so nothing. */
    public static void reset() {
    }

    /** What the WPS application lets go when it ends: these helpers keep no state, so nothing. */
    public static void release(Context context) {
    }

    /** The system bars take the theme's day or night look: dark icons on the light bars of day mode. */
    public static void applyTheme(android.view.Window window, Resources resources) {
        boolean night = (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        androidx.core.view.WindowInsetsControllerCompat controller =
                new androidx.core.view.WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(!night);
        controller.setAppearanceLightNavigationBars(!night);
    }

    /** The window draws the status bar's background itself, transparent over the screen's own. */
    public static void setupWindow(android.view.Window window) {
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }

    /** The activity shows no window title: each of its fragments draws its own title bar. */
    public static void setupActivity(android.app.Activity activity) {
        if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
            ((androidx.appcompat.app.AppCompatActivity) activity)
                    .supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        } else {
            activity.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        }
    }

    /** The keyboard resizes the window, the mode the screens restore when they leave (AccountOptionsFragment). */
    public static void applyWindowFlags(android.view.Window window) {
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** The text of an HTML body, for sharing or checking as plain text. */
    public static String htmlToText(Context context, String html) {
        return html == null ? "" : androidx.core.text.HtmlCompat.fromHtml(html, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }

    /** The app shows its dark theme (the program's night mode). */
    public static boolean isNightMode() {
        return com.android.email.utils.ResourcesUtils.isNightMode();
    }

    /** A Gmail address (the program's provider match). */
    public static boolean isGmailAccount(String emailAddress) {
        return emailAddress != null && com.android.email.login.utils.AccountMatcher.isGmailAddress(emailAddress);
    }

    /** The account signs in to Gmail; false without an account. */
    public static boolean isGmailAccount(com.email.sdk.provider.Account2 account) {
        return account != null && isGmailAccount(account.getEmailAddress());
    }

    /**
     * An IMAP mailbox whose folders the server may leave empty until its web mail's IMAP option is
     * set (QQ and NetEase mail), so an empty folder that synced before tells of that option.
     */
    public static boolean isImapSyncable(String emailAddress) {
        return Utils.isQQDomainsMail(emailAddress) || Utils.isNTESDomainsMail(emailAddress);
    }

    /** A page's plain bar: its title shown, no custom view. */
    public static void configure(miuix.appcompat.app.ActionBar actionBar) {
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /** The ids of the WPS mail widgets placed (those of its WidgetProvider). */
    public static int[] getWidgetIds(Context context) {
        return android.appwidget.AppWidgetManager.getInstance(context).getAppWidgetIds(
                new android.content.ComponentName(context, "com.velberia.email.provider.WidgetProvider"));
    }

    /** A picker's bar, where it has one: plain, as configure makes it. */
    public static void styleActionBar(miuix.appcompat.app.ActionBar actionBar) {
        if (actionBar != null) {
            configure(actionBar);
        }
    }

    /**
     * A launcher shortcut's intent for a folder of the account: the program's mail screen on the account
     * (its row read by the SDK account's id), the folder's uri as its data.
     */
    public static android.content.Intent createViewFolderIntent(android.net.Uri folderUri,
            com.email.sdk.api.Account2 account) {
        final Context context = com.android.email.EmailApplication.getContext();
        final android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, folderUri,
                context, com.android.email.ui.MailActivity.class);
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try (android.database.Cursor c = context.getContentResolver().query(
                com.android.email.provider.EmailProvider.uiUri("uiaccount", account.getId()),
                com.android.email.providers.UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                intent.putExtra("account", new com.android.email.providers.Account(c));
            }
        }
        return intent;
    }

    /** Readies a page's bar for the custom view the page puts in it: no title of its own. */
    public static void setupActionBar(miuix.appcompat.app.ActionBar actionBar) {
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /** Shows the status bar above the page's window again (after a full-screen page). */
    public static void setupWindowStatusBar(android.view.Window window) {
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Lets the page's window cover the whole screen, status bar included. */
    public static void setupFullScreenWindow(android.view.Window window) {
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Shares the files of the content uris (strings or uris) with the app the user picks. */
    public static void shareFiles(android.app.Activity activity, java.util.List<?> uris) {
        java.util.ArrayList<android.net.Uri> list = new java.util.ArrayList<>();
        for (Object uri : uris) {
            list.add(uri instanceof android.net.Uri ? (android.net.Uri) uri : android.net.Uri.parse(String.valueOf(uri)));
        }
        android.content.Intent intent = com.velberia.email.mail.attachment.AttachmentManagerUtilities.createShareIntent(list);
        if (intent != null) {
            activity.startActivity(android.content.Intent.createChooser(intent, null));
        }
    }

    /** Puts the bar's start icon back as the home page shows it: the side menu's. */
    public static void bindStartIcon(android.widget.ImageView startIcon) {
        startIcon.setContentDescription(startIcon.getResources().getString(com.android.email.R.string.mi_slide_menu));
    }

    /**
     * The privacy statement the account setup asks the user to agree to: agreeing goes on (the listener),
     * refusing leaves the setup. The dialog is shown and handed back.
     */
    public static miuix.appcompat.app.AlertDialog showPrivacyDialog(androidx.fragment.app.FragmentActivity activity,
            android.content.DialogInterface.OnClickListener agreeListener) {
        return new miuix.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(com.android.email.R.string.email_privacy_protection_policy_title)
                .setMessage(com.android.email.R.string.email_privacy_statement)
                .setCancelable(false)
                .setPositiveButton(com.android.email.R.string.email_privacy_protection_restricted_dialog_agree,
                        agreeListener)
                .setNegativeButton(com.android.email.R.string.email_privacy_protection_dialog_refuse,
                        (dialog, which) -> activity.finish())
                .show();
    }

    /** The sync framework's extras of a sync request as the mail SDK's service takes them (each key and value). */
    public static com.email.sdk.customUtil.sdk.Bundle2 parseSyncExtras(android.os.Bundle extras) {
        com.email.sdk.customUtil.sdk.Bundle2 result = new com.email.sdk.customUtil.sdk.Bundle2(extras == null ? 0 : extras.size());
        if (extras != null) {
            for (String key : extras.keySet()) {
                result.put(key, extras.get(key));
            }
        }
        return result;
    }
}
