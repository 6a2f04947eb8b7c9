/*
 * Static helpers shared by the mail and sync code: protocol and port rules, id arithmetic for
 * virtual and combined mailboxes, requests sent through the mail content provider's call()
 * interface, attachment file placement, masking of addresses for logs, and small UI, network and
 * reflection helpers. Much of it keeps process-wide state in static fields, mostly plain maps and
 * flags without locking: new-message server id registries per account and mailbox, an
 * account-protocol cache, authentication failure counts, startup flags and resolved fonts.
 * setAppContext has to run before the locale, S/MIME and app-version checks that read sAppContext.
 * Optional platform classes and hidden methods are reached by reflection, and those lookups catch
 * their failures and fall back to null, false or the given default. Static initializers run at
 * class load in text order: they read the locale for the letter avatar flag, fill the extra MIME
 * table and resolve the optional date formatting method.
 */
package com.huawei.emailcommon.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.text.BidiFormatter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.email.providers.UIProvider;
import com.google.common.annotations.VisibleForTesting;
import com.huawei.emailcommon.report.EmailBigDataReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class HwUtils {
    /**
     * Derived from the default locale by updateShowLetterAvatar; true only when the language is
     * Chinese or English.
     */
    private static boolean mIsShowLetterAvatar;

    /**
     * Concurrent so several threads can change it through the getter; this class only creates and
     * hands out the map and never reads or writes its entries itself.
     */
    private static final ConcurrentHashMap<Long, Integer> fetchEasMessageFailedMap =
            new ConcurrentHashMap<Long, Integer>();
    /**
     * Plain static flag with no synchronization, read and written only through isConPagerDestroy
     * and setConPagerIsDestroy.
     */
    private static boolean conversationPagerIsDestroy = false;
    private static final HashMap<Long, Boolean> sNotifyAccounts = new HashMap<Long, Boolean>();
    /**
     * Two-level registry: account id, then mailbox id, then a list of server ids.
     * putServerIdToRefreshMap fills it; it is public and uses no locking here.
     */
    public static final HashMap<Long, HashMap<Long, ArrayList<String>>> sRefreshAccountMap =
            new HashMap<Long, HashMap<Long, ArrayList<String>>>();
    /**
     * Same account, mailbox and server-id-list shape as sRefreshAccountMap. It is kept apart and
     * reached only through the add, remove, contain and get methods below.
     */
    private static final HashMap<Long, HashMap<Long, ArrayList<String>>> sAccountNewEmailServerIds =
            new HashMap<Long, HashMap<Long, ArrayList<String>>>();
    private static final TextUtils.SimpleStringSplitter sStringColonSplitter =
            new TextUtils.SimpleStringSplitter(':');

    static {
        // Runs once when the class loads, so the flag reflects the locale at first use; a later
        // locale change needs an explicit call to updateShowLetterAvatar.
        updateShowLetterAvatar();
    }

    public static String getStandardUriForArchiveFile(String uriStr) {
        if (!TextUtils.isEmpty(uriStr) && uriStr.startsWith("file:////")) {
            return uriStr.replaceFirst("file:////", "file:///");
        }
        return uriStr;
    }

    public static boolean isHeifBySuffix(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        // Lowercasing with Locale.US keeps the check independent of the device locale, so
        // "IMG.HEIC" and "x.Heif" both match while "x.heic.jpg" does not.
        if (filename.toLowerCase(Locale.US).endsWith(".heic")
                || filename.toLowerCase(Locale.US).endsWith(".heif")) {
            return true;
        }
        return false;
    }

    public static boolean isSupportHeif() {
        try {
            // Only whether the class can be loaded matters; the class object is logged and then
            // dropped.
            Class clsCls = Class.forName("android.media.HeifUtilsEx");
            LogUtils.d("HwUtils", "supportHeif->class.name:" + clsCls.getName());
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.w("HwUtils", "supportHeif->ClassNotFoundException exception.");
            return false;
        }
    }

    private static Context sAppContext;

    public static final Uri MAILBOX_URI = Uri.parse("content://com.android.email.provider/mailbox");
    /**
     * Picked once at class initialization from the SDK level, through isRunningLOrLater.
     */
    public static final String APP_ACTIVITY_NAME_GALLERY = isRunningLOrLater()
            ? "com.huawei.gallery.app.ListAlbumPickerActivity" : "com.huawei.gallery.app.GalleryActivity";
    // All folderobserver url
    public static final Uri ALL_FOLDER_OBSERVER_URI =
            Uri.parse("content://com.android.email.provider/drawer/allfolders");
    /**
     * Package-private single-column projection for queries that need only row ids.
     */
    static final String[] ID_PROJECTION = new String[] {
        "_id"
    };

    /**
     * Packages whose application uid may pass checkAidlPermission; packages not installed on the
     * device are skipped rather than failing the check.
     */
    private static final String[] PACKAGENAMES_TO_CHECK = new String[] {
            "com.android.email", "com.android.exchange", "com.android.calendar", "com.android.contacts"
    };

    /**
     * Narrower allow list of two packages, used only by checkAidlPermissionForWipeData.
     */
    private static final String[] WIPE_DATA_PACKAGENAMES_TO_CHECK = new String[] {
            "com.android.email", "com.android.exchange"
    };

    /**
     * Fallback extension-to-MIME table read by getMimeTypeFromAdditionalMap. Keys are lowercase
     * and lookup is exact-case, so callers must lowercase the extension first.
     */
    private static final HashMap<String, String> sAddtionalMimeTypeMap = new HashMap<String, String>();
    static {
        sAddtionalMimeTypeMap.put("flv", "video/quicktime");
        sAddtionalMimeTypeMap.put("imy", "audio/imelody");
        sAddtionalMimeTypeMap.put("mkv", "video/x-matroska");
        sAddtionalMimeTypeMap.put("ogg", "audio/ogg");
        sAddtionalMimeTypeMap.put("rm", "video/x-pn-realvideo");
        sAddtionalMimeTypeMap.put("rv", "video/x-pn-realvideo");
        sAddtionalMimeTypeMap.put("rmvb", "video/x-pn-realvideo");
        sAddtionalMimeTypeMap.put("webm", "video/webm");
        sAddtionalMimeTypeMap.put("ape", "audio/x-ape");
        sAddtionalMimeTypeMap.put("log", "text/plain");
        sAddtionalMimeTypeMap.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        sAddtionalMimeTypeMap.put("doc", "application/msword");
        sAddtionalMimeTypeMap.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        sAddtionalMimeTypeMap.put("xls", "application/vnd.ms-excel");
        sAddtionalMimeTypeMap.put("pptx",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        sAddtionalMimeTypeMap.put("ppt", "application/vnd.ms-powerpoint");
        // The HEIC and HEIF entries exist only if the optional class was present when this
        // initializer ran; otherwise lookups for those extensions return null.
        if (isSupportHeif()) {
            sAddtionalMimeTypeMap.put("heic", "image/*");
            sAddtionalMimeTypeMap.put("heif", "image/*");
        }
    }

    /**
     * Stays null when the optional date utility class is missing, which turns formatChinaDateTime
     * into a no-op.
     */
    private static Class<?> sClassDateUtilsEx = null;
    private static Method sMethodFormatChinaDateTime = null;

    static {
        try {
            // A ClassNotFoundException is only logged, so class loading goes on without the
            // optional formatter.
            sClassDateUtilsEx = Class.forName("com.huawei.android.text.format.DateUtilsEx");
        } catch (ClassNotFoundException e) {
            LogUtils.e("HwUtils", "Get DateUtilsEx class failed->", e);
        }
        // getMethod returns null for a null class, so no separate null check is needed before this
        // call.
        sMethodFormatChinaDateTime = getMethod(sClassDateUtilsEx, "formatChinaDateTime", Context.class, long.class,
                int.class);
    }

    /**
     * Returns the shared map itself, so changes made by callers are seen by every other user of
     * this getter.
     */
    public static ConcurrentHashMap<Long, Integer> getFetchEasMessageFailedMap() {
        return fetchEasMessageFailedMap;
    }

    public static boolean isConPagerDestroy() {
        return conversationPagerIsDestroy;
    }

    public static void setConPagerIsDestroy(boolean flag) {
        conversationPagerIsDestroy = flag;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * sAppContext is read by isSysLanguageZh_CN, isSysLanguageUR_IN and isSupportSMIMEfromCaller,
     * which return false while it is null, and by checkRelatedAppExist, which needs it set.
     */
    public static synchronized void setAppContext(Context context) {
        sAppContext = context;
    }

    /**
     * Merges a batch of new server ids into the account and mailbox registry. Example: calling
     * with (1, 7, [a]) and then (1, 7, [b]) leaves account 1, mailbox 7 holding [a, b]; a new
     * account or mailbox stores the given list object itself.
     */
    public static void addAccountNewEmailServerIds(long accountId, long mailboxId,
            ArrayList<String> mailboxServerIdList) {
        LogUtils.d("HwUtils", "addNotifyAccount accountId = " + accountId);
        HashMap<Long, ArrayList<String>> tmpMap = sAccountNewEmailServerIds.get(accountId);
        ArrayList<String> tmpList;
        if (tmpMap == null) {
            tmpMap = new HashMap<Long, ArrayList<String>>();
            tmpMap.put(mailboxId, mailboxServerIdList);
            sAccountNewEmailServerIds.put(accountId, tmpMap);
        } else {
            tmpList = tmpMap.get(mailboxId);
            if (tmpList == null) {
                tmpMap.put(mailboxId, mailboxServerIdList);
            } else {
                // The items are appended into the list object the map already holds, so any caller
                // that kept that list sees the change.
                tmpList.addAll(mailboxServerIdList);
                tmpMap.put(mailboxId, tmpList);
            }
            sAccountNewEmailServerIds.put(accountId, tmpMap);
        }

        // Only this batch is reported, not the total stored for the mailbox.
        if (mailboxServerIdList != null) {
            EmailBigDataReport.reportSyncEmailCountOnce(mailboxServerIdList.size());
        }
    }

    /**
     * Merges a mailbox-to-server-ids map into sRefreshAccountMap for one account. Example: stored
     * {7:[a]} merged with {7:[b], 8:[c]} gives {7:[a, b], 8:[c]}.
     */
    public static void putServerIdToRefreshMap(
            long accountId, HashMap<Long, ArrayList<String>> newEmailServerIdsMap) {
        HashMap<Long, ArrayList<String>> oldEmailServerIdsMap = sRefreshAccountMap.get(accountId);
        if (oldEmailServerIdsMap == null) {
            // The caller's map is stored by reference, so later changes to it show up in the
            // registry and later merges append into its lists.
            sRefreshAccountMap.put(accountId, newEmailServerIdsMap);
        } else {
            Set<Map.Entry<Long, ArrayList<String>>> entrySet = newEmailServerIdsMap.entrySet();
            for (Map.Entry<Long, ArrayList<String>> entry : entrySet) {
                Long entryKey = entry.getKey();
                ArrayList<String> entryValue = entry.getValue();

                if (oldEmailServerIdsMap.containsKey(entryKey)) {
                    // Appends into the list already held; the list from the new map is not stored
                    // in this branch.
                    oldEmailServerIdsMap.get(entryKey).addAll(entryValue);
                } else {
                    oldEmailServerIdsMap.put(entryKey, entryValue);
                }
            }
        }
    }

    /**
     * Drops every mailbox entry for the account at once.
     */
    public static void removeAccountNewEmailServerIds(long accountId) {
        LogUtils.d("HwUtils", "removeAccountNewEmailServerIds accountId =  " + accountId);
        sAccountNewEmailServerIds.remove(accountId);
    }

    public static boolean containAccountNewEmailServerIds(long accountId) {
        LogUtils.d("HwUtils", "containAccountNewEmailServerIds accountId =  " + accountId);
        return sAccountNewEmailServerIds.containsKey(accountId);
    }

    public static HashMap<Long, ArrayList<String>> getMailboxNewEmailServerIds(long accountId) {
        LogUtils.d("HwUtils", "getMailboxNewEmailServerIds accountId =  " + accountId);
        // Returns the inner map held in the registry, or null for an unknown account; changing it
        // changes the stored state.
        HashMap<Long, ArrayList<String>> mailboxServerIds = sAccountNewEmailServerIds.get(accountId);
        return mailboxServerIds;
    }

    public static boolean isDraftOrOutbox(int mailboxType) {
        return mailboxType == Mailbox.TYPE_DRAFTS || mailboxType == Mailbox.TYPE_OUTBOX;
    }

    /**
     * Takes a long, and the int mailbox type constants are widened for the comparison.
     */
    public static boolean isDraftOrSentOrOutbox(long mailboxType) {
        return mailboxType == Mailbox.TYPE_DRAFTS
                || mailboxType == Mailbox.TYPE_SENT || mailboxType == Mailbox.TYPE_OUTBOX;
    }

    // verify protocol is legal
    public static boolean isLegalProtocol(String protocol) {
        // Case-insensitive; null or empty input gives false.
        boolean isLegal = false;
        if (TextUtils.isEmpty(protocol)) {
            return isLegal;
        }
        if (protocol.equalsIgnoreCase("imap") || protocol.equalsIgnoreCase("pop3")
                || protocol.equalsIgnoreCase("eas") || protocol.equalsIgnoreCase("smtp")) {
            isLegal = true;
        }
        return isLegal;
    }

    // Return the default port of the protocol, with or without SSL
    public static int getPortByProtocol(String protocol, boolean useSSL) {
        // Exact, case-sensitive match unlike isLegalProtocol, so "IMAP" gives -1. Example:
        // ("imap", true) gives 993 and ("smtp", false) gives 25.
        int port = -1;
        if ("pop3".equals(protocol)) {
            port = useSSL ? 995 : 110;
        } else if ("imap".equals(protocol)) {
            port = useSSL ? 993 : 143;
        } else if ("eas".equals(protocol)) {
            port = useSSL ? 443 : 80;
        } else if ("smtp".equals(protocol)) {
            port = useSSL ? 465 : 25;
        }
        return port;
    }

    public static boolean isImapAccount(String protocol) {
        return !TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase("imap");
    }

    public static boolean isPop3Account(String protocol) {
        return !TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase("pop3");
    }

    public static boolean isImapOrPop3Account(String protocol) {
        return isImapAccount(protocol) || isPop3Account(protocol);
    }

    public static boolean isEasAccount(String protocol) {
        return !TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase("eas");
    }

    /**
     * IMAP always allows draft upsync; EAS allows it only when the account's protocol version
     * string parses to at least 16.0, which also requires a non-null account.
     */
    public static boolean isAllowSyncDraft(String protocol, Account account) {
        boolean needUpsync = false;
        if (HwUtils.isImapAccount(protocol)) {
            needUpsync = true;
        } else if (isEasAccount(protocol) && account != null) {
            needUpsync = isEx2016OrAbove(account.mProtocolVersion);
        }
        return needUpsync;
    }

    public static boolean isMoxierEngine() {
        // The cast holds because the reflected getBoolean returns a boolean; if reflection fails
        // the default false comes back already boxed.
        return (Boolean) operateSystemPropertiesValue("email.moxierengine.enable", false, "getBoolean");
    }

    /**
     * Calls the named static method of the hidden SystemProperties class with (key, default). On
     * any failure the caller's default is returned, so a missing class reads as "property unset".
     */
    private static Object operateSystemPropertiesValue(String key, boolean value, String methodName) {
        if (key == null) {
            LogUtils.w("HwUtils", "operateSystemPropertiesValue->null == key");
            return value;
        }
        Object result = value;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod(methodName, String.class, boolean.class);
            // The class object is passed as receiver; Method.invoke ignores the receiver for a
            // static method.
            result = method.invoke(systemPropertiesClass, key, value);
        } catch (Exception ex) {
            LogUtils.w("HwUtils", "operateSystemPropertiesValue->ex:" + ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Keeps only the lowest four bits, giving a type from 0 to 15. Example: 4294967307 (2^32 + 11)
     * gives 11, the type isVip looks for.
     */
    public static int getVirtualMailboxType(long mailboxId) {
        // mask for last four bits;
        long mask = 0x0F;
        long boxId = mailboxId & mask;
        return (int) boxId;
    }

    /**
     * Parses the last path segment as the account id; a null Uri or a segment that is not a number
     * gives -1.
     */
    public static Long getIdFromUiAccount(Uri accountUri) {
        long accountId = -1;
        if (accountUri != null) {
            try {
                accountId = Long.parseLong(accountUri.getLastPathSegment());
            } catch (NumberFormatException e) {
                LogUtils.w("HwUtils", "getIdFromAccount->accountId not found", e);
            }
        }
        return accountId;
    }

    public static boolean isCombinedMailbox(long mailboxId) {
        // True when the upper 32 bits equal the id isCombinedAccount checks for, so a combined
        // mailbox id carries that account id in its high half and other data in the low half.
        return (mailboxId >> 32) == 268435456L;
    }

    public static boolean isCombinedAccount(long accountId) {
        return accountId == 268435456L;
    }

    public static boolean isVirtualMailbox(long mailboxId) {
        // Any id at or above 2^32, that is with a bit set above the low 32 bits, counts as
        // virtual; ordinary row ids stay below.
        return (mailboxId >= 4294967296L); // virtual mailbox
    }

    /**
     * Parses the last path segment; a null Uri, or a segment that is missing or not a number,
     * gives -1.
     */
    public static long getIdFromUri(Uri uri) {
        long id = -1;
        if (uri == null) {
            LogUtils.w("HwUtils", "getIdFromUri->uri is null");
            return -1;
        }
        String idStr = uri.getLastPathSegment();
        try {
            id = Long.parseLong(idStr);
        } catch (NumberFormatException nfe) {
            LogUtils.e("HwUtils", "getIdFromUri->nfe: ", nfe);
        }
        return id;
    }

    /**
     * Ids of zero or below, including the -1 failure value from getIdFromUri, are rejected before
     * the mailbox test.
     */
    public static boolean isVip(Uri uri) {
        if (uri == null) {
            LogUtils.w("HwUtils", "isVip->uri is null");
            return false;
        }

        long id = getIdFromUri(uri);
        if (id <= 0) {
            LogUtils.w("HwUtils", "isVip->id is wrong");
            return false;
        }
        return isVip(id);
    }

    /**
     * Needs both a virtual id and low-nibble type 11; a plain id whose low four bits are 11 does
     * not count.
     */
    public static final boolean isVip(long mailboxId) {
        if (!isVirtualMailbox(mailboxId)) {
            return false;
        }
        return 11 == HwUtils.getVirtualMailboxType(mailboxId);
    }

    /**
     * Starts true and stays so until setIsOutboxAndSending is first called.
     */
    private static boolean sIsOutboxAndSending = true;

    public static synchronized boolean isOutboxAndSending() {
        return sIsOutboxAndSending;
    }

    /**
     * isSending is kept only when isOutbox is true; any call for a non-outbox folder forces false.
     */
    public static synchronized void setIsOutboxAndSending(boolean isOutbox, boolean isSending) {
        if (isOutbox) {
            sIsOutboxAndSending = isSending;
        } else {
            sIsOutboxAndSending = false;
        }
    }

    public static void showToastLong(Context context, int resValue) {
        if (context == null) {
            return;
        }
        // The resource string is resolved on the calling thread; only the toast itself is posted
        // to the main thread.
        showToast(context, context.getResources().getString(resValue), true);
    }

    public static void showToastShort(Context context, int resValue) {
        if (context == null) {
            return;
        }
        showToast(context, context.getResources().getString(resValue), false);
    }

    public static void showToastShort(Context context, int resValue, Object... params) {
        if (context == null) {
            return;
        }
        // params are passed to getString as format arguments for the resource's placeholders.
        showToast(context, context.getResources().getString(resValue, params), false);
    }

    public static void showToast(Context context, String message, boolean isLong) {
        showToastSpecial(context, message, isLong);
    }

    /**
     * Can be called from any thread: the toast is built and shown on the main looper, and the
     * themed wrapper is made first so the toast picks up that style.
     */
    public static void showToastSpecial(Context context, final String message, final boolean isLong) {
        if (context == null) {
            return;
        }
        // Looked up by name at run time; if the style is not present, getIdentifier gives 0 and
        // the wrapper is built with that id.
        int themeID = context.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        final ContextThemeWrapper themeContext = new ContextThemeWrapper(context, themeID);
        Handler hander = HwUtils.getMainThreadHandler();
        hander.post(new Runnable() {
            @Override
            public void run() {
                int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast.makeText(themeContext, message, duration).show();
            }
        });
    }

    /**
     * Created at class load on the main looper, so every post through it runs on the UI thread
     * whichever thread loaded the class.
     */
    private static Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainThreadHandler() {
        return sMainThreadHandler;
    }

    /**
     * Maps an exact version string to a number and throws IllegalArgumentException for anything
     * else, including null and forms such as "14". "16.0" is accepted only when
     * HwUtility.isEnableSyncDraft() returns true.
     */
    public static Double getProtocolVersionDouble(String protocolVersion) {
        if ("2.5".equals(protocolVersion)) {
            return 2.5;
        }
        if ("12.0".equals(protocolVersion)) {
            return 12.0;
        }
        if ("12.1".equals(protocolVersion)) {
            return 12.1;
        }
        if ("14.0".equals(protocolVersion)) {
            return 14.0;
        }
        if ("14.1".equals(protocolVersion)) {
            return 14.1;
        }
        if (HwUtility.isEnableSyncDraft()
                && "16.0".equals(protocolVersion)) {
            return 16.0;
        }
        throw new IllegalArgumentException("illegal protocol version");
    }

    /**
     * Asks the mail provider through ContentResolver.call whether the account syncs automatically.
     * Any failure, a null bundle or a null accountUri yields false.
     */
    public static boolean getAccountSyncAutomatically(Context context, String address, Uri accountUri) {
        boolean accountSync = false;
        try {
            Uri emailUri = Uri.parse("content://com.android.email.provider");
            Bundle inputBundle = new Bundle(2);
            inputBundle.putString("AccountEmailAddressProtocol", address);
            // A null accountUri throws here; the outer catch turns that into false.
            inputBundle.putString("AccountUri", accountUri.toString());
            LogUtils.i("HwUtils", "getAccountSyncAutomatically->:" + HwUtils.convertAddress(address)
                + "; accountUri:" + accountUri.toString());
            Bundle rtnBundle = context.getContentResolver().call(emailUri,
                    "getAccountSyncAutomatically", null, inputBundle);
            if (rtnBundle != null) {
                accountSync = rtnBundle.getBoolean("AccountSync", false);
                LogUtils.i("HwUtils", "getAccountSyncAutomatically->accountSync:" + accountSync);
            }
        } catch (Exception ex) {
            LogUtils.w("HwUtils", "getAccountSyncAutomatically->ex:", ex);
        }
        return accountSync;
    }

    /**
     * Unlike its neighbours, only IllegalArgumentException is caught, so other provider failures
     * reach the caller.
     */
    public static void lastviewedAccountSync(Context context) {
        try {
            Uri emailUri = Uri.parse("content://com.android.email.provider");
            Bundle inputBundle = new Bundle();
            LogUtils.i("HwUtils", "lastviewedAccountSync->:");
            context.getContentResolver().call(emailUri, "lastviewedAccountSyncBroadcast", null, inputBundle);
        } catch (IllegalArgumentException ex) {
            LogUtils.w("HwUtils", "lastviewedAccountSync->ex:", ex);
        }
    }

    /**
     * Starts a new thread on every call, so the caller never waits on the provider; failures are
     * logged on that thread and the caller cannot see them.
     */
    public static void triggerAccountSyncIfNeeded(final Context context, final long accountId,
            final int[] mailboxTypes) {
        Thread triggerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri emailUri = Uri.parse("content://com.android.email.provider");
                    Bundle inputBundle = new Bundle();
                    inputBundle.putLong("need_refreash_account", accountId);
                    // With a null array the key is left out, which the provider may read as "no
                    // mailbox type filter".
                    if (mailboxTypes != null) {
                        inputBundle.putIntArray("trigger_sync_mailbox_type", mailboxTypes);
                    }
                    LogUtils.i("HwUtils", "triggerAllAccountsDelayedSyncIfNeeded->:");
                    context.getContentResolver().call(emailUri, "triggerAllAccountsDelayedSync", null,
                            inputBundle);
                } catch (Exception ex) {
                    LogUtils.w("HwUtils", "lastviewedAccountSync->ex:", ex);
                }
            }
        });
        triggerThread.start();
    }

    public static void triggerPeriodSyncForAllAccounts(Context context) {
        // -1 is passed as the account id for the all-accounts case.
        triggerPeriodSync(context, -1L);
    }

    public static void triggerPeriodSync(Context context, long accountId) {
        LogUtils.i("HwUtils", "triggerPeriodSync->");
        try {
            Uri emailUri = Uri.parse("content://com.android.email.provider");
            Bundle inputBundle = new Bundle();
            inputBundle.putLong("account_id", accountId);
            context.getContentResolver().call(emailUri, "TriggerPeriodSync", null, inputBundle);
        } catch (Exception ex) {
            LogUtils.w("HwUtils", "triggerPeriodSync->ex:", ex);
        }
    }

    /**
     * Runs notifyNetworkChanged on a fresh thread per call, so the provider round trip stays off
     * the calling thread.
     */
    public static void notifyNetworkChangedAsync(final Context context) {
        Thread triggerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                notifyNetworkChanged(context);
            }
        });
        triggerThread.start();
    }

    public static void notifyNetworkChanged(Context context) {
        LogUtils.d("HwUtils", "notifyNetworkChanged->");
        try {
            Uri emailUri = Uri.parse("content://com.android.email.provider");
            Bundle inputBundle = new Bundle();
            context.getContentResolver().call(emailUri, "NotifyNetworkChanged", null, inputBundle);
        } catch (Exception ex) {
            LogUtils.w("HwUtils", "notifyNetworkChanged->ex:", ex);
        }
    }

    /**
     * Nothing is caught here, and accountUri must be non-null; provider errors reach the caller.
     */
    public static void checkAccountSecurity(Context context, Uri accountUri) {
        if (context != null) {
            Uri emailUri = Uri.parse("content://com.android.email.provider");
            Bundle inputBundle = new Bundle(1);
            inputBundle.putString("AccountUri", accountUri.toString());
            LogUtils.d("HwUtils", "checkAccountSecurity->accountUri:" + accountUri.toString());
            context.getContentResolver().call(emailUri, "checkAccountSecurity", null, inputBundle);
        }
    }

    /**
     * Removes each periodic sync one at a time using its own extras, since removal is keyed by the
     * extras bundle.
     */
    public static void removePeriodicSyncs(android.accounts.Account amAccount, String authority) {
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(amAccount, authority);
        for (PeriodicSync sync : syncs) {
            ContentResolver.removePeriodicSync(amAccount, authority, sync.extras);
        }
    }

    public static boolean isValidAuthority(String authority) {
        // && binds tighter than ||, so the tasks authority is valid only when the task feature is
        // enabled while the other three are always valid.
        return "com.android.email.provider".equals(authority) || ContactsContract.AUTHORITY.equals(
            authority) || "com.android.calendar".equals(authority)
                || HwUtility.isEnableTask() && "com.android.providers.calendar.tasks".equals(authority);
    }

    public static String getFormatDateTime(long time) {
        // A new formatter per call keeps each call free of shared SimpleDateFormat state; the
        // output uses the default time zone.
        Date curDate = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return formatter.format(curDate);
    }

    /**
     * Empty input or a version that getProtocolVersionDouble rejects gives false. Example: "12.1"
     * gives true and "2.5" gives false.
     */
    public static boolean isEx2007OrAbove(String protocolVersionStr) {
        boolean isEx2007OrAbove = false;
        if (TextUtils.isEmpty(protocolVersionStr)) {
            LogUtils.w("HwUtils", "isEx2007OrAbove->protocolVersionStr is empty.");
            return isEx2007OrAbove;
        }
        try {
            Double protocolVersion = getProtocolVersionDouble(protocolVersionStr);
            if (protocolVersion >= 12.0) {
                isEx2007OrAbove = true;
            }
        } catch (Exception ex) {
            LogUtils.w("HwUtils", "isEx2007OrAbove->ex:" + ex.getMessage(), ex);
        }
        return isEx2007OrAbove;
    }

    /**
     * Same check at 16.0; it only becomes true where getProtocolVersionDouble accepts "16.0".
     */
    public static boolean isEx2016OrAbove(String protocolVersionStr) {
        boolean isEx2016OrAbove = false;
        if (TextUtils.isEmpty(protocolVersionStr)) {
            LogUtils.w("HwUtils", "isEx2016OrAbove->protocolVersionStr is empty.");
            return isEx2016OrAbove;
        }
        try {
            Double protocolVersion = getProtocolVersionDouble(protocolVersionStr);
            if (protocolVersion >= 16.0) {
                isEx2016OrAbove = true;
            }
        } catch (IllegalArgumentException ex) {
            LogUtils.w("HwUtils", "isEx2016OrAbove->ex:" + ex.getMessage(), ex);
        }
        return isEx2016OrAbove;
    }

    public static File createUniqueFile(File directory, String filename) throws IOException {
        return createUniqueFileInternal(NewFileCreator.DEFAULT, directory, filename);
    }

    /**
     * Returns the first path that can be created. Example: if "report.pdf" exists it tries
     * "report-2.pdf", "report-3.pdf" and so on; null is returned only after every suffix up to
     * Integer.MAX_VALUE - 1 has failed.
     */
    static File createUniqueFileInternal(NewFileCreator nfc, File directory, String filename)
            throws IOException {
        File file = new File(directory, filename);
        // Rejects names such as "../x" that resolve outside the directory before anything is
        // created.
        checkFileInDirectory(directory, file);
        if (nfc.createNewFile(file)) {
            return file;
        }
        String name = filename;
        String extension = "";
        // The split is at the last dot, so "a.tar.gz" becomes "a.tar" and ".gz", and a name with
        // no dot gets the suffix at its end.
        int index = filename.lastIndexOf('.');
        if (index != -1) {
            name = filename.substring(0, index);
            extension = filename.substring(index);
        }

        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            String fileNameIncrement = String.format("-%d", Integer.valueOf(i));
            String fullFileName = (name + fileNameIncrement + extension);
            file = new File(directory, fullFileName);
            if (nfc.createNewFile(file)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Lets createUniqueFileInternal take any creation strategy; DEFAULT delegates to
     * File.createNewFile, which returns false when the file already exists.
     */
    interface NewFileCreator {
        NewFileCreator DEFAULT = new NewFileCreator() {
            @Override
            public boolean createNewFile(File file) throws IOException {
                return file.createNewFile();
            }
        };

        boolean createNewFile(File file) throws IOException;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * True only for a non-Wi-Fi type while some network is connected; with no usable network it is
     * false.
     */
    public static boolean connectivityWithoutWIFI(Context context, int networkType) {
        return networkType != ConnectivityManager.TYPE_WIFI && isNetworkInfoAccessable(context);
    }

    public static boolean attachmentTooLargeWithoutWIFI(Context context, int attSize, int maxDwldSize,
            int networkType) {
        // Example: attSize 5000 against maxDwldSize 2000 on a mobile type with a connected network
        // gives true; the same size on Wi-Fi gives false.
        return attSize > maxDwldSize && connectivityWithoutWIFI(context, networkType);
    }
    /**
     * @param context context to get connectivity manager
     * @return if the active network is connected, return true, else return false
     */
    public static boolean isNetworkInfoAccessable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Requires both isConnected and a detailed state of exactly CONNECTED before
                // reporting the network usable.
                if (info != null && info.isConnected()) {
                    NetworkInfo.DetailedState state = info.getDetailedState();
                    if (state == NetworkInfo.DetailedState.CONNECTED) {
                        LogUtils.i("HwUtils",
                                "isNetworkInfoAccessable->state is connected , NetworkType = " + info.getType() + " TypeName:"
                                + info.getTypeName());

                        return true;
                    }
                }
            } catch (RuntimeException ex) {
                // A RuntimeException from the connectivity service gives false right away,
                // skipping the "network is bad" log below.
                LogUtils.e("HwUtils", "isNetworkInfoAccessable->Exception ex: ", ex);

                return false;
            }
        }
        LogUtils.i("HwUtils", "isNetworkInfoAccessable->Network is Bad");
        return false;
    }
    /**
     * Lookup is case-sensitive against lowercase keys; an unknown extension gives null.
     */
    public static String getMimeTypeFromAdditionalMap(String extension) {
        return sAddtionalMimeTypeMap.get(extension);
    }

    /**
     * Format the given time, in Chinese custom style if available, otherwise with
     * {@link DateUtils#formatDateTime(Context, long, int)}.
     *
     * @param context the application context
     * @param time the time to format
     * @param flag the format flags
     * @return formatted time.
     */
    public static String formatDateTime(Context context, long time, int flag) {
        // The optional formatter is tried first; only a null from it, when the class is missing or
        // the call fails, falls back to DateUtils.
        String dateTime = formatChinaDateTime(context, time, flag);
        if (dateTime != null) {
            return dateTime;
        }
        return DateUtils.formatDateTime(context, time, flag);
    }

    public static String formatChinaDateTime(Context context, long time, int flag) {
        Object result = null;
        // Both reflective handles were resolved once at class load, so a missing class costs
        // nothing per call.
        if (sMethodFormatChinaDateTime != null && sClassDateUtilsEx != null) {
            result = invoke(sMethodFormatChinaDateTime, sClassDateUtilsEx, context, time, flag);// format
                                                                                                             // time
        }
        // Any non-String result, including null from a failed invoke, turns into null so
        // formatDateTime falls back.
        return result instanceof String ? (String) result : null;
    }

    /**
     * Looks up a public method, inherited ones included; a null class or a failed lookup gives
     * null after a log line.
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?> ... params) {
        Method method = null;
        if (clazz == null) {
            LogUtils.w("HwUtils", "getMethod->clazz is null, method name is " + name);
            return null;
        }
        try {
            method = clazz.getMethod(name, params);
        } catch (Exception e) {
            LogUtils.w("HwUtils", "getMethod->method name is " + name, e);
        }

        return method;
    }

    /**
     * Any exception from the reflective call, including one thrown by the target method, is logged
     * and turned into null.
     */
    public static Object invoke(Method method, Object receiver, Object ... args) {
        try {
            return method.invoke(receiver, args);
        } catch (Exception e) {
            LogUtils.w("HwUtils", "invoke->", e);
        }

        return null;
    }

    /**
     * Spaces are stripped first, so " 2" parses as 2; anything that is still not a base-10 integer
     * gives 0.
     */
    private static int parseTime(String time) {
        try {
            return Integer.parseInt(time.replaceAll(" ", ""), 10);
        } catch (NumberFormatException ex) {
            LogUtils.e("HwUtils", "parseTime->e:", ex);
        }

        return 0;
    }

    /**
     * Example: ("42", -1) gives 42; ("abc", -1) and (null, -1) give -1, as Long.parseLong throws
     * NumberFormatException for both.
     */
    public static long parseLong(String idStr, long defaultId) {
        long id = defaultId;
        try {
            id = Long.parseLong(idStr);
        } catch (NumberFormatException e) {
            LogUtils.w("HwUtils", "parseLong->idStr = " + idStr, e);
        }
        return id;
    }

    /**
     * Only a device whose default language is Chinese gets the relabelled time; other locales get
     * the input back unchanged.
     */
    public static String converAnyTimeToBeDetailer(Context context, String originTimeStr, int drawnResId,
            int nightResId) {
        String detailerTime = originTimeStr;
        if (!isDeviceUsingChineseLanguage()) {
            return detailerTime;
        }
        detailerTime = getDetailerTime(context, detailerTime, drawnResId, nightResId);
        return detailerTime;
    }

    /**
     * Checks the JVM default locale, not the resource configuration that isSysLanguageZh_CN reads.
     */
    public static boolean isDeviceUsingChineseLanguage() {
        boolean chinaFlag = false;
        Locale curLocale = Locale.getDefault();
        String curCountryLang = curLocale.getLanguage();
        if ("zh".equalsIgnoreCase(curCountryLang)) {
            // system language is chinese
            chinaFlag = true;
        }
        return chinaFlag;
    }

    /**
     * Uses the two-package list, so callers allowed by the wider list are refused here.
     */
    public static void checkAidlPermissionForWipeData(PackageManager packageManager, String method) {
        LogUtils.i("HwUtils", "checkAidlPermissionForWipeData()-->method = " + method);
        checkAidlPermission(packageManager, method, WIPE_DATA_PACKAGENAMES_TO_CHECK);
    }

    public static void checkAidlPermission(PackageManager packageManager, String method) {
        checkAidlPermission(packageManager, method, PACKAGENAMES_TO_CHECK);
    }

    /**
     * Throws SecurityException unless the binder caller's uid equals the uid of one installed
     * package in apklist. Binder.getCallingUid reports the remote caller only inside an incoming
     * binder call; elsewhere it returns this process's own uid.
     */
    private static void checkAidlPermission(PackageManager packageManager, String method, String[] apklist) {
        LogUtils.d("HwUtils", "checkAidlPermission()-->method = " + method);
        boolean secureCalling = false;
        for (String packageName : apklist) {
            try {

                // A package that is not installed throws NameNotFoundException, which is only
                // logged so the loop moves to the next package.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 1);
                if (appInfo != null) {
                    if (Binder.getCallingUid() == appInfo.uid) {
                        secureCalling = true;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException error) {
                LogUtils.e("HwUtils", "NameNotFoundException-->name not found.");
            }
        }

        // Reached with the flag still false when no package matched, including when none of them
        // is installed.
        if (!secureCalling) {
            int callingID = Binder.getCallingUid();
            throw new SecurityException(method + ", permission denied from:" + packageManager.getNameForUid(
                    callingID) + " with uid:" + callingID);
        }

    }

    /**
     * Swaps the AM or PM marker for a finer label by hour. Example: "AM 2:30" loses "AM" to give "
     * 2:30", parses hour 2 and minute 30, and hour 0 to 3 or exactly 12 gets drawnResId. "PM 7:05"
     * gets nightResId for any hour from 6 to 11.
     */
    public static String getDetailerTime(Context context, String originTimeStr, int drawnResId, int nightResId) {
        String detailerTime = originTimeStr;
        // The markers come from the current locale, so detection follows whatever AM and PM text
        // that locale uses.
        String amStr = DateUtils.getAMPMString(0);// get AM
        String pmStr = DateUtils.getAMPMString(1);// get PM
        try {
            if (originTimeStr.contains(amStr)) {
                String hourAndMinute = originTimeStr.replace(amStr, "");
                String[] hourAndMinuteArray = hourAndMinute.split(":");
                int hour = parseTime(hourAndMinuteArray[0]);
                int min = parseTime(hourAndMinuteArray[1]);
                // Hours 4 to 11 keep the AM marker, and minutes above 59 only get relabelled at
                // hour 12; parse failures turn into 0 and so count as an early hour.
                if (hour > 3 || min > 59) {
                    if (hour == 12) {
                        detailerTime = detailerTime.replace(amStr, context.getString(drawnResId));
                    }
                } else {
                    detailerTime = detailerTime.replace(amStr, context.getString(drawnResId));
                }
            } else if (originTimeStr.contains(pmStr)) {
                String hourAndMinute = originTimeStr.replace(pmStr, "");
                String[] hourAndMinuteArray = hourAndMinute.split(":");
                int hour = parseTime(hourAndMinuteArray[0]);
                int min = parseTime(hourAndMinuteArray[1]);
                // Hours before 6 and hour 12 keep the PM marker; a negative minute can only come
                // from text such as "-5".
                if (hour < 6 || min < 0 || hour == 12) {
                    ;
                } else {
                    detailerTime = detailerTime.replace(pmStr, context.getString(nightResId));
                }
            }
        } catch (Exception ex) {
            LogUtils.e("HwUtils", "getDetailerTime->Exception ex: ", ex);
        }
        return detailerTime;
    }

    /**
     * construct IN sql with ids
     *
     * @param ids
     */
    public static String constructInSql(List<Long> ids) {
        // Example: [1, 2, 3] gives " in ( 1,2,3 ) "; null or an empty list gives " in (  ) ",
        // which callers must avoid passing to SQL.
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            int ids_size = ids.size();
            for (int i = 0; i < ids_size; i++) {
                if (i == ids_size - 1) {
                    sb.append(ids.get(i));
                } else {
                    sb.append(ids.get(i));
                    sb.append(",");
                }
            }
        }

        String where = " in ( " + sb.toString() + " ) ";
        return where;
    }

    /**
     * break ids list into some segment lists
     *
     * @param ids
     * @param pageSize
     */
    public static List<List<Long>> getSegmentsList(List<Long> ids, int pageSize) {
        // Splits ids into consecutive pages of pageSize. Example: 7 ids with pageSize 3 give three
        // pages, [0,3), [3,6) and [6,7). pageSize must be positive, as zero divides by zero.
        List<List<Long>> subIdsList = new ArrayList<List<Long>>();
        if (ids == null || ids.size() == 0) {
            return subIdsList;
        }
        int orphanIdSize = ids.size();
        // Integer division plus one page for any remainder rounds the page count up.
        int pageNum = orphanIdSize / pageSize;
        int remain = orphanIdSize % pageSize;
        if (remain > 0) {
            pageNum++;
        }

        for (int i = 0; i < pageNum; i++) {
            int startPos = i * pageSize;
            int endPos = i * pageSize + pageSize;
            if (i == pageNum - 1) {// if last page, end position is
                                   // orphanIds size.
                endPos = orphanIdSize;
            }
            // subList returns views backed by ids, so changing the source list structurally later
            // breaks the returned pages.
            List<Long> subOrphanIds = ids.subList(startPos, endPos);
            subIdsList.add(subOrphanIds);
        }

        return subIdsList;
    }

    /**
     * Reset the exception counters in the sync result.
     *
     * @param syncResult
     */
    public static void clearStatsExceptionsInSyncResult(SyncResult syncResult) {
        // SyncResult counts as a soft error while numIoExceptions is above zero and as a hard
        // error while the auth or parse counts are above zero; zeroing them makes the sync
        // framework see no error. Each reset is logged with the old value first.
        if (syncResult == null || syncResult.stats == null) {
            return;
        }
        if (syncResult.stats.numIoExceptions > 0) {
            LogUtils.w("HwUtils", "clearStatsExceptionsInSyncResult->syncResult.stats.numIoExceptions:"
                    + syncResult.stats.numIoExceptions + "; reset it.");
            syncResult.stats.numIoExceptions = 0;
        }

        if (syncResult.stats.numAuthExceptions > 0) {
            LogUtils.w("HwUtils", "clearStatsExceptionsInSyncResult->syncResult.stats.numAuthExceptions:"
                    + syncResult.stats.numAuthExceptions + "; reset it.");
            syncResult.stats.numAuthExceptions = 0;
        }

        if (syncResult.stats.numParseExceptions > 0) {
            LogUtils.w("HwUtils", "clearStatsExceptionsInSyncResult->syncResult.stats.numParseExceptions:"
                    + syncResult.stats.numParseExceptions + "; reset it.");
            syncResult.stats.numParseExceptions = 0;
        }
    }

    /**
     * The intent goes through LocalBroadcastManager, so only receivers registered in this process
     * get it.
     */
    public static void sendAttachmentLoadFaildBroadcast(Context context, int faildCode) {
        if (context == null) {
            LogUtils.w("HwUtils", "sendAttachmentLoadFaildBroadcast->context is null!!!");
            return;
        }
        Intent i = new Intent("com.android.email.ATTACHMENT_DOWNLOAD_FAILED_INTENT");
        Bundle bu = new Bundle();
        bu.putInt("faildCode", faildCode);
        i.putExtras(bu);
        LocalBroadcastManager attachFailedManager = LocalBroadcastManager.getInstance(context);
        if (attachFailedManager == null) {
            LogUtils.e("HwUtils", "sendAttachmentLoadFaildBroadcast");
            return;
        }
        attachFailedManager.sendBroadcast(i);
    }

    /**
     * Reads the locale of sAppContext's resource configuration, so it follows the app
     * configuration and is false until setAppContext has run.
     */
    private static boolean isSysLanguageZh_CN() {
        boolean isZhCN = false;
        if (HwUtils.sAppContext == null) {
            return false;
        }
        Configuration conf = HwUtils.sAppContext.getResources().getConfiguration();
        String country = conf.locale.getCountry();
        String language = conf.locale.getLanguage();

        if ("CN".equalsIgnoreCase(country) && "zh".equalsIgnoreCase(language)) {
            isZhCN = true;
        }
        return isZhCN;
    }

    /**
     * Same check as isSysLanguageZh_CN for Urdu in India; false without an app context.
     */
    public static boolean isSysLanguageUR_IN() {
        boolean isUR_IN = false;
        if (HwUtils.sAppContext == null) {
            return false;
        }
        Configuration conf = HwUtils.sAppContext.getResources().getConfiguration();
        String country = conf.locale.getCountry();
        String language = conf.locale.getLanguage();

        if ("IN".equalsIgnoreCase(country) && "ur".equalsIgnoreCase(language)) {
            isUR_IN = true;
        }
        return isUR_IN;
    }

    /**
     * True when the GB2312 property is "true", or when the product region and language properties
     * are CN and zh. A non-String from the property helper is caught as ClassCastException and
     * gives false.
     */
    private static boolean isSysPropsZh_CN() {
        try {
            String isChinaCust = (String) HwUtility.operateSystemPropertiesString(
                    "ro.config.hw_email_use_gb2312", "", "get");
            String isChinaRegion = (String) HwUtility.operateSystemPropertiesString(
                    "ro.product.locale.region", "", "get");// product region
            String isChinaLanguage = (String) HwUtility.operateSystemPropertiesString(
                    "ro.product.locale.language", "", "get");// product language

            boolean isAppropriateForGB2312 = "true".equalsIgnoreCase(isChinaCust);
            boolean isChina = "CN".equalsIgnoreCase(isChinaRegion) && "zh".equalsIgnoreCase(
                    isChinaLanguage);
            if (isAppropriateForGB2312 || isChina) {
                return true;
            }
            return false;
        } catch (ClassCastException ex) {
            LogUtils.e("HwUtils", "isSysPropsZh_CN->RuntimeException ex: ", ex);
        }
        return false;
    }

    public static boolean isChinaRegion() {
        // The system properties are tried first and the app configuration locale second, so either
        // source alone makes the result true.
        return isSysPropsZh_CN() || isSysLanguageZh_CN();
    }

    /**
     * Crops src to a circle of the given size, with an optional ring. Example: 100 by 80 gives
     * radius 40 centred at (50, 40), so the sides of the wider image are cut off.
     */
    public static Bitmap getCircleBitmap(Bitmap src, int dimensWidth, int dimensHeight, int borderThicknessWidth,
            int borderColor) {
        Bitmap bitmapBkg = Bitmap.createBitmap(dimensWidth, dimensHeight, Bitmap.Config.ARGB_8888);
        Bitmap scaledSrcBitmap = Bitmap.createScaledBitmap(src, dimensWidth, dimensHeight, true);

        float central_x = dimensWidth / 2.0F;
        float central_y = dimensHeight / 2.0F;
        float radius;
        // The smaller side sets the radius, so the circle always fits inside the bitmap.
        radius = (dimensWidth <= dimensHeight ? (float) dimensWidth : dimensHeight) / 2.0F;

        Canvas canvas = new Canvas(bitmapBkg);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The opaque circle goes onto the empty bitmap first; SRC_IN then keeps source pixels only
        // where this circle was drawn.
        canvas.drawCircle(central_x, central_y, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Rect rect = new Rect(0, 0, dimensWidth, dimensHeight);// define pic
                                                              // edge
        canvas.drawBitmap(scaledSrcBitmap, rect, rect, paint);

        // The ring also uses SRC_IN, so it only colours pixels inside the circle; a thickness of
        // zero or less skips the ring.
        if (borderThicknessWidth > 0) {
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderThicknessWidth);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Pulling the radius in by half the stroke width keeps the whole stroke inside the
            // circle's edge instead of half outside it.
            canvas.drawCircle(central_x, central_y, radius - borderThicknessWidth / 2.0F, paint);
        }
        return bitmapBkg;
    }

    /**
     * Returns 0 only when the difference is below 1e-11. For values of ordinary size that means an
     * exact match: 1.0f against 1.0000001f differs by about 1.2e-7, so the result is -1.
     */
    public static int compareFloat(float aNum, float bNum) {
        final float epsilon = 0.00000000001f;
        float fx = aNum - bNum;
        if (Math.abs(fx) < epsilon) {
            return 0;
        } else if (fx > 0) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Font handles filled by initialStaticTypeFace on the worker thread of initStaticVarsAsync;
     * each stays null if its font could not be created.
     */
    private static Typeface sDroidSansChineseLimFont = null;
    private static Typeface sDroidSansChineseMediumFont = null;
    private static Typeface sRobotoLightFont = null;
    private static Typeface sRobotoRegularFont = null;
    private static Typeface sRobotoMediumFont = null;
    private static Typeface sHwChineseMediumFont = null;
    private static Typeface sHwChineseRegularFont = null;

    /**
     * Every font is created in its own try block, so one failing font leaves its field null
     * without stopping the rest.
     */
    private static void initialStaticTypeFace() {
        try {
            sDroidSansChineseLimFont = Typeface.create("chnfzxh", Typeface.NORMAL);

        } catch (RuntimeException re) {
            LogUtils.e("HwUtils", "initialStaticTypeFace->create DroidSansChineseLimFont->ex: ",
                    re);
        }
        try {
            sDroidSansChineseMediumFont = Typeface.create("chnfzxh-medium", Typeface.NORMAL);

        } catch (RuntimeException re) {
            LogUtils.e("HwUtils", "initialStaticTypeFace->create sDroidSansChineseMediumFont->ex: ",
                    re);
        }
        try {
            sRobotoLightFont = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
        } catch (RuntimeException re) {
            LogUtils.e("HwUtils", "initialStaticTypeFace->create RobotoLightFont->ex: ", re);
        }

        try {
            sRobotoRegularFont = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
        } catch (RuntimeException re) {
            LogUtils.e("HwUtils", "initialStaticTypeFace->create RobotoRegularFont->ex: ", re);
        }

        try {
            sRobotoMediumFont = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
        } catch (RuntimeException re) {
            LogUtils.e("HwUtils", "initialStaticTypeFace->create RobotoMediumFont->ex: ", re);
        }

        try {
            sHwChineseMediumFont = Typeface.create("HwChinese-medium", Typeface.NORMAL);

        } catch (RuntimeException re) {
            LogUtils.e("HwUtils", "initialStaticTypeFace->create sHwChineseMediumFont->ex: ",
                    re);
        }
        try {
            sHwChineseRegularFont = Typeface.create("HwChinese-regular", Typeface.NORMAL);

        } catch (RuntimeException re) {
            LogUtils.e("HwUtils", "initialStaticTypeFace->create sHwChineseRegularFont->ex: ",
                    re);
        }
    }

    public static Typeface getHwChineseMediumTypeface() {
        return sHwChineseMediumFont;
    }

    public static Typeface getHwChineseRegularTypeface() {
        return sHwChineseRegularFont;
    }

    /**
     * Warms up fonts, the font-type choice and the bidi formatter on a new thread so the caller is
     * not blocked, then logs the time taken.
     */
    public static void initStaticVarsAsync() {
        LogUtils.d("HwUtils", "initStaticVarsAsync");
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // Reading this array makes UIProvider load and initialize on this worker thread,
                // as an array field is never a compile-time constant; the value is only logged by
                // length.
                String[] accountsProj = UIProvider.ACCOUNTS_PROJECTION;
                // Must come before checkFontDir, since setUseFontType only picks a font type whose
                // fonts are already non-null.
                initialStaticTypeFace();
                checkFontDir();
                BidiFormatter bidiFormatter = getBidiFormatter();
                long consuming = System.currentTimeMillis() - start;
                LogUtils.d(
                        "HwUtils", "initStaticVarsAsync->run:consuming:" + consuming +
                        "ms; bidiFormatter:" + bidiFormatter + ";accountsProjSize:" + accountsProj.length);
            }
        }).start();
    }

    private static BidiFormatter sBidiFormatter = null;

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public synchronized static BidiFormatter getBidiFormatter() {
        if (sBidiFormatter == null) {
            sBidiFormatter = BidiFormatter.getInstance();
        }
        return sBidiFormatter;
    }

    // 0: fonts not updated, 1: english and chinese fonts, 3: english fonts only
    private static int sCurrentFontType;

    /**
     * The requested type is kept only if every font it needs was loaded; otherwise the type falls
     * back to 0.
     */
    private static void setUseFontType(int typeFlag) {
        if (1 == typeFlag) {
            if (sDroidSansChineseLimFont != null && sDroidSansChineseMediumFont != null) {
                sCurrentFontType = 1;
            } else {
                sCurrentFontType = 0;
            }

        } else if (3 == typeFlag) {
            if (sRobotoRegularFont != null && sRobotoLightFont != null && sRobotoMediumFont != null) {
                sCurrentFontType = 3;
            } else {
                sCurrentFontType = 0;
            }
        } else {
            sCurrentFontType = 0;
        }
    }

    public static void checkFontDir() {
        try {
            String fontDir = Environment.getDataDirectory().getPath() + "/skin/fonts";
            File file = new File(fontDir);
            // Any entry in the skin fonts directory wins over the locale checks, giving type 0.
            if (file.exists() && file.isDirectory() && file.listFiles() != null && file.listFiles().length > 0) {
                // has fonts in the dir, do not change the font
                setUseFontType(0);
            } else if (!isDeviceUsingChineseLanguage() && !isDeviceUsingEnglishLanguage()) {
                // only localize the english
                setUseFontType(3);
            } else {
                // localize the english,chinese
                setUseFontType(1);
            }
        } catch (Exception ex) {
            // Any failure, for example a SecurityException while listing, also falls back to type
            // 0.
            setUseFontType(0);
            LogUtils.e("HwUtils", "checkFontDir->ex:", ex);
        }

    }

    /**
     * Does nothing for a null context or view or when the input method service is unavailable;
     * flags 0 asks for no special show mode.
     */
    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Uses the view's window token, so the view must be attached to a window for the call to reach
     * the input method.
     */
    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Clears FLAG_ALT_FOCUSABLE_IM on the dialog window, restoring the default link between window
     * focusability and the input method; it does not hide a keyboard by itself.
     */
    public static void hideSoftInputOnDialog(DialogFragment dialog) {
        if (dialog == null || dialog.getDialog() == null) {
            return;
        }
        Window w = dialog.getDialog().getWindow();
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            w.setAttributes(lp);
        }
    }

    /**
     * Compares only the language code of the default locale, so every English region counts.
     */
    public static boolean isDeviceUsingEnglishLanguage() {
        boolean englishFlag = false;
        Locale curLocale = Locale.getDefault();
        if (Locale.ENGLISH.getLanguage().equalsIgnoreCase(curLocale.getLanguage())) {
            englishFlag = true;
        }
        return englishFlag;
    }

    private static long sStartTime = 0;

    public static synchronized void setStartTime(long startTime) {
        sStartTime = startTime;
    }

    /**
     * Length in milliseconds of the startup window that isStartUpTime checks.
     */
    private static long START_UP_TIME_LIMIT = 1200;

    /**
     * True only within 1200 ms after setStartTime, that is for 0 < now - start < 1200; with the
     * start still 0 the gap is huge and the result is false.
     */
    public static boolean isStartUpTime() {
        long time = System.currentTimeMillis() - sStartTime;
        boolean isStartup = time > 0 && time < START_UP_TIME_LIMIT;
        if (isStartup) {
            LogUtils.d("HwUtils", "isStartUpTime->true;");
        }
        return isStartup;
    }

    private static boolean sIsTrimMemoryComplete = false;
    private static boolean sIsApplicationCreate = false;

    /**
     * True once either the application-created flag or the trim-memory-complete flag has been set.
     */
    public static boolean isStartup() {
        LogUtils.i("HwUtils", "isStartup->sIsApplicationCreate:" + sIsApplicationCreate
                + ";sIsTrimMemoryComplete:" + sIsTrimMemoryComplete);
        return (sIsApplicationCreate || sIsTrimMemoryComplete);
    }

    public static void setIsTrimMemoryComplete(boolean isTrimMemoryComplete) {
        LogUtils.d("HwUtils", "setIsTrimMemoryComplete->old value:" + sIsTrimMemoryComplete
                + "; new value:" + isTrimMemoryComplete);
        sIsTrimMemoryComplete = isTrimMemoryComplete;
    }

    /**
     * Only level 80 sets the flag; all other levels just log, so the flag is never cleared here.
     */
    public static void setIsTrimMemoryCompleteIfNeeded(int level) {
        LogUtils.d("HwUtils", "setTrimMemoryComplete->level:" + level);
        // 80 is TRIM_MEMORY_COMPLETE
        if (level != 80) {
            LogUtils.d("HwUtils", "setTrimMemoryComplete->level is not TRIM_MEMORY_COMPLETE, do nothing.");
            return;
        }
        LogUtils.d("HwUtils",
                "setTrimMemoryComplete->level is TRIM_MEMORY_COMPLETE, set isTrimMemoryComplete to true;");
        setIsTrimMemoryComplete(true);
    }

    public static void setIsApplicationCreate(boolean isApplicationCreate) {
        LogUtils.d("HwUtils",
                "setIsApplicationCreate->old value:" + sIsApplicationCreate + "; new value:"
                + isApplicationCreate);
        sIsApplicationCreate = isApplicationCreate;
    }

    /**
     * Elapsed time is measured from the value given to setStartTime.
     */
    public static void printStartupConsumingLogIfNeeded(String logTag, String msg, long endtime) {
        if (sIsPrintStartupConsumingLog) {
            long consuming = endtime - sStartTime;
            LogUtils.d(logTag, msg + ", consuming " + consuming + "ms->-startupperformance-");
        }
    }

    /**
     * On by default; setIsPrintStartupConsumingLog turns the startup timing logs off.
     */
    private static boolean sIsPrintStartupConsumingLog = true;

    public static synchronized void setIsPrintStartupConsumingLog(boolean isPrintStartupConsumingLog) {
        HwUtils.sIsPrintStartupConsumingLog = isPrintStartupConsumingLog;
    }

    /**
     * Gives the contact lookup Uri for an address, or null for an empty address, no match, or a
     * SecurityException when contacts access is denied.
     */
    public static Uri queryContactAddress(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        long t1 = System.currentTimeMillis();
        // The address is encoded so characters such as "/" stay inside one path segment.
        Uri emailUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                Uri.encode(address));
        try {
            Uri mailLookupUri = ContactsContract.Data.getContactLookupUri(context.getContentResolver(), emailUri);
            LogUtils.i("HwUtils", "queryContactAddress consuming " + (System.currentTimeMillis() - t1));
            return mailLookupUri;
        } catch(SecurityException e) {
            LogUtils.w("HwUtils", "queryContactAddress fail e: " + e.toString());
            return null;
        }
    }

    /**
     * Sends a window-state-changed accessibility event carrying msg, so an enabled screen reader
     * announces it. Nothing is sent while accessibility is off.
     */
    public static void sendTalkBackEvent(Context appContext, String msg) {
        if (appContext == null || TextUtils.isEmpty(msg)) {
            LogUtils.w("HwUtils", "sendTalkBackEvent->context or msg is null");
            return;
        }
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) appContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!accessibilityManager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName(appContext.getClass().getName());
        event.setPackageName(appContext.getPackageName());
        List<CharSequence> texts = event.getText();
        texts.add(msg);
        // The added count is set to the full text length because the whole message is new text.
        event.setAddedCount(msg.length());
        accessibilityManager.sendAccessibilityEvent(event);
    }

    /**
     * The result is attName followed by towardsPath; the ids do not affect the name.
     */
    private static String buildFileNameByIds(Long accountId, Long attachmentId, String attName,
            String towardsPath) {
        String fileName = attName + towardsPath;
        return fileName;
    }

    /**
     * Build attachment name by Uri
     */
    private static String buildAttachmentNameByUri(Uri attachmentUri, String attName, String towardsPath) {
        // The result is attName followed by towardsPath; the Uri does not affect the name.
        String fileName = attName + towardsPath;
        return fileName;
    }

    // get attachment file from database id
    public static File getExternalAttachmentFile(Context context, Long accountId, Long attachmentId,
            String attName, String towardsPath) throws IOException {
        // The file ends up at <external cache>/<accountId>/<attachmentId>/<attName><towardsPath>.
        String fileName = buildFileNameByIds(accountId, attachmentId, attName, towardsPath);
        return createExternalAttachmentFile(
                context, fileName, String.valueOf(accountId), String.valueOf(attachmentId));
    }

    // get attachment file from Uri
    public static File getExternalAttachmentFile(Context context, Uri attachmentUri, String attName,
            String towardsPath) throws IOException {
        if (attachmentUri == null) {
            return null;
        }
        String accountId = attachmentUri.getPathSegments().get(0);
        String attachmentId = attachmentUri.getPathSegments().get(1);

        // The file name here is attName alone; towardsPath is not appended in this variant.
        return createExternalAttachmentFile(context, attName, accountId, attachmentId);
    }

    /**
     * Builds <cache>/<accountId>/<attachmentId>, creates the directories and then the file inside
     * them.
     */
    private static File createExternalAttachmentFile(Context context, String fileName, String accountId,
            String attachmentId) throws IOException {
        File downloads = getExternalCacheDir(context);
        File newFile = new File(downloads.getAbsolutePath() + "/" + accountId + "/" + attachmentId);
        // mkdirs also returns false when the directories already exist, so a failure here is only
        // logged and the code goes on to create the file.
        boolean success = newFile.mkdirs();
        if (success) {
            LogUtils.d("HwUtils", "mkdirs success");
        } else {
            LogUtils.d("HwUtils", "mkdirs failed");
        }
        return createFile(newFile, fileName);
    }

    // if attachment exists, return true, else return false
    public static boolean isAttExistsInStorage(String attachmentPath) {
        // Any runtime failure, such as a null path, is logged and reads as "not present".
        boolean AttExistsInStorage = false;
        try {
            File f = new File(attachmentPath);
            AttExistsInStorage = f.exists();
        } catch (RuntimeException ex) {
            LogUtils.w("HwUtils", "isAttExistsInStorage->Exception ex: ", ex);
        }

        return AttExistsInStorage;
    }

    /**
     * @param downloadDir : the Directory where search attachment
     * @param name: the attachment file name
     * @param size: the attachment size, if file size equal it return true, else return false
     * @return : true or false
     */
    public static boolean isSameAttExistsInDownloadDir(File downloadDir, String name, int size) {
        // Looks for an existing copy of the same size. The exact name is checked first, then, if
        // the size differs, names of the form "<base>-N" that createUniqueFile produces.
        String filePath = downloadDir.getAbsolutePath() + "/" + name;
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return false;
            }
            // f.length() is a long and size an int, so the int is widened for the comparison.
            if (size == f.length()) {
                return true;
            }

            // if the name not exist can't ensure don't has same file name
            // attachment, then traverse the directory
            String nameWithoutExtension = name;
            // Example: "a.pdf" becomes base "a", and "a-2.pdf" or "a-3.pdf" are candidates in the
            // scan below.
            int index = name.lastIndexOf('.');
            if (index != -1) {
                nameWithoutExtension = name.substring(0, index);
            }

            // The filter only tests the base prefix; the loop then also requires "base-", so
            // "ab.pdf" is skipped for base "a".
            FilenameFilter filter = new AttachmentNameFilter(nameWithoutExtension);
            File[] fileList = downloadDir.listFiles(filter);
            if (fileList == null) {
                return false;
            }
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                // Directories and files whose names merely start with the base are ignored.
                if (file.isFile() && !TextUtils.isEmpty(file.getName())
                        && file.getName().startsWith(nameWithoutExtension + "-")) {
                    if (file.length() == size) {
                        LogUtils.d("HwUtils", "isSameAttExistsInStorage->" + "same attachment already exists in storage");
                        return true;
                    }
                }
            }
            return false;
        } catch (RuntimeException ex) {
            LogUtils.w("HwUtils", "isAttExistsInStorage->Exception ex: ", ex);
        }
        return false;
    }

    /**
     * Accepts names beginning with the base; empty bases accept every name.
     */
    private static class AttachmentNameFilter implements FilenameFilter {
        String mNameWithoutExtension;

        public AttachmentNameFilter(String nameWithoutExtension) {
            mNameWithoutExtension = nameWithoutExtension;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(mNameWithoutExtension);
        }
    }

    /*
     * Build the download path of the attachment file
     */
    public static String getExternalDownloadPath(String fileName, String accountId, String attachmentId) {
        // Uses the public external directory even when getExternalCacheDir would return the
        // app-specific cache; the layout is the same <accountId>/<attachmentId>/<fileName>.
        File downloads = Environment.getExternalStoragePublicDirectory("Android/data/com.android.email/cache");
        return downloads + "/" + accountId + "/" + attachmentId + "/" + fileName;
    }

    /**
     * Get the path of external attachment according to Uri
     */
    public static String getExternalAttachmentPath(Uri attachmentUri, String attName, String towardsPath) {
        if (attachmentUri == null) {
            LogUtils.d("HwUtils", "getExternalAttachmentPath()-->null == attachmentUri");
            return "";
        }
        // attachment file name does not include extension name
        attName = HwUtils.getAttNameWithoutExtension(attName);
        // attName has already lost its extension, so "report.pdf" with towardsPath "_x" becomes
        // "report_x"; a name without a dot becomes just towardsPath.
        String fileName = buildAttachmentNameByUri(attachmentUri, attName, towardsPath);
        String accountId = attachmentUri.getPathSegments().get(0);
        String attachmentId = attachmentUri.getPathSegments().get(1);
        return getExternalDownloadPath(fileName, accountId, attachmentId);
    }

    /**
     * @param attName
     * @return the extension of the name, including the dot
     */
    public static String getAttExtensionName(String attName) {
        // Returns everything from the last dot on, dot included: "a.tar.gz" gives ".gz", and a
        // name with no dot gives "".
        String extension = "";
        if (attName == null) {
            LogUtils.d("HwUtils", "getAttExternalName()-->null == attachmentUri");
            return extension;
        }
        int index = attName.lastIndexOf('.');
        if (index != -1) {
            extension = attName.substring(index);
        }
        return extension;
    }

    /**
     * @param attName
     * @return the name without extension, or empty if it has no extension
     */
    public static String getAttNameWithoutExtension(String attName) {
        // Returns everything before the last dot: "a.tar.gz" gives "a.tar". A name without a dot
        // gives "", not the name itself.
        String attNameWithoutExtension = "";
        if (attName == null) {
            LogUtils.d("HwUtils", "getAttExternalName()-->null == attachmentUri");
            return attNameWithoutExtension;
        }
        int index = attName.lastIndexOf('.');
        if (index != -1) {
            attNameWithoutExtension = attName.substring(0, index);
        }
        return attNameWithoutExtension;
    }

    /**
     * Create a file in the directory
     *
     * @param directory
     * @param filename
     * @return
     * @throws IOException
     */
    private static File createFile(File directory, String filename) throws IOException {
        // Always returns the File, whether or not it was actually created on disk.
        File file = new File(directory, filename);
        checkFileInDirectory(directory, file);
        boolean success = false;
        // When the property is on, the file is not created here and only the path is returned for
        // the caller to open.
        if (isSupportSECEFeature()) {
            LogUtils.i("HwUtils", "is support SECE Feature --> don't  use file.createNewFile");
        } else {
            success = file.createNewFile();
            if (success) {
                LogUtils.d("HwUtils", "createFile success");
            } else {
                LogUtils.d("HwUtils", "createFile failed");
            }
        }
        return file;
    }

    /**
     * Both paths are made canonical so "..", "." and symbolic links are resolved before the prefix
     * test.
     */
    private static void checkFileInDirectory(File directory, File file) throws IOException {
        String dirPath = directory.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/d/cache2" from passing as inside
        // "/d/cache".
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("File name leads outside of the target directory");
        }
    }

    /**
     * The metohd to judge whether suport SECE function
     *
     * @return
     */
    public static boolean isSupportSECEFeature() {
        // False when the property is unset or cannot be read, through the default in
        // operateSystemPropertiesValue.
        return (Boolean) operateSystemPropertiesValue("ro.config.support_iudf", false, "getBoolean");
    }

    /**
     * Copies the whole input to the output and closes both streams in every case. The count is
     * what IOUtils.copy returns; null streams give 0 without closing anything.
     */
    public static int saveAttachment(InputStream in, OutputStream out) throws IOException {
        int size = 0;
        if (in == null || out == null) {
            return size;
        }

        try {
            // Commons IO reports -1 here for copies larger than Integer.MAX_VALUE bytes.
            size = IOUtils.copy(in, out);

            out.flush();
            out.close();
        } finally {
            // Close failures in the finally block are logged so they do not hide an exception from
            // the copy.
            try {
                in.close();
            } catch (IOException ex) {
                LogUtils.w("HwUtils", "saveAttachment->close in Exception ex: ", ex);
            }

            try {
                out.close();
            } catch (IOException ex) {
                LogUtils.w("HwUtils", "saveAttachment->close out Exception ex: ", ex);
            }
        }

        return size;
    }

    /**
     * Copies a provider attachment into the external cache layout. Failures are logged, not
     * thrown, and both streams are closed again in finally.
     */
    public static void copyAttachmentFileToStorage(Context context, Uri attachmentUri, String name,
            String towardsPath) {
        if (attachmentUri == null) {
            LogUtils.d("HwUtils", "copyAttachmentFileToStorage->Attachment is null!");

            return;
        }
        InputStream inputFromCache = null;
        OutputStream out = null;
        try {
            // Opening the source first means a missing attachment fails before any target file is
            // created.
            inputFromCache = context.getContentResolver().openInputStream(attachmentUri);
            File file = HwUtils.getExternalAttachmentFile(context, attachmentUri, name, towardsPath);
            if (file != null) {
                out = new FileOutputStream(file);
                HwUtils.saveAttachment(inputFromCache, out);
            }
        } catch (IOException ex) {
            LogUtils.w("HwUtils", "copyAttachmentFileToStorage->IOException ex: ", ex);
        } catch (RuntimeException ex) {
            LogUtils.w("HwUtils", "copyAttachmentFileToStorage->RuntimeException ex: ", ex);
        } finally {
            if (inputFromCache != null) {
                try {
                    inputFromCache.close();
                } catch (IOException e) {
                    LogUtils.w("HwUtils", "copyAttachmentFileToStorage->close inputFromCache", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.w("HwUtils", "copyAttachmentFileToStorage->close out", e);
                }
            }
        }
    }

    public static void setIconEnableOrDisabled(MenuItem menuItem) {
        if (menuItem == null) {
            LogUtils.w("HwUtils", "setIconEnableOrDisabled->menuItem is null");
            return;
        }
        final int enableColor = 255;
        // Alpha runs from 0 to 255, so 76 shows a disabled icon at about 30 percent opacity.
        final int disableColor = 76;

        Drawable icon = menuItem.getIcon();
        if (icon != null) {
            icon.setAlpha(menuItem.isEnabled() ? enableColor : disableColor);
        }
    }

    /**
     * add optional param to text description
     *
     * @param tipTextView
     * @param suffixStr
     */
    public static void setTextViewContentDescription(TextView tipTextView, String suffixStr) {
        // The description is the view's current text, a space and the suffix; a null suffix adds
        // the word "null".
        if (tipTextView != null) {
            String contentDescription = tipTextView.getText() + " " + suffixStr;
            tipTextView.setContentDescription(contentDescription);
        }
    }

    /**
     * judge if resources are in landscape orientation
     *
     * @param resources
     * @return if resources are in landscape orientation, return true
     */
    public static boolean isOrientationLandscape(Resources resources) {
        boolean isOrientationLandscape = false;
        if (resources == null) {
            LogUtils.w("HwUtils", "isOrientationLandscape-> resources is null , false returned");
            return isOrientationLandscape;
        }
        // 2 is the value of Configuration.ORIENTATION_LANDSCAPE, so a portrait or undefined
        // orientation gives false.
        final int landscape = 2;
        isOrientationLandscape = landscape == resources.getConfiguration().orientation;
        return isOrientationLandscape;
    }

    /**
     * judge if the most top activity belongs to Email
     *
     * @param context
     * @return
     */
    public static boolean isTopActivity(Context context) {
        if (context == null) {
            LogUtils.w("HwUtils", "isTopActivity->context is null");
            return false;
        }
        // Asks for only the top running task and compares its top activity's package with the mail
        // package; any runtime failure gives false.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);

            final int topTaskIdx = 0;
            return !(tasksInfo == null || tasksInfo.size() <= topTaskIdx) && "com.android.email".equals(
                    tasksInfo.get(topTaskIdx).topActivity.getPackageName());
        } catch (RuntimeException re) {
            LogUtils.e("HwUtils", "isTopActivity->re:", re);
        }
        return false;
    }

    /**
     * Calls cancelAttDownloading(long, Context, callback) on a service class that may be absent
     * from this process; if the class or method is missing, the call is logged and nothing
     * happens.
     */
    public static void cancelAttachmentDownloading(Uri itemUri, Context context,
            CancelAttachmentCallback callback) {
        try {
            // A last segment that is not a number throws NumberFormatException, which the
            // IllegalArgumentException branch below catches.
            long attId = Long.parseLong(itemUri.getLastPathSegment());
            Class<?> attService = Class.forName("com.android.email.service.AttachmentService");
            Class<?>[] attDownPara = {
                    long.class, Context.class, CancelAttachmentCallback.class
            };
            // getDeclaredMethod finds the method even if it is not public, but the invoke can
            // still fail with IllegalAccessException.
            Method cancelAttState = attService.getDeclaredMethod("cancelAttDownloading", attDownPara);
            cancelAttState.invoke(null, attId, context, callback);
        } catch (ClassNotFoundException e) {
            LogUtils.d("HwUtils", "cancelAttachmentDownloading-> ClassNotFoundException ", e);
        } catch (IllegalAccessException e) {
            LogUtils.d("HwUtils", "cancelAttachmentDownloading-> IllegalAccessException", e);
        } catch (IllegalArgumentException e) {
            LogUtils.d("HwUtils", "cancelAttachmentDownloading-> IllegalArgumentException", e);
        } catch (InvocationTargetException e) {
            LogUtils.d("HwUtils", "cancelAttachmentDownloading-> InvocationTargetException ", e);
        } catch (NoSuchMethodException e) {
            LogUtils.d("HwUtils", "cancelAttachmentDownloading-> cNoSuchMethodException ", e);
        }
    }

    /**
     * Same reflective pattern for a static cancel method on another service class; any failure is
     * logged and ignored.
     */
    public static void cancelImapAttachmentDownloading(long attId) {
        try {
            Class<?> emailSercieStub = Class.forName(
                    "com.android.email.service.EmailServiceStub");
            Class<?>[] emailSerciePara = {
                long.class
            };
            Method cancelMethod = emailSercieStub.getDeclaredMethod("cancelLoadAttachmentS", emailSerciePara);
            cancelMethod.invoke(null, attId);
        } catch (ClassNotFoundException e) {
            LogUtils.d("HwUtils", "cancelImapAttachmentDownloading-> ClassNotFoundException ", e);
        } catch (IllegalAccessException e) {
            LogUtils.d("HwUtils", "cancelImapAttachmentDownloading-> IllegalAccessException", e);
        } catch (IllegalArgumentException e) {
            LogUtils.d("HwUtils", "cancelImapAttachmentDownloading-> IllegalArgumentException", e);
        } catch (InvocationTargetException e) {
            LogUtils.d("HwUtils", "cancelImapAttachmentDownloading-> InvocationTargetException ", e);
        } catch (NoSuchMethodException e) {
            LogUtils.d("HwUtils", "cancelImapAttachmentDownloading-> cNoSuchMethodException ", e);
        }
    }

    /**
     * Account id to protocol cache. The first valid value stored for an account is kept for good.
     */
    private static HashMap<Long, String> sProtocolMap = new HashMap<Long, String>();

    public static void cacheAccountProtocol(long accountId, String protocol) {
        // Empty and "unknown" protocols are never cached, so a later valid value can still be
        // stored.
        if (TextUtils.isEmpty(protocol) || "unknown".equalsIgnoreCase(protocol)) {
            LogUtils.w("HwUtils", "cacheAccountProtocol->protocol is invalidate");
            return;
        }
        if (sProtocolMap == null) {
            LogUtils.w("HwUtils", "cacheAccountProtocol-> map is null");
            return;
        }
        // A value already stored is never overwritten, even by a different protocol.
        if (!sProtocolMap.containsKey(accountId)) {
            sProtocolMap.put(accountId, protocol);
        }
    }

    /**
     * Null means "not cached"; getAccountProtocolById then asks the provider.
     */
    public static String getAccountProtocolFromCache(Long accountId) {
        if (sProtocolMap != null) {
            if (sProtocolMap.containsKey(accountId)) {
                return sProtocolMap.get(accountId);
            }
        }
        return null;
    }

    // if values is null or not instanceof Integer ,just ignore it.
    public static Integer[] convertToIntegerValues(Object[] values) {
        // Keeps positions: [1, "a", 3] gives [1, null, 3]; null or empty input gives an empty
        // array.
        if (values == null || values.length == 0) {
            LogUtils.w("HwUtils", "convertToIntegerValues->values is null or empty");
            return new Integer[] {
            };
        }
        int length = values.length;
        Integer[] target = new Integer[length];
        for (int i = 0; i < length; i++) {
            Object o = values[i];
            if (o instanceof Integer) {
                target[i] = (Integer) o;
            }
        }
        return target;
    }

    // if values is null or not instanceof Integer ,just ignore it.
    public static int[] convertToIntValues(Object[] values) {
        // Same as convertToIntegerValues, but non-Integer slots become 0: [1, "a", 3] gives [1, 0,
        // 3].
        if (values == null || values.length == 0) {
            LogUtils.w("HwUtils", "unpackIntegerValuesIfNeeded->values is null or empty");
            return new int[] {
            };
        }
        int length = values.length;
        int[] target = new int[length];
        for (int i = 0; i < length; i++) {
            Object o = values[i];
            if (o instanceof Integer) {
                target[i] = (Integer) o;
            }
        }
        return target;
    }

    // if values is null or not instanceof String ,just ignore it.
    public static String[] convertToStringValues(Object[] values) {
        // Non-String slots stay null; String slots are copied by String.valueOf.
        if (values == null || values.length == 0) {
            LogUtils.w("HwUtils", "convertToStringValues->values is null or empty");
            return new String[] {
            };
        }
        int length = values.length;
        String[] target = new String[length];
        for (int i = 0; i < length; i++) {
            Object o = values[i];
            if (o instanceof String) {
                target[i] = String.valueOf(o);
            }
        }
        return target;
    }

    /**
     * A global broadcast, not a local one, so receivers in other apps registered for this action
     * get it.
     */
    public static void sendCancelDownloadAttachmentBroadcast(long attId, Context context) {
        Intent intent = new Intent();
        intent.setAction("com.android.exchange.intent.CANCEL_DOWNLOAD_ATTACHMENT");
        intent.putExtra("attchment_id", attId);
        context.sendBroadcast(intent);

        LogUtils.d("HwUtils", "sendCancelDownloadAttachmentBroadcast");
    }

    /**
     * drawable to bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            LogUtils.w("HwUtils", "drawableToBitmap->drawable is null");

            return null;
        }
        // Returns the drawable's own bitmap, not a copy, so changing it also changes the drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn at their intrinsic size, which must be positive, as
        // createBitmap rejects zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static boolean isPasswordLetterShown(EditText passwordTxtView) {
        boolean passwordLetterShown = false;
        if (passwordTxtView == null) {
            LogUtils.d("HwUtils", "isPasswordLetterShown-> password view is null");
            return passwordLetterShown;
        }
        // visible password input type, ignoring the text class bit
        passwordLetterShown =
                ((passwordTxtView.getInputType() & ~1) == 144);

        return passwordLetterShown;
    }

    /**
     * Gives false for a null bundle or a missing key, so the password stays masked by default.
     */
    public static boolean decideWhetherShowPasswordLetterFromBundle(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        LogUtils.d("HwUtils",
                "decideWhetherShowPasswordLetterFromBundle-> bundle is not null, try to get password letter show state from it");
        boolean showPasswordLetterState =
                bundle.getBoolean("account_setup_password_letter_shown", false);
        return showPasswordLetterState;
    }

    /**
     * Uses the same key that decideWhetherShowPasswordLetterFromBundle reads.
     */
    public static void saveShowPasswordLetterStateToBundle(Bundle bundle, boolean showPasswordLetterState) {
        if (bundle == null) {
            LogUtils.d("HwUtils", "saveShowPasswordLetterStateToBundle-> bundle is null, just return");
            return;
        }
        bundle.putBoolean("account_setup_password_letter_shown", showPasswordLetterState);
    }

    /**
     * Gzips the UTF-8 bytes of str. Null, empty input or an I/O error gives an empty array, which
     * decompress turns into "".
     */
    public static byte[] compress(String str) {
        if (str == null || str.length() == 0) {
            LogUtils.w("HwUtils", "compress->str is null or length is 0, return directly.");
            return new byte[0];
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(out);
            gos.write(str.getBytes("UTF-8"));
            // finish writes the gzip trailer; without it toByteArray below would return a
            // truncated stream that decompress rejects.
            gos.finish();
            gos.flush();
            try {
                gos.close();
            } catch (IOException ioe) {
                LogUtils.w("HwUtils", "compress->gos.close ,ioe:", ioe);
            }
            return out.toByteArray();
        } catch (IOException ex) {
            LogUtils.w("HwUtils", "compress->ex:", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.w("HwUtils", "compress->out.close ex:", e);
                }
            }
        }
        return new byte[0];
    }

    /**
     * Reverses compress: compress("abc") fed back here gives "abc". Invalid gzip data gives ""
     * after a log line.
     */
    public static String decompress(byte[] bytes) {
        String rtnStr = "";
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(bytes);
            GZIPInputStream gis = new GZIPInputStream(in);
            byte[] buffer = new byte[1024 * 8];
            int n;
            // read returns -1 at the end of the stream; 0 only means no bytes this round and the
            // loop continues.
            while ((n = gis.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            try {
                gis.close();
            } catch (IOException ioe) {
                LogUtils.w("HwUtils", "decompress->gis.close ,ioe:", ioe);
            }
            // Decoded as UTF-8 to match the encoding compress uses.
            rtnStr = out.toString("UTF-8");
        } catch (IOException ex) {
            LogUtils.w("HwUtils", "decompress->ex,", ex);
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.w("HwUtils", "decompress->out.close ex,", e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.w("HwUtils", "decompress-> in.close ex,", e);
                }
            }
        }
        return rtnStr;
    }

    /**
     * Maps an HTTP status code to a constant-style name. Codes not listed, such as 306 or 418,
     * give "unknownHttpStatus".
     */
    public static String getHttpStatusStr(int httpStatus) {
        String httpStatusStr = "unknownHttpStatus";
        switch (httpStatus) {
            case 100:
                httpStatusStr = "SC_CONTINUE";
                break;
            case 101:
                httpStatusStr = "SC_SWITCHING_PROTOCOLS";
                break;
            case 102:
                httpStatusStr = "SC_PROCESSING";
                break;
            case 200:
                httpStatusStr = "SC_OK";
                break;
            case 201:
                httpStatusStr = "SC_CREATED";
                break;
            case 202:
                httpStatusStr = "SC_ACCEPTED";
                break;
            case 203:
                httpStatusStr = "SC_NON_AUTHORITATIVE_INFORMATION";
                break;
            case 204:
                httpStatusStr = "SC_NO_CONTENT";
                break;
            case 205:
                httpStatusStr = "SC_RESET_CONTENT";
                break;
            case 206:
                httpStatusStr = "SC_PARTIAL_CONTENT";
                break;
            case 207:
                httpStatusStr = "SC_MULTI_STATUS";
                break;
            case 300:
                httpStatusStr = "SC_MULTIPLE_CHOICES";
                break;
            case 301:
                httpStatusStr = "SC_MOVED_PERMANENTLY";
                break;
            case 302:
                httpStatusStr = "SC_MOVED_TEMPORARILY";
                break;
            case 303:
                httpStatusStr = "SC_SEE_OTHER";
                break;
            case 304:
                httpStatusStr = "SC_NOT_MODIFIED";
                break;
            case 305:
                httpStatusStr = "SC_USE_PROXY";
                break;
            case 307:
                httpStatusStr = "SC_TEMPORARY_REDIRECT";
                break;
            case 400:
                httpStatusStr = "SC_BAD_REQUEST";
                break;
            case 401:
                httpStatusStr = "SC_UNAUTHORIZED";
                break;
            case 402:
                httpStatusStr = "SC_PAYMENT_REQUIRED";
                break;
            case 403:
                httpStatusStr = "SC_FORBIDDEN";
                break;
            case 404:
                httpStatusStr = "SC_NOT_FOUND";
                break;
            case 405:
                httpStatusStr = "SC_METHOD_NOT_ALLOWED";
                break;
            case 406:
                httpStatusStr = "SC_NOT_ACCEPTABLE";
                break;
            case 407:
                httpStatusStr = "SC_PROXY_AUTHENTICATION_REQUIRED";
                break;
            case 408:
                httpStatusStr = "SC_REQUEST_TIMEOUT";
                break;
            case 409:
                httpStatusStr = "SC_CONFLICT";
                break;
            case 410:
                httpStatusStr = "SC_GONE";
                break;
            case 411:
                httpStatusStr = "SC_LENGTH_REQUIRED";
                break;
            case 412:
                httpStatusStr = "SC_PRECONDITION_FAILED";
                break;
            case 413:
                httpStatusStr = "SC_REQUEST_TOO_LONG";
                break;
            case 414:
                httpStatusStr = "SC_REQUEST_URI_TOO_LONG";
                break;
            case 415:
                httpStatusStr = "SC_UNSUPPORTED_MEDIA_TYPE";
                break;
            case 416:
                httpStatusStr = "SC_REQUESTED_RANGE_NOT_SATISFIABLE";
                break;
            case 417:
                httpStatusStr = "SC_EXPECTATION_FAILED";
                break;
            case 419:
                httpStatusStr = "SC_INSUFFICIENT_SPACE_ON_RESOURCE";
                break;
            case 420:
                httpStatusStr = "SC_METHOD_FAILURE";
                break;
            case 422:
                httpStatusStr = "SC_UNPROCESSABLE_ENTITY";
                break;
            case 423:
                httpStatusStr = "SC_LOCKED";
                break;
            case 424:
                httpStatusStr = "SC_FAILED_DEPENDENCY";
                break;
            case 507:
                httpStatusStr = "SC_INSUFFICIENT_STORAGE";
                break;
            case 500:
                httpStatusStr = "SC_INTERNAL_SERVER_ERROR";
                break;
            case 501:
                httpStatusStr = "SC_NOT_IMPLEMENTED";
                break;
            case 502:
                httpStatusStr = "SC_BAD_GATEWAY";
                break;
            case 503:
                httpStatusStr = "SC_SERVICE_UNAVAILABLE";
                break;
            case 504:
                httpStatusStr = "SC_GATEWAY_TIMEOUT";
                break;
            case 505:
                httpStatusStr = "SC_HTTP_VERSION_NOT_SUPPORTED";
                break;
            default:
                break;
        }
        return httpStatusStr;
    }

    /**
     * Must stay lowercase, since the exception text is lowercased before the search.
     */
    private static String LOGIN_ERROR_FOR_CHANGE_PWD =
            "\"login login error password error\"";

    /**
     * True only for addresses containing one of the two listed domains whose exception text
     * contains the password-error phrase; every other address gives false.
     */
    public static boolean isChangePwdCauseLoginFailed(Exception exception, String emailAdress) {
        if (exception == null) {
            LogUtils.e("HwUtils", "isChangePwdCauseLoginFailed -> exception or protocol is null");
            return false;
        }

        // The whole exception string, class name included, is lowercased with Locale.US so the
        // search ignores case.
        String authException = exception.toString().toLowerCase(Locale.US);
        // indexOf matches the domain anywhere in the address, not only after the "@".
        if (emailAdress != null
                && (emailAdress.indexOf("163.com") != -1 || emailAdress.indexOf("126.com") != -1)) {
            if (authException.indexOf(LOGIN_ERROR_FOR_CHANGE_PWD) != -1) {
                LogUtils.w("HwUtils", "NetEase Server happens login error(\"LOGIN Login error password error\")");
                return true;
            } else {
                LogUtils.w("HwUtils", "NetEase emailAddress maybe server case");
                return false;
            }
        }
        return false;
    }

    /**
     * Null arguments appear as "null" through string concatenation.
     */
    public static String combineTwoStringWithSpace(String firstStr, String secondStr) {
        return firstStr + " " + secondStr;
    }

    /**
     * Provider errors are not caught here; they reach getAccountProtocolById's caller.
     */
    private static String getAccountProtocolFromProvider(long accountId, Context context) {
        String accountProtocol = null;
        Uri emailUri = Uri.parse("content://com.android.email.provider");

        Bundle rtnBundle = context.getContentResolver().call(emailUri, "get_account_protocol",
                Long.toString(accountId), null);
        if (rtnBundle != null) {
            accountProtocol = rtnBundle.getString("accountProtocol");
        }
        return accountProtocol;
    }

    /**
     * -1 gives "", and an empty cache entry leads to a provider query. The provider result is not
     * cached here, so cacheAccountProtocol has to be called to avoid repeat queries.
     */
    public static String getAccountProtocolById(Context context, long accountId) {
        if (-1L == accountId) {
            LogUtils.w("HwUtils", "getAccountProtocolById-> accountId is Unknown !");
            return "";
        }
        String protocol = HwUtils.getAccountProtocolFromCache(accountId);
        if (TextUtils.isEmpty(protocol)) {
            LogUtils.i("HwUtils", "getProtocol-> cache protocol is empty, query from DB");
            // The application context is used for the resolver, whatever kind of context was
            // passed in.
            protocol = getAccountProtocolFromProvider(accountId, context.getApplicationContext());
        }
        return protocol;
    }

    public static int getActiveNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return getActiveNetworkType(cm);
    }

    /**
     * -1 means no active network; otherwise the ConnectivityManager TYPE_ constant of the active
     * network.
     */
    public static int getActiveNetworkType(ConnectivityManager connectivityManager) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info == null) ? -1 : info.getType();
    }

    public static boolean isActiveNetworkTypeWifi(Context context) {
        return (ConnectivityManager.TYPE_WIFI == getActiveNetworkType(context));
    }

    public static boolean isRunningLOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when at least one activity can handle the intent with the default category.
     */
    public static boolean checkActivityMatched(Context context, Intent i) {
        List<ResolveInfo> activitysList =
                context.getPackageManager().queryIntentActivities(i,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return activitysList != null && activitysList.size() > 0;
    }

    /**
     * Reads a field declared on exactly clazz, not an inherited one, with access checks turned
     * off. For a static field the object is ignored; any failure gives null.
     */
    public static Object getField(Object object, Class<? extends Object> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (java.lang.NoSuchFieldException e) {
            LogUtils.w("HwUtils", "getField->", e);
        } catch (java.lang.IllegalAccessException e) {
            LogUtils.w("HwUtils", "getField->", e);
        } catch (java.lang.IllegalArgumentException e) {
            LogUtils.w("HwUtils", "getField->", e);
        } catch (java.lang.RuntimeException e) {
            LogUtils.w("HwUtils", "getField->", e);
        }
        return null;
    }

    /**
     * Writes the same way as getField; true only when the write succeeded.
     */
    public static boolean setField(Object object, Class<? extends Object> clazz, String fieldName,
            Object fieldValue) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, fieldValue);
            return true;
        } catch (java.lang.NoSuchFieldException e) {
            LogUtils.w("HwUtils", "setField->", e);
        } catch (java.lang.IllegalAccessException e) {
            LogUtils.w("HwUtils", "setField->", e);
        } catch (java.lang.IllegalArgumentException e) {
            LogUtils.w("HwUtils", "setField->", e);
        } catch (java.lang.RuntimeException e) {
            LogUtils.w("HwUtils", "setField->", e);
        }
        return false;

    }

    /**
     * return true if the free space left on device is less than the threshhold
     */
    public static boolean isStorageLow() {
        // Reaches the hidden package manager through reflection and asks it whether storage is
        // low. Any failure gives false, meaning "not low".
        try {
            Class<?> MyActivityThread = Class.forName("android.app.ActivityThread");
            Method getPackageManagerMethod = MyActivityThread.getMethod("getPackageManager");
            // The class object is passed as receiver; Method.invoke ignores it for a static
            // method.
            Object myIPackageManager = getPackageManagerMethod.invoke(MyActivityThread);

            Class<?> MyIPackageManager = Class.forName("android.content.pm.IPackageManager");
            Method isStorageLowMethod = MyIPackageManager
                    .getMethod("isStorageLow");
            Object isStorageLow = isStorageLowMethod.invoke(myIPackageManager);
            return (Boolean) isStorageLow;
        } catch (java.lang.ClassNotFoundException e) {
            LogUtils.w("HwUtils", "isStorageLow->ClassNotFoundException->", e);
        } catch (java.lang.NoSuchMethodException e) {
            LogUtils.w("HwUtils", "isStorageLow->NoSuchMethodException->", e);
        } catch (java.lang.IllegalAccessException e) {
            LogUtils.w("HwUtils", "isStorageLow->IllegalAccessException->", e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            LogUtils.w("HwUtils", "isStorageLow->InvocationTargetException->", e);
        } catch (java.lang.RuntimeException e) {
            LogUtils.w("HwUtils", "isStorageLow->RuntimeException->", e);
        }
        return false;
    }

    /**
     * Type 10 in the low four bits of a virtual id marks the unread box; ordinary ids and -1 from
     * a bad Uri give false.
     */
    public static boolean isUnreadBox(Uri folderUri) {
        // virtual mailbox type 10 is the unread box
        long mailboxId = getIdFromUri(folderUri);
        return isVirtualMailbox(mailboxId)
                && 10 == HwUtils.getVirtualMailboxType(mailboxId);
    }

    /**
     * Reads the "_data" column of the first row. Null means no row, no Uri or context, or a
     * provider error.
     */
    public static String getFilePathFromMediaProvider(Context context, Uri mediaProviderUri) {
        if (mediaProviderUri == null || context == null) {
            return null;
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(mediaProviderUri,
                    new String[] { "_data" }, null, null, null);
            // Some providers return null if an error occurs, others throw an exception
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                LogUtils.d("HwUtils", "getFilePathFromMediaProvider->uri = " + mediaProviderUri.toString());
                path = cursor.getString(0);
                return path;
            }
        } catch (IllegalArgumentException ex) {
            LogUtils.e("HwUtils", "getFilePathFromMediaProvider->Exception ex: ", ex);
        } catch (SQLiteException ex) {
            LogUtils.w("HwUtils", "getFilePathFromMediaProvider->Exception ex: ", ex);
        } catch (SecurityException ex) {
            LogUtils.w("HwUtils", "getFilePathFromMediaProvider->Exception ex: ", ex);
            // Missing permission gives this fixed string instead of null, so callers can tell it
            // apart from "not found".
            return "invalid_path_lack_of_permission";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isSyncEnable(android.accounts.Account amAccount, String authority) {
        boolean syncActive = false;
        boolean syncAuto = false;

        // getIsSyncable reports whether the authority is syncable for the account. The result is
        // therefore true only for a syncable authority that also has automatic sync on.
        syncActive = ContentResolver.getIsSyncable(amAccount, authority) > 0;
        syncAuto = ContentResolver.getSyncAutomatically(amAccount, authority);
        boolean isSyncEnable = syncActive && syncAuto;
        LogUtils.i("HwUtils", "isSyncEnable->syncActive = %b, syncAuto = %b, authority is %s.", syncActive, syncAuto,
                authority);
        return isSyncEnable;
    }

    /**
     * Only the account name is masked, the type is shown in full.
     */
    public static String convertAndroidAccountAddress(android.accounts.Account account) {
        return "Account {name=" + convertAddress(account.name) + ", type=" + account.type + "}";
    }

    private static String convertUserName(String userName) {
        return getStringHead(userName);
    }

    public static String convertLogin(String logon) {
        if (TextUtils.isEmpty(logon)) {
            return "";
        } else if (logon.contains("\\")) {
            // The regex "\\\\" matches one backslash; only the first two parts are used if there
            // are more.
            String[] strs = logon.split("\\\\");
            if (strs.length > 1) {
                return strs[0] + "\\" + convertUserName(strs[1]);
            }
        }
        return convertAddress(logon);
    }

    /**
     * Masks an address for logs by keeping only the first character of the local part. Example:
     * local part "abc" becomes "a*" with the domain unchanged; strings without "@" or failing
     * isValid become first character plus "*".
     */
    public static String convertAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        if (address.indexOf("@") == -1) {
            return convertUserName(address);
        }
        // Invalid strings are masked whole so no part of them appears in logs.
        boolean isAddressValid = isValid(address);
        if (!isAddressValid) {
            return convertUserName(address);
        }
        // split keeps the text after the first "@" as the domain; any later "@" part would be
        // dropped.
        String[] sa = address.split("@");
        if (sa.length > 1) {
            String addrName = sa[0];
            String addrServer = sa[1];
            addrName = getStringHead(addrName);
            return addrName + "@" + addrServer;
        }
        return address;
    }

    /**
     * Requires exactly one RFC 822 token whose address matches the pattern, so lists with several
     * recipients are rejected.
     */
    public static boolean isValid(CharSequence text) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        return tokens.length == 1 && EMAIL_ADDRESS_PATTERN.matcher(tokens[0].getAddress()).matches();
    }

    /**
     * The local part is one or more allowed characters, including non-ASCII. After "@" come one or
     * more labels ending in a dot, each up to 63 characters and not starting or ending with a
     * hyphen, then a final label of the same form.
     */
    private static final Pattern EMAIL_ADDRESS_PATTERN =
            Pattern.compile("((?!\\s)[\\.\\w!#$%&'*+\\-/=?^`{|}~\u0080-\uFFFE])+"
                + "@(([a-zA-Z0-9\u00A0-\uD7FF" + '\uF900' + "-\uFDCF" + '\uFDF0' + "-\uFFEF]"
                + "[a-zA-Z0-9\u00A0-\uD7FF\uF900-"
                + "\uFDCF\uFDF0-\uFFEF\\-]{0,61})?[a-zA-Z0-9\u00A0-\uD7FF" + '\uF900' + "-\uFDCF" + '\uFDF0'
                + "-\uFFEF]\\.)+[a-zA-Z0-9\u00A0-\uD7FF\uF900-\uFDCF\uFDF0-\uFFEF][a-zA-Z0-9\u00A0-\uD7FF"
                + '\uF900' + "-\uFDCF" + '\uFDF0' + "-\uFFEF\\-]" + "{0,61}[a-zA-Z0-9\u00A0-\uD7FF\uF900-\uFDCF\uFDF0-\uFFEF]");

    /**
     * Mask the mailbox name for logging, depending on the mailbox type
     *
     * @param mailboxName mailbox name
     * @param type mailbox type
     * @return masked or original mailbox name
     */
    public static String convertMailbox(String mailboxName, int type) {
        // Types 1, 13, 65 and any negative type are masked to first character plus "*"; other
        // types are logged in full.
        if (type == 1 || type <= -1
                || type == 65
                || type == 13) {
            if (type == 65) {
                HwUtils.convertAddress(mailboxName);
            }
            return HwUtils.getStringHead(mailboxName);
        }

        return mailboxName;
    }

    /**
     * Example: "Inbox" gives "I*"; null or empty gives "".
     */
    public static String getStringHead(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        String first = src.substring(0, 1);

        return first + "*";
    }

    /**
     * Asks the provider whether every inbox finished syncing; a failed call or a missing key gives
     * false.
     */
    public static boolean isAllAccountSyncFinished(ContentResolver contentResolver) {
        Uri emailUri = Uri.parse("content://com.android.email.provider");
        boolean isAllInboxSyncFinished = false;
        Bundle rtnBundle = null;
        try {
            rtnBundle = contentResolver.call(emailUri, "all_inbox_sync_finished", null, null);
        } catch (Exception ex) {
            LogUtils.e("HwUtils", "isAllAccountSyncFinished->Exception ex: ", ex);
        }

        if (rtnBundle != null) {
            isAllInboxSyncFinished = rtnBundle.getBoolean("isAllInboxSyncFinished");
        }
        return isAllInboxSyncFinished;
    }

    /**
     * Returns the text after the first "@". Without "@", indexOf gives -1 and the whole string
     * comes back.
     */
    public static String getPostFix(String emailAddress) {
        String postfix = "";
        if (!TextUtils.isEmpty(emailAddress)) {
            postfix = emailAddress.substring(emailAddress.indexOf("@") + 1, emailAddress.length());
        }
        return postfix;
    }

    /**
     * Empty or null input gives the fixed text "no suffix".
     */
    public static String getAddressSuffix(String emailAddress) {
        String suffix = getPostFix(emailAddress);
        if (TextUtils.isEmpty(suffix)) {
            suffix = "no suffix";
        }
        return suffix;
    }

    /**
     * The provider call is not wrapped, so provider errors reach the caller.
     */
    public static void killSelfIfNeed(Context context) {
        LogUtils.d("HwUtils", "triggerkillSelfIfNeed->");
        Uri emailUri = Uri.parse("content://com.android.email.provider");
        Bundle inputBundle = new Bundle();
        inputBundle.putLong("account_id", -1L);
        context.getContentResolver().call(emailUri, "killSelfIfNeed", null, inputBundle);
    }

    /**
     * Account id to count of authentication failures; plain HashMap without locking.
     */
    private static HashMap<Long, Integer> sAuthenticationFailedMap =
            new HashMap<Long, Integer>();

    /**
     * The first failure stores 1 and each later one adds 1, so the third call reaches the
     * notification threshold.
     */
    public static void putAuthenticationFailedAccount(Long accountId) {
        if (accountId == null) {
            return;
        }
        Integer faliledCount = 1;
        if (sAuthenticationFailedMap.containsKey(accountId)) {
            faliledCount = sAuthenticationFailedMap.get(accountId);
            if (faliledCount == null) {
                faliledCount = 1;
            } else {
                faliledCount += 1;
            }
        }
        sAuthenticationFailedMap.put(accountId, faliledCount);
    }

    /**
     * Unknown accounts and null ids give false.
     */
    public static boolean isNeedShowLoginFailedNotification(Long accountId) {
        if (accountId == null || !sAuthenticationFailedMap.containsKey(accountId)) {
            return false;
        }
        Integer faliledCount = sAuthenticationFailedMap.get(accountId);
        return faliledCount != null && faliledCount >= 3; // notify after 3 authentication failures
    }

    /**
     * Resets the count so a new run of failures starts again from 1.
     */
    public static void removeAuthFailedAccount(Long accoungId) {
        if (accoungId == null) {
            return;
        }
        if (sAuthenticationFailedMap.containsKey(accoungId)) {
            sAuthenticationFailedMap.remove(accoungId);
        }
    }

    /**
     * Launch the partner mail app and finish the activity
     *
     * @param act the activity to finish
     */
    public static void callAnymailAndFinish(Activity act) {
        // Starts the launch intent of another app package and then finishes the activity. If the
        // package is not installed the launch intent is null, the exception is logged, and the
        // activity still finishes.
        if (act == null) {
            return;
        }
        try {
            LogUtils.d("HwUtils", " onCheckSettingNoHWPermissionError ");
            Intent intent = act.getPackageManager().getLaunchIntentForPackage(
                    "com.huawei.works");
            // NEW_TASK makes the app start in its own task, apart from the finishing activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } catch (Exception e) {
            LogUtils.d("HwUtils", " open package Exception " + e);
        }
        act.finish();
    }

    /**
     * Turns a file Uri into a content Uri from the app's FileProvider; anything else, or a
     * failure, returns the Uri unchanged.
     */
    public static Uri convertFileUriToContentUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return uri;
        }

        String uriStr = uri.toString();
        // Only Uris starting with three slashes are converted; content Uris pass through
        // untouched.
        if (TextUtils.isEmpty(uriStr) || !uriStr.startsWith("file:///")) {
            return uri;
        }

        try {
            String path = uriStr.replaceFirst("file:///", "");
            if (TextUtils.isEmpty(path)) {
                return uri;
            }
            try {
                // Percent-escapes are decoded so the File names the real path; a decode failure
                // keeps the encoded text.
                path = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.w("HwUtils", "URLDecoder.decode->ex:" + e.getMessage());
            }
            File file = new File(path);
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured roots; the catch then returns the original Uri.
            return FileProvider.getUriForFile(context, "com.android.email.fileprovider",
                    file);
        } catch (IllegalArgumentException ex) {
            LogUtils.e("HwUtils", "FileProvider.getUriForFile->ex:" + ex.getMessage());
        }

        return uri;
    }

    // Checks whether a NetEase login failure is caused by the server
    public static boolean isServerReasonCauseLoginFailed(Exception exception, String emailAdress) {
        // Same domain test as isChangePwdCauseLoginFailed, but matches either of the two server
        // error phrases defined below.
        if (exception == null) {
            return false;
        }
        boolean specialAddress = false;
        if (emailAdress != null
                && (emailAdress.indexOf("163.com") != -1 || emailAdress.indexOf("126.com") != -1)) {
            specialAddress = true;
        }
        if (specialAddress) {
            String authException = exception.toString().toLowerCase(Locale.US);
            return authException.indexOf(LOGIN_ERROR_FOR_NETEASE) != -1
                    || authException.indexOf(LOGIN_INTERNAL_ERROR_FOR_NETEASE) != -1;
        }
        return false;
    }

    /**
     * Lowercase on purpose, to match the lowercased exception text.
     */
    private static String LOGIN_ERROR_FOR_NETEASE = "\"login login error\"";
    private static String LOGIN_INTERNAL_ERROR_FOR_NETEASE =
            "\"login login error internal error\"";

    // The following methods escape characters not allowed in a scheme name:
    // '+' becomes "++", other characters become '+' followed by their code
    private static boolean isAsciiLetter(char c) {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z');
    }

    private static boolean isAsciiNumber(char c) {
        return '0' <= c && c <= '9';
    }

    /**
     * Maps a string to scheme-safe characters. Example: "A+b c" lowercases to "a+b c" and becomes
     * "a++b+32c"; letters, digits, "-" and "." stay as they are.
     */
    @VisibleForTesting
    public static String escapeForSchemeName(String s) {
        // Lowercasing uses the default locale, so the output of a given input can vary by device
        // locale.
        s = s.toLowerCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0, s_length = s.length(); i < s_length; i++) {
            char c = s.charAt(i);
            if (isAsciiLetter(c) || isAsciiNumber(c) || '-' == c || '.' == c) {
                sb.append(c);
            } else if ('+' == c) {
                sb.append("++");
            } else {
                // The decimal code of the character follows the "+", so a space becomes "+32".
                sb.append('+');
                sb.append((int) c);
            }
        }
        return sb.toString();
    }

    /**
     * Prefers the app-specific external cache, then the public directory, which is also used for a
     * null context.
     */
    public static File getExternalCacheDir(Context context) {
        File cacheDir = null;
        if (context != null) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = Environment.getExternalStoragePublicDirectory("Android/data/com.android.email/cache");
        }
        return cacheDir;
    }

    /**
     * Searches the class and then each superclass for a declared method, stopping before Object.
     * Null or an empty name gives null.
     */
    public static Method getDeclaredMethod(Class<?> classParam, String paramString,
            Class<?>... paramVarArgs) {
        if (classParam == null || TextUtils.isEmpty(paramString)) {
            return null;
        }
        Method method = null;
        Class<?> classObject = classParam;
        // Misses in one class are logged and the search goes on to the superclass.
        while (classObject != Object.class) {
            try {
                method = classObject.getDeclaredMethod(paramString, paramVarArgs);
                if (method != null) {
                    break;
                }
            } catch (Exception e) {
                LogUtils.e("HwUtils", "getDeclaredMethod " + e.toString());
            }
            classObject = classObject.getSuperclass();
        }
        return method;
    }

    /**
     * Call again after a locale change to refresh the flag read at class load.
     */
    public static void updateShowLetterAvatar() {
        Locale localeObj = Locale.getDefault();
        String curCountryLang = localeObj.getLanguage();
        mIsShowLetterAvatar = "zh".equalsIgnoreCase(curCountryLang)
            || "en".equalsIgnoreCase(curCountryLang);
    }

    /**
     * Judge if the domain belongs to NetEase mail
     * @return
     */
    public static boolean isNetEaseMail(String emailAddress) {
        // emailAddress must be non-null; a domain match anywhere in the text counts.
        return emailAddress.contains("163.com") || emailAddress.contains("126.com");
    }

    /**
     * Cache for isSupportSMIMEfromCaller; once the first flag is set, later calls return the
     * stored answer without reflection.
     */
    private static boolean sHasGetSupportSMIMEFlagFromCaller = false;
    private static boolean sIsSupportSMIMEfromCaller = false;
    private static String EMAIL_PACKAGE_NAME = "com.android.email";
    private static String EXCHANGE_PACKAGE_NAME = "com.android.exchange";

    /**
     * Asks the peer package's copy of HwUtility whether S/MIME is enabled by loading its code. The
     * answer, or false on any failure, is cached for the life of the process.
     */
    public static boolean isSupportSMIMEfromCaller() {
        if (sAppContext == null) {
            LogUtils.w("HwUtils", "isSupportSMIMEfromCaller--->sAppContext == null return false ");
            return false;
        }
        if (sHasGetSupportSMIMEFlagFromCaller) {
            LogUtils.i("HwUtils",
                    "isSupportSMIMEfromCaller--->has already get Flag(getIsSupportSMIMEfromCaller) " +
                            "from caller : sIsSupportSMIMEfromCaller =  " + sIsSupportSMIMEfromCaller);
            return sIsSupportSMIMEfromCaller;
        }
        // The peer is chosen by this app's own package: the mail app asks the exchange package and
        // the other way round; any other package gets false.
        String packageName = sAppContext.getApplicationContext().getPackageName();
        String callerPackageName = "";
        if (packageName.equals(EMAIL_PACKAGE_NAME)) {
            callerPackageName = EXCHANGE_PACKAGE_NAME;
        } else if (packageName.equals(EXCHANGE_PACKAGE_NAME)) {
            callerPackageName = EMAIL_PACKAGE_NAME;
        }
        if (!TextUtils.isEmpty(callerPackageName)) {
            try {
                // CONTEXT_INCLUDE_CODE lets the peer's class loader load its classes, and
                // CONTEXT_IGNORE_SECURITY allows that even though the peer runs with a different
                // uid.
                Context callerContext = sAppContext.createPackageContext(callerPackageName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                Class<?> c = callerContext.getClassLoader()
                        .loadClass("com.huawei.emailcommon.utility.HwUtility");
                Object instance = c.newInstance();
                Method m = c.getMethod("isEnableSmime");
                Object result = m.invoke(instance);

                sHasGetSupportSMIMEFlagFromCaller = true;
                // Boolean.TRUE.equals turns a null or non-Boolean result into false.
                sIsSupportSMIMEfromCaller = Boolean.TRUE.equals(result);
                LogUtils.i("HwUtils", "isSupportSMIMEfromCaller--->callerPackageName : " + callerPackageName +
                        " sIsSupportSMIMEfromCaller = " + sIsSupportSMIMEfromCaller);
                return sIsSupportSMIMEfromCaller;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.w("HwUtils", "isSupportSMIMEfromCaller--->NameNotFoundException");
            } catch (ClassNotFoundException e) {
                LogUtils.w("HwUtils", "isSupportSMIMEfromCaller--->ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                LogUtils.w("HwUtils", "isSupportSMIMEfromCaller--->NoSuchMethodException");
            } catch (InstantiationException e) {
                LogUtils.w("HwUtils", "isSupportSMIMEfromCaller--->InstantiationException");
            } catch (IllegalAccessException e) {
                LogUtils.w("HwUtils", "isSupportSMIMEfromCaller--->IllegalAccessException");
            } catch (InvocationTargetException e) {
                LogUtils.w("HwUtils", "isSupportSMIMEfromCaller--->InvocationTargetException");
            }
        }
        // Reached after a caught failure or for an unknown package; false is cached so no retry
        // happens.
        sHasGetSupportSMIMEFlagFromCaller = true;
        sIsSupportSMIMEfromCaller = false;
        LogUtils.i("HwUtils", "isSupportSMIMEfromCaller--->callerPackageName : " + callerPackageName +
                        " return  sIsSupportSMIMEfromCaller :" + sIsSupportSMIMEfromCaller);
        return sIsSupportSMIMEfromCaller;
    }

    /**
     * Stored by setCallerHwEmailCommonSDKVersion; no method here reads it.
     */
    private static int sHwEmailCommonSdkVersionInCallerApp = 0; // the value is set from caller app

    public static void setCallerHwEmailCommonSDKVersion(int version) {
        sHwEmailCommonSdkVersionInCallerApp = version;
    }

    @RequiresApi
    public static EmailServiceProxy getEmailServiceProxyForExchange(Context context) {
        // The proxy is built from the action string alone; the package set on the intent is not
        // passed to it.
        Intent i = new Intent("com.android.email.EXCHANGE_INTENT");
        i.setPackage(EXCHANGE_PACKAGE_NAME);
        final EmailServiceProxy service = new EmailServiceProxy(context, i.getAction(), null);
        return service;
    }

    /**
     * return true if current feature is effective.
     * @param featureLevel : the level of current feature
     * @return : always true
     */
    public static boolean isFeatrueEffective(int featureLevel) {
        // Always returns true, so every feature level counts as enabled.
        return true;
    }

    /**
     * whether customization feature for sub mail box enabled.
     */
    public static boolean isTypeSubInboxEnabled() {
        // Always true, since isFeatrueEffective ignores the level.
        return isFeatrueEffective(102);
    }

    /**
     * Null or empty input is returned as is.
     */
    public static String escapeIllgalChar(String info) {
        if (TextUtils.isEmpty(info)) {
            return info;
        }
        // Only the "&#64;" entity is turned back into "@"; other entities stay as they are.
        return info.replaceAll("&#64;", "@");
    }

    // Provide a feature to turn on or off contact group function
    public static boolean isGroupEnabled() {
        // SDK version of contacts is too low, we need to hide group feature
        boolean hasHwContactApp = checkRelatedAppExist("com.android.contacts",
                90004300);
        // The property defaults to "true", so the feature depends on the contacts app version
        // unless the property is set to something else.
        String isOpenGroupFeature = (String) HwUtility.operateSystemPropertiesString(
                "ro.feature.email.group", "true", "get");
        boolean isOpenGroupFeatrueInRoHw = "true".equals(isOpenGroupFeature);
        LogUtils.i("HwUtils", "isGroupEnabled " + (hasHwContactApp && isOpenGroupFeatrueInRoHw));
        return (hasHwContactApp && isOpenGroupFeatrueInRoHw);
    }

    //   check target apk version whether need change,like contacts/calendar
    public static boolean checkRelatedAppExist(String packageName, int expectVersion) {
        // sAppContext must be set before this is called. True when the package is installed,
        // uninstalled-but-kept included, and its versionCode is at least expectVersion.
        PackageManager pm = sAppContext.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                // versionCode is read from a second lookup; a missing package throws from either
                // call and ends in the catch.
                int hwContactsVersion = pm.getPackageInfo(packageName, 0).versionCode;
                if (appInfo != null && hwContactsVersion >= expectVersion) {
                    return true;
                }
                LogUtils.w("HwUtils", packageName + " version is too old");
            } catch (PackageManager.NameNotFoundException ex) {
                LogUtils.e("HwUtils", "checkRelatedAppExist NameNotFoundException ex :" + ex.toString());
            }
        }
        LogUtils.w("HwUtils", "checkRelatedAppExist " + packageName + " is not found");
        return false;
    }

    public static String convertAddressInParagraph(String paragraphStr) {
        if (TextUtils.isEmpty(paragraphStr)) {
            return "";
        }
        if (paragraphStr.indexOf("@") == -1) {
            return paragraphStr;
        }

        // Patterns.EMAIL_ADDRESS is the platform's simpler pattern, not the stricter one used by
        // isValid.
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(paragraphStr);
        StringBuffer stringBuffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(stringBuffer, convertAddress(matcher.group()));
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Sends the task to the back and finishes every activity with the same affinity, then kills
     * the process whether or not an activity was given.
     */
    public static void finishAffinityAndKillProcess(Activity activity) {
        if (activity != null) {
            activity.moveTaskToBack(true);
            activity.finishAffinity();
        }
        LogUtils.i("HwUtils", "finishAffinityAndKillProcess--> activity == null ? " + (activity == null) +
                " killProcess!!");
        // Killing the own process ends it at once; no further code in the caller runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Get file uri of capture image
     *
     * @param context Context
     * @param fileName capture image file name
     * @return Uri of capture image file.
     */
    public static Uri getCaptureImageFileUri(Context context, String fileName) {
        // The result is a file Uri in the cache directory; it is not converted to a content Uri
        // here.
        String dir = getStoragePath(context);
        if (TextUtils.isEmpty(dir)) {
            LogUtils.e("HwUtils", "getTempFile->getStoragePath is empty");
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File image = new File(dir, fileName);

        return Uri.fromFile(image);
    }

    /**
     * Get storage path.
     *
     * @param context Context
     * @return File Path
     */
    public static String getStoragePath(Context context) {
        // Prefers the external cache directory and falls back to the internal cache when external
        // storage is not available.
        String path;
        File extDir = context.getExternalCacheDir();
        if (extDir != null) {
            path = extDir.getAbsolutePath();
            LogUtils.d("HwUtils", "getStoragePath->extDir is not null, path = " + path);
        } else {
            path = context.getCacheDir().getAbsolutePath();
            LogUtils.d("HwUtils", "getStoragePath->getCacheDir, path = " + path);
        }
        return path;
    }

    public static Uri buildCombinedRefreshUri(int mailboxFlagsOfCombinedBox) {
        // The refresh id is a fixed base plus the combined box's flags, so each flag value maps to
        // its own Uri.
        long combinedSyncId = 4290672328704L + mailboxFlagsOfCombinedBox;
        return Uri.parse("content://com.android.email.provider/uirefresh/" + combinedSyncId);
    }

    public static long getCombinedSyncId(long mailboxId) {
        // Arithmetic shift, so the result keeps the sign of the id.
        return mailboxId >> 32;
    }

    public static int getFolderType(long mailboxId) {
        // Shifting left then right by 32 sign-extends the low half. Example: low bits 0x00000005
        // give 5 and 0xFFFFFFFF gives -1.
        return (int) ((mailboxId << 32) >> 32);
    }

    /**
     * Check whether the text contains bidi control characters (U+202C, U+202D, U+202E)
     * that are not supported when applying links.
     *
     * @param textContent textContent
     * @return If the 'textContent' contains unsupported characters, return true;
     *         otherwise, return false
     */
    public static boolean containsUnsupportedCharacters(final String textContent) {
        // The characters are checked in order and only the first match is logged.
        if (TextUtils.isEmpty(textContent)) {
            LogUtils.w("HwUtils", "containsUnsupportedCharacters return false for text is empty");
            return false;
        }

        if (textContent.contains("\u202c")) {
            LogUtils.e("HwUtils", "Unsupported character for applying links: u202C");
            return true;
        } else if (textContent.contains("\u202d")) {
            LogUtils.e("HwUtils", "Unsupported character for applying links: u202D");
            return true;
        } else if (textContent.contains("\u202e")) {
            LogUtils.e("HwUtils", "Unsupported character for applying links: u202E");
            return true;
        }
        return false;
    }

    /**
     * Passed through reflection to cancelAttDownloading; setCancelFinished reports whether the
     * cancel worked.
     */
    public interface CancelAttachmentCallback {
        void setCancelFinished(boolean isCancelSuccess);
    }
}
