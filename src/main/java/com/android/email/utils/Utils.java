package com.android.email.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.email.R;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.emailcommon.mail.Address;

import java.util.Locale;
import java.util.Map;

/**
 * The small helpers the list, conversation and attachment screens share: menus, intents, mime
 * types, addresses and the texts of their tips.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * An intent that opens the mail screen on the account, with the folder's uri as its "folderUri" extra; null
     * without a folder or an account.
     */
    public static Intent createViewFolderIntent(Context context, Uri folderUri,
            com.android.email.providers.Account account) {
        if (folderUri == null || account == null) {
            return null;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, com.android.email.ui.MailActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("folderUri", folderUri);
        return intent;
    }

    /** The same, for a folder uri that the account's settings hold (its inbox). */
    public static Intent createViewFolderIntent(Context context, FolderUri folderUri,
            com.android.email.providers.Account account) {
        return createViewFolderIntent(context, folderUri == null ? null : folderUri.uri, account);
    }

    /** Puts the text on the clipboard and says so. */
    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        if (clipboard == null || text == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show();
    }

    /** Gives the view a hardware layer before it is animated, built now when it is attached. */
    public static void enableHardwareLayer(View view) {
        if (view == null) {
            return;
        }
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (view.isAttachedToWindow()) {
            view.buildLayer();
        }
    }

    /** An operation's description as a snackbar shows it: trimmed, first letter upper case. */
    public static String formatMessage(String description) {
        if (TextUtils.isEmpty(description)) {
            return "";
        }
        String text = description.trim();
        return text.isEmpty() ? text
                : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** A value for the HTML of a quoted message: null gives "", and htmlEncode escapes it. */
    public static String formatText(String text, boolean htmlEncode) {
        if (text == null) {
            return "";
        }
        return htmlEncode ? TextUtils.htmlEncode(text) : text;
    }

    /**
     * The address of an e-mail address, from the cache when it was parsed before; a parsed one is
     * cached. Null for an empty or unparsable one.
     */
    public static Address getAddress(Map<String, Address> cache, String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return null;
        }
        Address address = cache == null ? null : cache.get(emailAddress);
        if (address == null) {
            address = Address.getFirstAddress(emailAddress);
            if (address != null && cache != null) {
                cache.put(emailAddress, address);
            }
        }
        return address;
    }

    /** The folders of the account by id, or null when the provider gives none. */
    public static LongSparseArray<Folder> getFoldersByAccount(long accountId) {
        Uri uri = EmailProvider.uiUri("uifolders", accountId);
        try (Cursor cursor = ResourcesUtils.getContentResolver().query(uri,
                UIProvider.FOLDERS_PROJECTION, null, null, null)) {
            if (cursor == null) {
                return null;
            }
            LongSparseArray<Folder> folders = new LongSparseArray<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Folder folder = new Folder(cursor);
                folders.put(folder.id, folder);
            }
            return folders;
        }
    }

    /** The subject as a title, or "No subject" for an empty one. */
    public static String getSubjectTitle(Context context, String subject) {
        return TextUtils.isEmpty(subject) ? context.getString(R.string.no_subject) : subject;
    }

    /** The tip text of a failed sync. */
    public static String getSyncErrorString(Context context, int syncResult) {
        return context.getString(R.string.info_sync_error);
    }

    /** The color with its alpha cleared, the end of a fade out. */
    public static int getTransparentColor(int color) {
        return Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The undo snackbar's text for deleting this many conversations. */
    public static String getUndoString(int quantity) {
        return ResourcesUtils.getQuantityStringWithArgs(R.plurals.undo_operation_delete, quantity,
                quantity);
    }

    /** Whether the uri is missing or empty. */
    public static boolean isEmpty(Uri uri) {
        return uri == null || Uri.EMPTY.equals(uri);
    }

    /** Whether the uri names a file (file: scheme). */
    public static boolean isFileUri(Uri uri) {
        return uri != null && "file".equals(uri.getScheme());
    }

    /** Whether the account type is the device-local one, which has no server to report on. */
    public static boolean isLocalAccountType(String accountType) {
        return "local".equals(accountType);
    }

    /** The mime type in lower case without blanks or parameters; null stays null. */
    public static String normalizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String type = mimeType.trim().toLowerCase(Locale.ROOT);
        int semicolon = type.indexOf(';');
        return semicolon < 0 ? type : type.substring(0, semicolon).trim();
    }

    /** The uri with a lower-case scheme. */
    public static Uri normalizeUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return uri;
        }
        String lowerScheme = scheme.toLowerCase(Locale.ROOT);
        return scheme.equals(lowerScheme) ? uri : uri.buildUpon().scheme(lowerScheme).build();
    }

    /** Sets the intent's data and its normalized type together (setData alone clears the type). */
    public static void setIntentDataAndType(Intent intent, Uri uri, String mimeType) {
        intent.setDataAndType(uri, normalizeMimeType(mimeType));
    }

    /** Shows or hides the menu's item, when the menu has it. */
    public static void setMenuItemVisibility(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu == null ? null : menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /** The quantity string of the plural resource for the count, with the count filled in. */
    public static String formatPlural(Context context, int resId, int count) {
        return context.getResources().getQuantityString(resId, count, count);
    }

    /** The uri the text names; an empty or missing text gives the empty uri. */
    public static Uri getValidUri(String uri) {
        return TextUtils.isEmpty(uri) ? Uri.EMPTY : Uri.parse(uri);
    }

    /** Whether the context shows on the device's own screen, not on a projected or external display. */
    public static boolean isDisplayOnSelf(Context context) {
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        return display == null || display.getDisplayId() == Display.DEFAULT_DISPLAY;
    }

    /** The height of the system's status bar, 0 where the system gives none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** Whether the resources choose the tablet layout (the name the Huawei pad screens call). */
    public static boolean useTabletUIforPad(Resources res) {
        return res.getBoolean(R.bool.use_tablet_ui);
    }

    /** Whether the Huawei pad's contact pane shows beside a conversation: with the tablet layout. */
    public static boolean useTabletContactViewForPad(Resources res) {
        return useTabletUIforPad(res);
    }

    /** Whether the list gives way to the conversation (one pane at a time): not the tablet layout. */
    public static boolean isListCollapsibleForPad(Resources res) {
        return !useTabletUIforPad(res);
    }

    /** Whether the activity shares the screen with another one (split screen). */
    public static boolean isActivityInSplitMode(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    /** Hides the status bar while the activity fills a landscape screen alone, and shows it otherwise. */
    public static void setActivityFullScreenIfNeeded(Activity activity) {
        boolean fullScreen = !activity.isInMultiWindowMode()
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Keeps the tool bar below the status bar where the window draws behind it. */
    public static void updateToolbarTopPadding(Activity activity, View toolbar) {
        if (toolbar == null) {
            return;
        }
        int flags = activity.getWindow().getAttributes().flags;
        boolean behindStatusBar = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0
                && (flags & (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)) != 0;
        toolbar.setPadding(toolbar.getPaddingLeft(), behindStatusBar ? getStatusBarHeight(activity) : 0,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    /** Whether the screen is at least twice as long as it is wide (18:9 and longer). */
    public static boolean is18V9(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && longSide * 9 >= shortSide * 18;
    }

    /** Whether the device is a tablet: its smallest screen width is 600dp or more. */
    public static boolean isPadFromProperty(Resources res) {
        return res.getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The system account of the address (ignoring case) among the given ones, or null. */
    public static android.accounts.Account findAccount(String emailAddress,
            android.accounts.Account[] accounts) {
        for (android.accounts.Account account : accounts) {
            if (account.name.equalsIgnoreCase(emailAddress)) {
                return account;
            }
        }
        return null;
    }

    /** Whether the system shows a navigation bar (its height is not 0). */
    public static boolean isNavigationBarExist(Context context) {
        return getNavigationBarHeight(context) > 0;
    }

    /** The height of the system's navigation bar, 0 where the system gives none. */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** Starts the activity; an intent that no activity takes is logged instead of thrown. */
    public static void safeStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.warn("Utils", "safeStartActivity: no activity for %s", intent);
        }
    }

    /** Starts the activity for a result; an intent that no activity takes is logged instead of thrown. */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.warn("Utils", "safeStartActivityForResult: no activity for %s", intent);
        }
    }

    /** Whether some activity of the device takes the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Whether the Huawei setup guide shows its mail services in two columns: on a landscape or a wide screen. */
    public static boolean isLogoListShowDoubleColumns(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE || configuration.screenWidthDp >= 600;
    }

    /** The drawable drawn on a bitmap of this size (its own size where a side is not positive); null for none. */
    public static android.graphics.Bitmap drawableToBitmap(Context context, android.graphics.drawable.Drawable drawable,
            int width, int height) {
        if (drawable == null) {
            return null;
        }
        int w = width > 0 ? width : Math.max(1, drawable.getIntrinsicWidth());
        int h = height > 0 ? height : Math.max(1, drawable.getIntrinsicHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** The navigation bar's colour: the status bar's while the screen's bottom add item is shown, else black. */
    public static void setNavigationBarColor(android.view.Window window, boolean bottomItemShown) {
        if (window != null) {
            window.setNavigationBarColor(bottomItemShown ? window.getStatusBarColor() : Color.BLACK);
        }
    }

    /** The height of an empty view's icon and text, one above the other, as measured unbounded. */
    public static int getEmptyViewsHeight(View icon, View text) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        icon.measure(unspecified, unspecified);
        text.measure(unspecified, unspecified);
        return icon.getMeasuredHeight() + text.getMeasuredHeight();
    }

    /**
     * The top margin that centres an empty view of this height in the screen below the status bar (and, with
     * belowActionBar, below the action bar too); 0 when it does not fit.
     */
    public static int getEmptyIconMarginTop(Context context, Resources res, int height, boolean belowActionBar) {
        int available = res.getDisplayMetrics().heightPixels - getStatusBarHeight(context);
        if (belowActionBar) {
            android.util.TypedValue value = new android.util.TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                available -= android.util.TypedValue.complexToDimensionPixelSize(value.data, res.getDisplayMetrics());
            }
        }
        return Math.max(0, (available - height) / 2);
    }

    /** The mail screen on the account's folder, opening the conversation once the folder shows. */
    public static Intent createViewConversationIntent(Context context,
            com.android.email.providers.Conversation conversation, Uri folderUri,
            com.android.email.providers.Account account) {
        final Intent intent = createViewFolderIntent(context, folderUri, account);
        if (intent != null) {
            intent.putExtra("conversation", conversation);
        }
        return intent;
    }

    /** The mail screen opened from a global search result behaves as when opened otherwise. */
    public static void setIsEnterFromGlobalSearch(boolean fromGlobalSearch) {
    }
}
