/*
 * Static helpers for the mail app's screens and background work. They sort attachments into MIME
 * groups for icons, previews, thumbnails and JPEG compression, and they store per-address protocol
 * settings and per-account sync error counts as delimited strings in the private
 * "com.android.email_preferences" file. Mailbox lookback trimming and trash emptying run on
 * EmailAsyncTask workers: applySyncLookbackToAccounts first calls autoEmptyTrashIfDue and then
 * queues one updateSyncLookbackForAccount task per account. Each settings change reads the whole
 * map through loadSettingsMap, replaces one entry and rewrites the map through saveSettingsMap.
 * Static fields cache reflection lookups and the OS-version check for the life of the process.
 */
package com.android.email;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.email.activity.setup.AlertPermissionDialog;
import com.android.email.utility.ThumbnailUtils;
import com.android.email.utility.WPSUtils;
import com.android.exchange.Eas;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.util.CommonUtils;
import com.meizu.common.util.ResourceUtils;
import com.meizu.flyme.policy.sdk.PolicySdk;
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean;
import com.meizu.flyme.policy.sdk.util.PolicySdkToolsUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.PermissionDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.joor.Reflect;

public class MzUtility {
    /**
     * Stays null until isFlymeOs4 finishes once, and that method then returns the cached value. If
     * the check throws, the field stays null, so the next call tries again.
     */
    private static Boolean flymeOs4Cache;
    /**
     * Bound for previews in prepareAttachmentImage: both decoded sides must be strictly below it,
     * so a 4096-pixel-wide image gets no preview and a 4095-pixel one can.
     */
    private static int maxImageSize = 4096;

    /**
     * These Reflect handles are filled on the first lookup that succeeds. A lookup that throws
     * leaves the field null, so each later call repeats the reflection until one succeeds.
     */
    private static Reflect productInternationalReflect;
    private static Reflect chinaTelecomReflect;
    private static Reflect ispPropertyReflect;

    /** The attachments whose list row shows a thumbnail (createAttachmentThumbnail draws images). */
    public static final String THUMBNAIL_MIME_TYPES = "image/*";

    /** Reads the device checks that the screens ask for later (Flyme 4, international build) once. */
    public static void init(Context context) {
        // Both calls run only to fill the static caches, and their results are discarded.
        isFlymeOs4();
        isProductInternational();
    }

    /** On leaving the message list: each account's mailboxes are trimmed back to its lookback. */
    public static void setBackLookback(Activity activity) {
        // Returns at once: the trash check and per-account trimming run later on EmailAsyncTask
        // workers.
        applySyncLookbackToAccounts(activity);
    }

    /** Unchecking all keeps the multi-choice mode (the list shows nothing checked). */
    public static boolean shouldFinishOnUncheckAll() {
        return false;
    }

    /**
     * MIME groups, each tested with MimeUtility.mimeTypeMatchesAny. Where a type could match more
     * than one group, the order of tests in getAttachmentIconRes decides which icon wins.
     */
    public static final String[] imageMimeTypes = {
            "image/*"
    };
    public static final String[] audioMimeTypes = {
        "audio/*"
    };
    public static final String[] videoMimeTypes = {
        "video/*"
    };
    public static final String[] wordMimeTypes = {
        "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml"
    };
    public static final String[] htmlMimeTypes = {
        "application/xhtml+xml", "text/html"
    };
    public static final String[] textMimeTypes = {
        "text/plain"
    };
    public static final String[] pdfMimeTypes = {
        "application/pdf"
    };
    public static final String[] powerPointMimeTypes = {
        "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml"
    };
    public static final String[] excelMimeTypes = {
        "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml"
    };
    public static final String[] apkMimeTypes = {
        "application/vnd.android.package-archive"
    };
    public static final String[] rarMimeTypes = {
        "application/rar", "application/x-rar"
    };
    public static final String[] zipMimeTypes = {
        "application/zip"
    };
    public static final String[] vcardMimeTypes = {
        "text/x-vcard"
    };

	    /**
	     * Parses the string that saveSyncErrorCounts writes, "accountId,count;" repeated, into a
	     * map. For example, "12,3;15,0;" gives {12=3, 15=0}. A missing or empty value gives an
	     * empty map, not null. A piece without exactly two comma-separated fields is skipped, and
	     * one whose numbers do not parse is logged and skipped, so one bad entry does not drop the
	     * others.
	     */
	    public static HashMap<Long, Integer> loadSyncErrorCounts(){
        HashMap<Long,Integer> map = new HashMap<>();
        Context context = Email.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE);
        String data = prefs.getString("sync_error_count", null);
        if(Utility.isNullOrEmpty(data)) {
            return map;
        }
        String[] items = data.split(";");
        for(String item : items){
            if(!Utility.isNullOrEmpty(item)) {
                String[] entries = item.split(",");
                if(entries.length == 2) {
                    try {
                        Long accountId = Long.valueOf(entries[0]);
                        Integer count = Integer.valueOf(entries[1]);
                        if(accountId != null && count != null) {
                            map.put(accountId, count);
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }
        return map;
	    }

    public static String[] getSettingsForProtocol(final String address, final String protocol) {
        if (Utility.isNullOrEmpty(address) || Utility.isNullOrEmpty(protocol)) {
            return null;
        }
        final String addressKey = address.trim().toLowerCase();
        HashMap<String, String[]> settings = new HashMap<>();
        if ("eas".equals(protocol)){
            settings = getExchangeSettings();
        } else {
            settings = getPopImapSettings();
        }
        String[] setting = settings.get(addressKey);
        return setting;
    }

    /**
     * Returns only the picture embedded in a video's container (such as cover art), never a
     * decoded frame. The result is null for non-video types, for files with no embedded picture,
     * and when the retriever fails. MediaMetadataRetriever is created through jOOR Reflect, so its
     * failures surface as runtime exceptions, which are logged here.
     */
    public static Bitmap getVideoThumbnail(Context context, EmailContent.Attachment attachment) {
        Bitmap bitmap = null;

        if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, videoMimeTypes)) {
            Reflect retriever = Reflect.on("android.media.MediaMetadataRetriever").create();

            try {
                retriever
                        .call("setDataSource", context, Uri.parse(attachment.mContentUri));

                byte[] embedded = (byte[]) retriever.call("getEmbeddedPicture").get();
                if (embedded != null) {
                    bitmap = BitmapFactory.decodeByteArray(embedded, 0, embedded.length);
                }

            } catch (IllegalArgumentException ex) {
                Log.e("Email", "MzUtility,getVideoAttachmentThumbnail() throw IllegalArgumentException!!");
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                Log.e("Email", "MzUtility,getVideoAttachmentThumbnail() throw RuntimeException!!");
                ex.printStackTrace();
            } finally {
                // Release runs in finally so the retriever's native resources are freed even when
                // setDataSource or getEmbeddedPicture throws; a failure in release itself is only
                // logged.
                try {
                    retriever.call("release");
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = manager.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Reads a static boolean field of a build-extension class by reflection. Where that class or
     * field does not exist, the lookup throws, the error is logged and the result is false;
     * because the null handle is not cached, the lookup is retried on every call.
     */
    public static boolean isChinaTelecom() {
        if (chinaTelecomReflect == null) {
            try {
                chinaTelecomReflect= Reflect.on("android.os.BuildExt").field("CUSTOMIZE_CHINATELECOM");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return chinaTelecomReflect != null && (boolean)chinaTelecomReflect.get();
    }

    /**
     * Reads the system property "ro.customize.isp" through SystemProperties.get by reflection,
     * only once after a lookup succeeds, and compares the cached value with the two accepted
     * strings. If the lookup throws, the result is false and the next call tries again.
     */
    public static boolean isChinaMobile() {
        boolean result = false;
        if (ispPropertyReflect == null) {
            try {
                ispPropertyReflect =
                        Reflect.on("android.os.SystemProperties").call("get", "ro.customize.isp");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (ispPropertyReflect != null) {
            result = ispPropertyReflect.get().equals("chinamobile")
                    || ispPropertyReflect.get().equals("chinamobile_f");
        }

        return result;
    }

    /**
     * True when Build.DISPLAY starts with the checked prefix or when the "ro.build.description"
     * property matches the regex containing the checked token. The answer is cached in
     * flymeOs4Cache. Any exception in the check returns false without caching.
     */
    public static boolean isFlymeOs4() {
        try {
            if (flymeOs4Cache != null) {
                return flymeOs4Cache.booleanValue();
            }
            String displayId = Build.DISPLAY;
            String description = CommonUtils.getSystemProperties("ro.build.description");

            if (displayId.startsWith("Flyme OS 4")
                    || (description != null && description.matches(".*Flyme_OS_4.*"))) {
                flymeOs4Cache = Boolean.TRUE;
            } else {
                flymeOs4Cache = Boolean.FALSE;
            }
            return flymeOs4Cache.booleanValue();
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * Needs both a non-empty file name and an image MIME type, so an unnamed image attachment is
     * not treated as an image here.
     */
    public static boolean isImageFile(String mimeType, String fileName) {
        return !Utility.isNullOrEmpty(fileName) && MimeUtility.mimeTypeMatchesAny(mimeType, MzUtility.imageMimeTypes);
    }

    /**
     * Tells whether now falls inside the user's quiet hours. With the switch off it returns false
     * without reading the times. Start and end are stored as milliseconds past local midnight; the
     * defaults, 79200000 and 28800000, are 22:00 and 08:00.
     */
    public static boolean isInNotDisturbPeriod(Context context) {
        boolean result = false;
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.android.email_preferences", Context.MODE_PRIVATE);
        boolean notDistrub = prefs.getBoolean("not_disturb", false);
        if (!notDistrub) {
            return result;
        }

        long startTime = prefs.getLong("not_disturb_start_time", 79200000);
        long endTime = prefs.getLong("not_disturb_end_time", 28800000);
        Calendar calendar = Calendar.getInstance();
        // Adds the zone and DST offsets to UTC milliseconds so that the remainder modulo one day
        // (86400000) gives milliseconds since local midnight. For example, 23:00 local becomes
        // 82800000.
        long nowTime = calendar.getTimeInMillis() +
                calendar.get(Calendar.ZONE_OFFSET) +
                calendar.get(Calendar.DST_OFFSET);
        // milliseconds since local midnight
        nowTime = nowTime % 86400000L;

        // When start < end the window lies within one day. Otherwise it wraps past midnight and
        // either side counts. With the defaults 22:00–08:00, 23:00 (82800000 > 79200000) and 07:00
        // (25200000 < 28800000) are both inside, and 12:00 is not. Both bounds are exclusive, so
        // exactly 22:00 gives false.
        if (startTime < endTime) {
            result = (nowTime > startTime) && (nowTime < endTime);
        } else {
            result = (nowTime > startTime) || (nowTime < endTime);
        }

        return result;
    }

    /**
     * Reads the default shared preferences, not the named "com.android.email_preferences" file
     * that setPermissionDialogShown writes.
     */
    public static boolean isPermissionDialogShown(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isShown = prefs.getBoolean("permission_dialog_show", false);
        return isShown;
    }

    /**
     * Complete only when both flags are true. The second key contains a space and must match the
     * key in setPermissionDialogShown character for character.
     */
    public static boolean isPermissionDialogComplete(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean dismiss = prefs.getBoolean("permission_dialog_show", false);
        boolean isShowNew = prefs.getBoolean("permission_dialog_new _policy_show", false);
        return dismiss && isShowNew;
    }

    /**
     * Calls a static method of a build-extension class by reflection. The Reflect wrapping its
     * return value is cached, so after the first success the same answer is returned for the whole
     * process. When the class is absent the call throws, the error is logged and the result is
     * false.
     */
    public static boolean isProductInternational() {
        boolean result = false;

        if (productInternationalReflect == null) {
            try {
                productInternationalReflect = Reflect.on("android.os.BuildExt").call("isProductInternational");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        result = productInternationalReflect != null && (boolean)productInternationalReflect.get();

        return result;
    }

	    /**
	     * Decides from the context's configured locale through
	     * TextUtils.getLayoutDirectionFromLocale; a null context gives false.
	     */
	    public static boolean isRtlLocale(Context context){
        if(context != null) {
            Locale locale = context.getResources().getConfiguration().locale;
            int layoutDir = TextUtils.getLayoutDirectionFromLocale(locale);
            return layoutDir == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
	    }

    /**
     * Logs only when ret is exactly -1; every other value, including other negative ones, counts
     * as success.
     */
    public static void logErrorIfFailed(int ret, String tag, String message) {
        if (ret == -1) {
            Log.e(tag, message);
        }
    }

    /**
     * Runs on a new plain thread because openContactIntent queries the contacts provider before it
     * starts an activity. Null address parts are turned into "" and the text is trimmed, since
     * openContactIntent calls equals and length on them. A null address does nothing.
     */
    public static void openContactAsync(final Address address, final Context context, final String subTitle) {
        if (address == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String email = address.getAddress();
                String name = address.getPersonal();
                email = email == null ? "" : email.trim();
                name = name == null ? "" : name.trim();
                openContactIntent(email, name, context, subTitle);
            }
        }).start();
    }

    /**
     * Passes the device's current language from PolicySdkToolsUtils, so the online policy page
     * follows the system locale.
     */
    public static void openPolicyOnline(Context context, String userAgreementTAG, String policyType, PolicySdk.PolicySdkCallback policySdkCallback) {
        PolicySdk.getOnlinePolicyMethod(context, PolicySdkToolsUtils.Companion.getLanguage(), policyType, userAgreementTAG, true, policySdkCallback);
    }

    /**
     * Replaces the whole stored Exchange map; entries missing from the argument are dropped.
     */
    public static void saveExchangeSettings(HashMap<String, String[]> settings) {
        saveSettingsMap(settings, "exchange_settings");
    }

    /**
     * Replaces the whole stored POP/IMAP map, like saveExchangeSettings, under its own preference
     * key.
     */
    public static void savePopImapSettings(HashMap<String, String[]> settings) {
        saveSettingsMap(settings, "popimap_settings");
    }

	    /**
	     * Writes the form that loadSyncErrorCounts reads: {12=3} becomes "12,3;". A null map
	     * stores an empty string, which the loader treats as no data. commit() writes
	     * synchronously, so the counts are on disk when this returns.
	     */
	    public static void saveSyncErrorCounts(HashMap<Long,Integer> map){
        StringBuilder sb = new StringBuilder();
        if(map != null) {
            for (Map.Entry<Long, Integer> entry : map.entrySet()) {
                Long accountId = entry.getKey();
                Integer count = entry.getValue();
                sb.append(accountId + "," + count + ";");
            }
        }
        Context context = Email.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE);
        prefs.edit().putString("sync_error_count", sb.toString()).commit();
	    }
	
    private static void saveSettingsMap(HashMap<String, String[]> settings, String preferenceKey) {
        if (preferenceKey == null) return;
        String data = "";
        if (settings != null) {
            for (Map.Entry<String, String[]> entry : settings.entrySet()) {
                String[] setting = entry.getValue();
                if (setting.length == 4) {
                    data += setting[0] + "," + setting[1] + "," + setting[2] + "," +
                            setting[3] + ";";
                }
            }
        }

        SharedPreferences prefs = Email.getAppContext()
                .getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE);
        // The whole string for this key is rewritten on each save, and commit() makes the write
        // synchronous.
        prefs.edit().putString(preferenceKey, data).commit();
    }

    /**
     * Copies the root's start, top and bottom padding onto the add-recipient button and uses the
     * given end padding; if the button is absent, nothing changes.
     */
    public static void setRecipientAddPadding(View rootView, int end){
        View view = rootView.findViewById(R.id.mz_recipient_add_btn);
        if(view != null){
            view.setPadding(rootView.getPaddingStart(),rootView.getPaddingTop(),end,rootView.getPaddingBottom());
        }
    }

    /**
     * Picks a list icon from the first group that matches, in the order written: apk first, the
     * unknown icon last. RAR and ZIP share one icon. For example, "application/pdf" gives the PDF
     * icon, and a null or unmatched type gives the unknown icon.
     */
    public static int getAttachmentIconRes(String mimeType) {
        if (MimeUtility.mimeTypeMatchesAny(mimeType, apkMimeTypes)) {
            return R.drawable.mz_ic_list_app_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, wordMimeTypes)) {
            return R.drawable.mz_ic_list_doc_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, htmlMimeTypes)) {
            return R.drawable.mz_ic_list_html_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, videoMimeTypes)) {
            return R.drawable.mz_ic_list_movie_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, audioMimeTypes)) {
            return R.drawable.mz_ic_list_music_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, pdfMimeTypes)) {
            return R.drawable.mz_ic_list_pdf_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, imageMimeTypes)) {
            return R.drawable.mz_ic_list_photo_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, powerPointMimeTypes)) {
            return R.drawable.mz_ic_list_ppt_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, textMimeTypes)) {
            return R.drawable.mz_ic_list_txt_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, excelMimeTypes)) {
            return R.drawable.mz_ic_list_xls_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, rarMimeTypes)) {
            return R.drawable.mz_ic_list_zip_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, zipMimeTypes)) {
            return R.drawable.mz_ic_list_zip_small;
        } else if (MimeUtility.mimeTypeMatchesAny(mimeType, vcardMimeTypes)) {
            return R.drawable.mz_ic_list_vcf_small;
        } else {
            return R.drawable.mz_ic_list_unknow_small;
        }
    }

    /**
     * Read–modify–write of one address's record in the protocol's map. The old record is removed
     * and the new one stored under the trimmed, lower-cased address, and then the whole map is
     * saved. Exchange records keep all three flags. POP/IMAP records keep only the pref flag and
     * store "0" for the other two, so isSmartPush and isMobileDirection are ignored for them.
     */
    public static void saveProtocolSettings(final String address, final String protocol,
                    final boolean isPrefDirection, final boolean isSmartPush, final boolean isMobileDirection) {
        if (Utility.isNullOrEmpty(address) || Utility.isNullOrEmpty(protocol)) {
            return;
        }
        final String addressKey = address.trim().toLowerCase();
        HashMap<String, String[]> settings = new HashMap<>();
        if ("eas".equals(protocol)){
            settings = getExchangeSettings();
            settings.remove(addressKey);
            final String[] setting = { addressKey, isPrefDirection ? "1" : "0",
                    isSmartPush ? "1" : "0", isMobileDirection ? "1" : "0"};
            settings.put(addressKey, setting);
            saveExchangeSettings(settings);
        } else {
            settings = getPopImapSettings();
            settings.remove(addressKey);
            final String[] setting = { addressKey, isPrefDirection ? "1" : "0", "0", "0"};
            settings.put(addressKey, setting);
            savePopImapSettings(settings);
        }
    }

    /**
     * Copies the row that src is currently on into cursor, reading every column with getString, so
     * numeric columns arrive as text. src must be on a valid row, and cursor must have the same
     * number of columns.
     */
    public static void copyCursorRow(MatrixCursor cursor, Cursor src) {
        String []copys = new String[src.getColumnCount()];
        int i = 0;
        while (i < src.getColumnCount()) {
            copys[i] = src.getString(i);
            i++;
        }
        cursor.addRow(copys);
    }

    /**
     * Prefers the view title and falls back to the folder name; when both are empty the current
     * title stays. The display options are set in every case.
     */
    public static void setActionBarTitle(ActionBar actionBar, String viewTitle,
                                         String folderDisplayName) {
        if (actionBar == null) {
            return;
        }

        if (!Utility.isNullOrEmpty(viewTitle)) {
            actionBar.setTitle(viewTitle);
        } else if (!Utility.isNullOrEmpty(folderDisplayName)) {
            actionBar.setTitle(folderDisplayName);
        }

        // The first argument gives the option bits to set and the second the mask they apply to,
        // so only those bits change.
        actionBar.setDisplayOptions(8, 8);
    }

    /**
     * Does nothing unless Email.enableActivityAnim is set. overridePendingTransition applies to
     * the transition just requested, so this must be called right after startActivity (show) or
     * finish (hide). Hiding plays no enter animation and slides the leaving screen out to the
     * right.
     */
    public static void activityAnim(Activity activity, boolean show) {
        if (Email.enableActivityAnim) {
            if (show) {
                activity.overridePendingTransition(R.anim.push_left_in,
                        R.anim.hold_out);
            } else {
                activity.overridePendingTransition(0,
                        R.anim.push_right_out);
            }
        }
    }

	    /**
	     * Asks PolicySdk for the newest "pp" policy state. The runnable runs on the UI thread only
	     * when the result code is 0, the policy is not the newest, the regrant flag is set and the
	     * runnable is non-null. A non-zero code is only logged. showPermissionPolicyDialog passes
	     * null, so there the check happens but nothing runs locally.
	     */
	    public static void runIfPolicyRegranted( final Activity activity, final Runnable runnable) {
    	try {
            PolicySdk.checkNewestPolicy(activity, true, PolicySdkToolsUtils.Companion.getLanguage(), "pp", policySdkResultBean -> {
                if (policySdkResultBean.getCode() == 0) {
                    if (!policySdkResultBean.getPolicyNewest() && policySdkResultBean.getPolicyRegrantFlag() && runnable != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runnable.run();
                            }
                        });
                    }
                } else Log.e("Email", "checkNewestPolicy error code = " + policySdkResultBean.getCode());
            });
        } catch (Exception ex) {
            Log.e("Email", "checkNewestPolicy Exception error = " + ex);
        }
    }

    /**
     * For every mailbox of the account, on a worker, brings the mailbox in line with the account's
     * lookback value. A mailbox whose value equals the account's is trimmed unless its type is one
     * of the three excluded. A mailbox with a larger value is trimmed and then stored with the
     * account's value. One with a smaller value is left as it is. Either argument equal to -1
     * makes the task a no-op. For example, account 3 and mailbox 5: the mailbox is trimmed and
     * saved as 3.
     */
    public static void updateSyncLookbackForAccount(final Context context, final long accountId, final int syncLookback) {
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the queued task does not hold a reference to an
                // activity.
                Context content = context.getApplicationContext();
                if (accountId == -1 || syncLookback == -1) {
                    return;
                }
                String[] MAIL_BOX_PROJECTION = {
                        "_id", "type",
                        "syncLookback", "syncInterval",
                };
                int MAIL_BOX_ID_COLUMN_ID = 0, MAIL_BOX_ID_COLUMN_TYPE = 1,
                        MAIL_BOX_ID_COLUMN_SYNC_LOOKBACK = 2,
                        MAIL_BOX_ID_COLUMN_SYNC_INTERVAL = 3;

                String where = "accountKey=" + accountId;
                Controller contr = Controller.getInstance();
                Cursor cursor = content.getContentResolver().query(
                        Mailbox.CONTENT_URI, MAIL_BOX_PROJECTION, where, null, null);
                try {
                    while (cursor.moveToNext()) {
                        long _accountId = accountId;
                        long _mailbpxId = cursor.getLong(MAIL_BOX_ID_COLUMN_ID);
                        long mailboxSyncLookback = cursor.getLong(MAIL_BOX_ID_COLUMN_SYNC_LOOKBACK);
                        int _type = cursor.getInt(MAIL_BOX_ID_COLUMN_TYPE);
                        int _interval = cursor.getInt(MAIL_BOX_ID_COLUMN_SYNC_INTERVAL);
                        // Checked on each row, so trimming stops part-way when the app is exiting;
                        // mailboxes already handled keep their changes.
                        if (Email.isExiting()) {
                            return;
                        }
                        if (mailboxSyncLookback == syncLookback) {
                            if (_type != 1 && _type != 2
                                    && _type != 8) {
                                EmailContent.Message.trimBySyncLookback(
                                        content, accountId, _mailbpxId, syncLookback, true);
                            }
                        } else if (mailboxSyncLookback > syncLookback) {
                            EmailContent.Message.trimBySyncLookback(content,
                                    accountId, _mailbpxId, syncLookback, true);
                            // A mailbox with a sync interval goes through
                            // Controller.updateSyncLookback. One whose interval is -1 only has its
                            // column written directly through the provider.
                            if (_interval != -1) {
                                contr.updateSyncLookback(_accountId, _mailbpxId, syncLookback);
                            } else {
                                ContentValues cv = new ContentValues();
                                cv.put("syncLookback", syncLookback);
                                Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, _mailbpxId);
                                content.getContentResolver().update(uri, cv, null, null);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Unlike runIfPolicyRegranted, the runnable runs on the UI thread after any answer from the
     * SDK, whatever the result code. Only an exception thrown by the request itself is caught, and
     * then the runnable does not run.
     */
    public static void runAfterPolicyCheck( final Activity activity, final Runnable runnable) {
        try {
            PolicySdk.checkNewestPolicy(activity, true, PolicySdkToolsUtils.Companion.getLanguage(), "pp", (policySdkResultBean -> {
                final Runnable callbackHandler = new Runnable() {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                };
                activity.runOnUiThread(callbackHandler);
            }));
        } catch (Exception ex) {
            Log.e("Email", "checkNewestPolicy Exception error = " + ex);
        }
    }

	    /**
	     * On one worker, first empties the trash if due, then reads every account whose lookback
	     * is not -1 and queues a separate updateSyncLookbackForAccount task for each. So the
	     * per-account trimming runs after this task has finished queuing, not inside it.
	     */
	    public static void applySyncLookbackToAccounts(final Context context){
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                autoEmptyTrashIfDue(context);
                Context ctx = context.getApplicationContext();
                String[] ACCOUNTS_PROJECTION = new String[]{"_id", "syncLookback"};
                int ACCOUNTS_COLUMN_ID = 0;
                int ACCOUNTS_COLUMN_SYNC_LOOKBACK = 1;
                Cursor c = null;
                try {
                    c = ctx.getContentResolver().query(Account.CONTENT_URI, ACCOUNTS_PROJECTION, "syncLookback!=-1", null, null);
                    while(c.moveToNext()) {
                        long accountId = c.getLong(ACCOUNTS_COLUMN_ID);
                        int syncLookback = c.getInt(ACCOUNTS_COLUMN_SYNC_LOOKBACK);
                        updateSyncLookbackForAccount(ctx, accountId, syncLookback);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
	    }

    public static void removeProtocolSetting(String address, String protocol) {
        if (Utility.isNullOrEmpty(address) || Utility.isNullOrEmpty(protocol)) {
            return;
        }

        HashMap<String, String[]> settings = new HashMap<>();
        if ("eas".equals(protocol)){
            settings = getExchangeSettings();
            settings.remove(address.trim().toLowerCase());
            saveExchangeSettings(settings);
        } else {
            settings = getPopImapSettings();
            settings.remove(address.trim().toLowerCase());
            savePopImapSettings(settings);
        }
    }

    /**
     * Below Android 12 (S) it returns true without checking. On S and later it returns true only
     * when exact alarms may be scheduled. Otherwise it returns false at once and, only when the
     * app is in the foreground and a top activity exists, posts a dialog to the main looper.
     * Agreeing in that dialog opens the system screen for this package.
     */
    public static boolean checkExactAlarmPermission(Context context, AlarmManager alarmManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                if (Email.getInstance().isInBackground()) {
                    return false;
                }
                Activity topActivity = ActivityManager.getInstance().getActivity();
                if (topActivity == null) {
                    return false;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AlertPermissionDialog dist = AlertPermissionDialog.newInstance(null);
                        dist.setCallback(new AlertPermissionDialog.Callback() {
                            @Override
                            public void onAgree() {
                                Uri uri = Uri.parse("package:" + context.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
                                // NEW_TASK is set because the context passed in may be the
                                // application context rather than an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });
                        // The top activity is cast to AppCompatActivity to reach its support
                        // fragment manager, so the dialog needs that activity type.
                        dist.show(((AppCompatActivity)topActivity).getSupportFragmentManager(), "alertDialog");
                    }
                });
                return false;
            }
        }
        return true;

	    }

	    /**
	     * Collects the ids of every type-4 mailbox across all accounts into one selection, then
	     * deletes each matching message through Controller.deleteMessage, one message at a time.
	     * With ids 7 and 19 the selection is "mailboxKey IN (7,19)". With no such mailbox, sb
	     * stays null and no message query runs. It blocks on provider queries, so callers run it
	     * from a worker.
	     */
	    private static void emptyTrash(Context context) {
        final Controller controller = Controller.getInstance();
        Cursor c = context.getContentResolver().query(Mailbox.CONTENT_URI, Mailbox.ID_PROJECTION,
                "type=4", null, null);
        StringBuilder sb = null;
        try {
            if (c != null && c.moveToFirst()) {
                sb = new StringBuilder("mailboxKey IN (" + c.getLong(0));
                while (c.moveToNext()) {
                    sb.append(',').append(c.getLong(0));
                }
                sb.append(')');
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (sb != null) {
            Cursor messages = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                    EmailContent.Message.ID_PROJECTION, sb.toString(), null, null);
            if (messages != null) {
                try {
                    messages.moveToPosition(-1);
                    while (messages.moveToNext()) {
                        controller.deleteMessage(messages
                                .getLong(0));
                    }
                } finally {
                    if (messages != null) {
                        messages.close();
                    }
                }
            }
        }
    }

    /**
     * Shows the first-run policy dialog. The two arrays are parallel: entry i of
     * PERMISSION_MEANING describes entry i of PERMISSION_NAME, and the contacts slot holds a
     * display string, not a permission constant. Accepting records agreement, optionally runs the
     * regrant check, sets both dialog flags, notifies Email and runs the post-agreement setup, in
     * that order. Declining finishes the activity. Any exception while building the dialog is
     * logged, and the activity stays open with no dialog.
     */
    public static void showPermissionPolicyDialog(final Activity activity, final boolean doRegranted) {
        Dialog policyDialog = null;
        try {
            final String[] PERMISSION_MEANING = new String[] {
                activity.getString(R.string.permission_summary_read_calendar),
                activity.getString(R.string.permission_summary_write_calendar),
                activity.getString(R.string.permission_summary_contacts),
                activity.getString(R.string.permission_summary_account),
                activity.getString(R.string.permission_summary_phone_state),
            };
            final String[] PERMISSION_NAME = new String[] {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,
                activity.getString(R.string.permission_title_contacts),
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE,
            };
            final String appName = activity.getString(R.string.app_name);
            final String policyAnnotate = activity.getString(R.string.policy_dialog_reminder);
            final CharSequence customTerms = buildPrivacyPolicySpan(activity);
            final String[] userAgreementTAG = new String[]{"pp"};
            policyDialog = PolicySdk.showCustomPolicyDialogRecord(activity, false, PERMISSION_NAME, PERMISSION_MEANING, appName, policyAnnotate, customTerms, userAgreementTAG, "",
                    (dialog, dismiss, take) -> {
                        if (take) {
                            Email.setPolicyAgreed(true);
                            if(doRegranted) {
                                runIfPolicyRegranted(activity, null);
                            }
                            setPermissionDialogShown(activity, true);
                            Email.onPolicyAgreed();
                            Email.initAfterPolicyAgreed(Email.getAppContext());
                        } else {
                            activity.finish();
                        }
                    });
        } catch (Exception ex) {
            Log.e("Email", " showPolicyDialog error " + ex);
        }
        // The SDK may return null or a dialog that is already showing; show is called only when a
        // dialog exists and is hidden.
        if (policyDialog != null && !policyDialog.isShowing()) {
            policyDialog.show();
        }
    }

    /**
     * Fills the attachment's cache file, created if needed, from the src URI. Only images with
     * forceCompress and canCompress set are re-encoded; anything else, or an image for which all
     * three decode rounds run out of memory, is copied byte for byte. A null decode throws
     * ImageCompressException out of this method with no fallback copy. The returned File is the
     * cache file in every case.
     */
    public static File compressAttachmentToFile(
            Context context, EmailContent.Attachment attachment, boolean forceCompress, long lengthLimited, String src)
            throws IOException, ImageCompressException {
        File file = AttachmentUtilities.getAttachmentCacheFile
                (context, attachment.mAccountKey, attachment.mId, true);
        if (!file.exists()) {
            file.createNewFile();
        }

        Uri uri = Uri.parse(src);


        boolean iscompressed = false;
        if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, MzUtility.imageMimeTypes)
                && forceCompress && attachment.canCompress) {
            int imgWidth = 0;
            int imgHeight = 0;
            InputStream inStream = null;

            int maxRound = 3;
            int round = 0;
            int divider = 2;
            // On out-of-memory, retry with a doubled sample size
            while (round++ < maxRound && !iscompressed) {
                Bitmap bitmap = null;
                Bitmap dstbmp = null;
                FileOutputStream outStream = null;

                try {
                    inStream = context.getContentResolver().openInputStream(uri);


                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first round decodes at half size in each dimension; each out-of-memory
                    // retry doubles the sample size, to 4 and then 8.
                    options.inSampleSize = divider;
                    bitmap = BitmapFactory.decodeStream(inStream, null, options);

                    if (bitmap == null) {
                        throw new ImageCompressException();
                    } else {
                        outStream = new FileOutputStream(file);
                        // This first JPEG write only measures how large the half-size image is on
                        // disk; the scale below is taken from that file size, and the file is
                        // overwritten later.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                        inStream.close();
                    }

                    // Rotates about the centre by the EXIF orientation so the output is upright.
                    // Orientation is not copied into the new file, so viewers do not rotate it a
                    // second time.
                    Matrix matrix = new Matrix();
                    int orientation = getImageOrientation(context, attachment);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180,bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270
                            || orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        float degree = (orientation == ExifInterface.ORIENTATION_ROTATE_90) ? 90 : 270;
                        matrix.postRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                    }

                    // Scaling each side by sqrt(limit/size) scales the pixel count, and roughly
                    // the JPEG size, by limit/size. For example, limit 2,000,000 and file
                    // 8,000,000 give sqrt(0.25) = 0.5: half width, half height, about a quarter of
                    // the bytes. Math.min keeps the scale at 1 when the file is already under the
                    // limit, so the image is never enlarged.
                    float scale = Math.min(1f, (float) Math.sqrt((double) lengthLimited / file.length()));
                    matrix.postScale(scale, scale);

                    dstbmp = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    imgWidth = dstbmp.getWidth();
                    imgHeight = dstbmp.getHeight();

                    // createBitmap may return the source itself when the matrix changes nothing,
                    // so the source is recycled only when a new bitmap was made.
                    if (dstbmp != bitmap) {
                        while(!bitmap.isRecycled()){
                            bitmap.recycle();
                            System.gc();
                        }
                    }

                    outStream = new FileOutputStream(file);
                    // The final write overwrites the measuring file at quality 90; this pass sets
                    // imgWidth and imgHeight, which the EXIF copy below uses.
                    dstbmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                    outStream.flush();
                    outStream.close();
                    while(!dstbmp.isRecycled()){
                        dstbmp.recycle();
                        System.gc();
                    }

                    iscompressed = true;
                } catch (OutOfMemoryError err) {
                    iscompressed = false;
                    divider *= 2;
                } finally {
                    while(bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                        System.gc();
                    }
                    while(dstbmp != null && !dstbmp.isRecycled()){
                        dstbmp.recycle();
                        System.gc();
                    }
                    if (inStream != null) {
                        try {
                            inStream.close();
                            inStream = null;
                        } catch (IOException ioex) {

                        }
                    }
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException ioex) {

                        }
                    }
                }
            }

            // EXIF is copied only for JPEG sources, only after a successful round (sizes above
            // zero) and only when the URI resolves to a real file path that ExifInterface can
            // open.
            if (MimeUtility.mimeTypeMatches(attachment.mMimeType, "image/jpeg")) {
                if (imgWidth > 0 && imgHeight > 0) {
                    final String realPath = com.velberia.ex.photo.util.ImageUtils.getRealPathFromURI
                            (context, uri);
                    if (realPath != null) {
                        copyExifAttributes(realPath, file.getAbsolutePath(), imgWidth, imgHeight);
                    }
                }
            }
        }

        // The byte-for-byte copy used whenever no compressed image was written; stream errors
        // propagate as IOException.
        if (!iscompressed) {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;

            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                outputStream = new FileOutputStream(file);
                IOUtils.copy(inputStream, outputStream);
                outputStream.flush();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioex) {

                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ioex) {

                    }
                }
            }
        }


        return file;
    }

    /**
     * Shows the withdrawal dialog. On confirm, it uploads a withdrawal record, and only in the
     * SDK's callback does it finish the activity, notify Email and call clearApplicationUserData.
     * That call erases all of the app's data and stops its process, so nothing after it should be
     * relied on. Cancel only dismisses the dialog. Exceptions while building the dialog are
     * printed and no dialog appears.
     */
    public static void showWithdrawPolicyDialog(final Activity mParent) {
        try {
            String appName = mParent.getString(R.string.remove_policy_title);
            final String[] userAgreementTAG = new String[]{"pp"};
            final CharSequence policyDialogTip = buildRemovePolicySpan(mParent);
            String policyWithDrawBtn = mParent.getString(R.string.remove_policy);
            Dialog policyDialog = PolicySdk.showWithdrawalDialog(mParent, appName, policyDialogTip,
                    mParent.getString(R.string.cancel_action), policyWithDrawBtn,
                    new PermissionDialogBuilder.OnPermissionClickListener() {
                        @Override
                        public void onPermissionClick(
                                DialogInterface dialogInterface, boolean dismiss, boolean ok) {
                            if (ok) {
                                PolicySdk.autoUploadRecord(
                                        mParent, userAgreementTAG, "", "3", new PolicySdk.PolicySdkCallback() {
                                            @Override
                                            public void getResult(PolicySdkResultBean policySdkResultBean) {
                                                mParent.finish();
                                                Email.onPolicyWithdrawn();
                                                ((android.app.ActivityManager) mParent.getSystemService(
                                                        Context.ACTIVITY_SERVICE)).clearApplicationUserData();
                                            }
                                        });
                            } else {
                                dialogInterface.dismiss();
                            }
                        }
                    }
            );
            if (policyDialog != null && !policyDialog.isShowing()) {
                policyDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tags copied verbatim when the source has them. The F-number is converted separately in
     * copyExifAttributes, and orientation is left out on purpose.
     */
    private static final String[] exifTags = {
        ExifInterface.TAG_DATETIME,
        ExifInterface.TAG_MAKE,
        ExifInterface.TAG_MODEL,
        ExifInterface.TAG_FLASH,
        ExifInterface.TAG_GPS_LATITUDE,
        ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_LATITUDE_REF,
        ExifInterface.TAG_GPS_LONGITUDE_REF,
        ExifInterface.TAG_GPS_ALTITUDE,
        ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_GPS_TIMESTAMP,
        ExifInterface.TAG_GPS_DATESTAMP,
        ExifInterface.TAG_WHITE_BALANCE,
        ExifInterface.TAG_FOCAL_LENGTH,
        ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    /**
     * Writes a subset of the source's EXIF into the destination file, setting the width and length
     * tags to the dimensions passed in. Any Throwable, including a failure to open either file, is
     * swallowed, so the destination may end up without the copied tags.
     */
    public static void copyExifAttributes(String srcPath, String dstPath, int width, int height) {

        // 读取 EXIF (只读取必要的属性，过程中要恢复到正立时的状态，所以不拷贝方向属性)
        ExifInterface srcExif = null;
        ExifInterface dstExif = null;

        try {
            srcExif = new ExifInterface(srcPath);
            dstExif = new ExifInterface(dstPath);

            // The destination's pixels are the scaled, rotated output, so its real dimensions are
            // written rather than the source's.
            dstExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
            dstExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));

            // 拷贝属性到目标文件
            for (String tag: exifTags) {
                String value = srcExif.getAttribute(tag);
                if (value != null) {
                    dstExif.setAttribute(tag, value);
                }
            }

            // Rewrites the F-number as a rational in tenths, rounded to the nearest tenth: "2.2"
            // gives 2.2*10+0.5 = 22.5, truncated to 22, so "22/10"; "1.8" gives "18/10". A value
            // that does not parse as a float is skipped.
            String f = srcExif.getAttribute(ExifInterface.TAG_F_NUMBER);
            if (f != null) {
                try  {
                    float fv = Float.parseFloat(f);
                    String fstr = String.valueOf((int) (fv * 10 + 0.5f)) + "/10";
                    dstExif.setAttribute(ExifInterface.TAG_F_NUMBER, fstr);
                }
                catch (NumberFormatException nbex) {

                }
            }

            // Nothing is written to the destination file until this call.
            dstExif.saveAttributes();
        } catch (Throwable th) {

        }
    }

    /**
     * Shows the renew dialog. Agreeing runs the same steps as the first-run accept, without the
     * regrant check. Declining uploads a decline record and finishes the activity at once without
     * waiting for the upload; a failed upload is only logged. Exceptions while building the dialog
     * are printed.
     */
    public static void showRenewPolicyDialog(final Activity activity) {
        try {
            final String appName = activity.getString(R.string.app_name);
            final String[] userAgreementTAG = new String[]{"pp"};
            final CharSequence policyDialogTip = buildRenewPolicySpan(activity);
            final String btnCancel = activity.getString(R.string.policy_button_decline);
            final String btnConfirm = activity.getString(R.string.policy_button_agree);
            Dialog policyDialog = PolicySdk.showBasicDialogRecord(activity, appName, policyDialogTip,
                    btnCancel, btnConfirm,userAgreementTAG, "", new PermissionDialogBuilder.OnPermissionClickListener() {
                        @Override
                        public void onPermissionClick(DialogInterface dialogInterface, boolean dismiss, boolean isRenew) {
                            if (isRenew) {
                                Email.setPolicyAgreed(true);
                                setPermissionDialogShown(activity, true);
                                Email.onPolicyAgreed();
                                Email.initAfterPolicyAgreed(Email.getAppContext());
                            } else {
                                PolicySdk.autoUploadRecord(
                                        activity, userAgreementTAG, "", "0", new PolicySdk.PolicySdkCallback() {
                                            @Override
                                            public void getResult(PolicySdkResultBean policySdkResultBean) {
                                                if (policySdkResultBean.getCode() != 0) {
                                                    Log.e("Email", "showRenewPolicyDialog autoUploadRecord FAIL");
                                                }
                                            }
                                        });
                                activity.finish();
                            }
                        }
                    });
            if (policyDialog != null && !policyDialog.isShowing()) {
                policyDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The message view's attachment as read from its row: an attachment whose file is there (its content uri) counts
     * as loaded, and an image or video gets its picture ({@link #prepareAttachmentImage}).
     */
    public static void loadAttachmentThumbnail(Context context, EmailContent.Attachment attachment) {
        // Only status 0 is moved forward; any other load status is kept, even when the content URI
        // is set.
        if (attachment.loadStatus == 0 && attachment.mContentUri != null) {
            attachment.loadStatus = 2;
        }
        prepareAttachmentImage(context, attachment);
    }

    /** Whether the message view fetches the attachment without being asked: a picture that is not there yet. */
    public static boolean shouldAutoDownload(String mimeType, String contentUri) {
        return contentUri == null && MimeUtility.mimeTypeMatchesAny(mimeType, imageMimeTypes);
    }

    public static void prepareAttachmentImage(Context context, EmailContent.Attachment attachment) {

        boolean attachmentCanPreview = MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, imageMimeTypes);
        if (attachment.mMimeType.equals("image/tiff")) {
            attachmentCanPreview = false;
        }

        attachment.canPreview = false;

        InputStream inStream = null;
        try {

            inStream = context.getContentResolver().openInputStream(Uri.parse(attachment.mContentUri));

            // Sets the preview type from a flag bit before any MIME check, so it applies to every
            // attachment type.
            if ((attachment.mFlags & 0x1000) != 0) {
                attachment.previewType = 2;
            }

            if (attachmentCanPreview) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decode: it fills outWidth and outHeight without allocating pixels,
                // and the returned bitmap is null.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, options);
                inStream.close();

                attachment.width = options.outWidth;
                attachment.height = options.outHeight;
                // Preview needs both sides positive (a failed bounds decode gives -1) and both
                // below maxImageSize.
                attachment.canPreview = (options.outWidth > 0 && options.outHeight > 0)
                        && (options.outWidth < maxImageSize && options.outHeight < maxImageSize);

                int orientation = getImageOrientation(context, attachment);
                Matrix matrix = new Matrix();
                boolean needTransform = false;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    needTransform = true;
                    matrix.setRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270
                        || orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    needTransform = true;
                    float degree = (orientation == ExifInterface.ORIENTATION_ROTATE_90) ? 90 : 270;
                    // For 90° or 270° the reported width and height are swapped, so callers lay
                    // out the image as it will look upright.
                    attachment.width = options.outHeight;
                    attachment.height = options.outWidth;
                    matrix.setRotate(degree);
                }

                // Rewrite the cached file upright
                if (needTransform) {
                    try {
                        File file = AttachmentUtilities.getAttachmentCacheFile(
                                context, attachment.mAccountKey, attachment.mId, true);

                        // Decodes the full image again from the cache file, not the content URI,
                        // reusing options with bounds-only turned off. An out-of-memory error or
                        // an exception in this block leaves the file unrotated and is ignored.
                        FileInputStream fin = new FileInputStream(file);
                        options.inJustDecodeBounds = false;
                        try {
                            bitmap = BitmapFactory.decodeStream(fin, null, options);
                        } finally {
                            fin.close();
                        }

                        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, false);
                        if (dstbmp != bitmap) {
                            bitmap.recycle();
                        }

                        if (file.exists()) {
                            file.delete();
                            file.createNewFile();
                        }

                        FileOutputStream fout = new FileOutputStream(file);
                        // The cache file now holds upright pixels with no orientation tag, so a
                        // later getImageOrientation on it should find no rotation to apply.
                        dstbmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        fout.flush();
                        fout.close();
                        while(!dstbmp.isRecycled()){
                            dstbmp.recycle();
                            System.gc();
                        }
                    } catch (OutOfMemoryError |Exception ex) {
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ioex) {

                }
            }
        }

        // Runs after the preview step whether or not it succeeded; an image thumbnail uses the
        // list's thumbnail width in pixels.
        if (attachment.mContentUri != null) {
            if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, imageMimeTypes)) {
                attachment.thumbnail =
                        createAttachmentThumbnail(context, attachment, context.getResources().getDimensionPixelSize(R.dimen.attachment_list_thumbnail_width));
            } else if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, videoMimeTypes)) {
                attachment.thumbnail = getVideoThumbnail(context, attachment);
            }
        }
    }

    /**
     * Empties the trash when the due time has passed. The interval is stored as a string of days;
     * "-1" turns the feature off. The default due time "-1" makes the first check due at once. The
     * next due time, now plus interval days (for "7", now + 604,800,000 ms), is committed before
     * emptying, so a crash while emptying does not repeat the run. Stored strings that do not
     * parse throw NumberFormatException to the caller.
     */
    public static void autoEmptyTrashIfDue(final Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE);
        String autoEmpty = sp.getString("auto_empty_trash", "-1");
        String dueTime = sp.getString("empty_trash_time", "-1");
        if (!"-1".equals(autoEmpty)) {
            int interval = Integer.parseInt(autoEmpty);
            long due = Long.parseLong(dueTime);
            long now = System.currentTimeMillis();

            if (now >= due) {
                sp.edit().putString("empty_trash_time", String.valueOf(now + ((long) interval) * 24 * 60 * 60 * 1000)).commit();
                emptyTrash(context);
            }
        }
    }

    /**
     * Pixel height of the status bar plus the default action bar height.
     */
    public static int getActionBarHeight(Context context) {
        int statusHeight = ResourceUtils.getStatusBarHeight(context);
        int barHeight = context.getResources().
                getDimensionPixelOffset(R.dimen.mz_action_bar_default_height_appcompat);
        return statusHeight + barHeight;
    }

    /**
     * Finds a contact for the email through the contacts email lookup URI. If one exists, it opens
     * that contact; otherwise it opens the contacts screen with insert extras, using the name or,
     * when the name is empty, the address. email and name must be non-null. A lookup failure is
     * printed and treated as no contact. The literal string "null" as email is sent as "".
     * NEW_TASK is set because openContactAsync calls this from a worker thread with any context.
     */
    public static void openContactIntent(final String email,
                final String name, final Context context, final String subTitle) {
        Uri uri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));
        Uri lookup = null;
        try{
            lookup = ContactsContract.Data.getContactLookupUri(context.getContentResolver(), uri);
        }catch (Exception e){
            e.printStackTrace();
        }

        String emailAddress = email.equals("null") ? "" : email;
        boolean contactExist = lookup != null;

        if (contactExist) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(lookup, "vnd.android.cursor.dir/data");
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddress);
            intent.putExtra(ContactsContract.Intents.Insert.ACTION, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            intent.putExtra("com.android.contacts.extra.TITLE_EXTRA", context.getString(R.string.app_name));
            // As in the insert branch, a failure of this reflective key lookup only leaves the
            // subtitle out.
            try{
                intent.putExtra(
                        (String) Reflect.on(
                                "android.provider.MzContactsContract$MzIntents$MzUI")
                                .get("SUB_TITLE_EXTRA_KEY"), subTitle);
            }catch (Exception e){

            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android.cursor.dir/data");
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddress);
            final String displayName = name.length() == 0 ? emailAddress : name;
            intent.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
            intent.putExtra(ContactsContract.Intents.Insert.ACTION, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.android.contacts.extra.TITLE_EXTRA", context.getString(R.string.app_name));
            try{
                intent.putExtra(
                        (String) Reflect.on(
                                "android.provider.MzContactsContract$MzIntents$MzUI")
                                .get("SUB_TITLE_EXTRA_KEY"), subTitle);
            }catch (Exception e){

            }
            context.startActivity(intent);
        }
    }

	    /**
	     * Builds a square list thumbnail with rounded corners, side targetWidth = iconWidth - 2,
	     * decoding the image twice: once for bounds, once sampled. It returns null for non-image
	     * types, a missing content URI, any exception or out-of-memory error. An image no larger
	     * than the target on both sides is kept at its own size and shape.
	     */
	    public static Bitmap createAttachmentThumbnail(Context context, EmailContent.Attachment attachment, int iconWidth){
        int targetWidth = iconWidth - 2;
        if (MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, imageMimeTypes) && attachment.mContentUri != null) {
            int orientation = MzUtility.getImageOrientation(context, attachment);
            Uri uri = Uri.parse(attachment.mContentUri);
            Bitmap orgBitmap = null;
            Bitmap dstBitmap = null;
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                int imgWidth = options.outWidth;
                int imgHeight = options.outHeight;
                // Width and height are swapped for 90° and 270° before the sample size is chosen,
                // so the decision uses the upright shape.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    imgWidth = options.outHeight;
                    imgHeight = options.outWidth;
                }
                float scale = 1.0f;
                // The scale is the shorter side divided by the target, used only when that side
                // exceeds the target. A landscape or square image whose height is over the target
                // uses height/target. A portrait image whose width is over the target uses
                // width/target. Anything else keeps 1. For example, 4000×3000 with target 120
                // gives 3000/120 = 25.
                if (imgWidth < imgHeight || imgHeight <= targetWidth) {
                    if (imgHeight > imgWidth && imgWidth > targetWidth) {
                        scale = imgWidth / (float) targetWidth;
                    }
                } else {
                    scale = imgHeight / (float) targetWidth;
                }
                // Truncated to an int. BitmapFactory treats the sample size as a hint and may
                // round it down to a power of two, so the shorter decoded side stays at or above
                // the target.
                options.inSampleSize = (int) scale;
                options.inJustDecodeBounds = false;
                inputStream = context.getContentResolver().openInputStream(uri);
                orgBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
                Matrix matrix = new Matrix();
                int orgWidth = orgBitmap.getWidth();
                int orgHeight = orgBitmap.getHeight();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180,orgWidth / 2.0f, orgHeight / 2.0f);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    float degree = (orientation == ExifInterface.ORIENTATION_ROTATE_90) ? 90 : 270;
                    matrix.postRotate(degree, orgWidth / 2.0f, orgHeight / 2.0f);
                }
                // Crop a centered square and scale it to the target size
                int clipDst = Math.abs(orgWidth - orgHeight) / 2;
                if(orgWidth > targetWidth || orgHeight > targetWidth) {
                    if (orgWidth >= orgHeight) {
                        float resize = targetWidth / (float) orgHeight;
                        matrix.postScale(resize, resize);
                        dstBitmap = Bitmap.createBitmap(orgBitmap, clipDst, 0, orgHeight, orgHeight, matrix, false);
                    } else if (orgHeight > orgWidth) {
                        float resize = targetWidth / (float) orgWidth;
                        matrix.postScale(resize, resize);
                        dstBitmap = Bitmap.createBitmap(orgBitmap, 0, clipDst, orgWidth, orgWidth, matrix, false);
                    }
                } else {
                    dstBitmap = orgBitmap;
                }
                // The decoded bitmap is recycled only when a new cropped bitmap replaced it. The
                // cropped bitmap itself is not recycled after rounding, because roundBitmapCorners
                // draws into a fresh bitmap.
                if (dstBitmap != orgBitmap) {
                    orgBitmap.recycle();
                }
                return roundBitmapCorners(dstBitmap);
            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            } finally {
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Runs only when resetImap is true. On a worker, for each account it finds the mailbox of type
     * 3, skips it when that mailbox is missing or set to push, otherwise writes syncInterval -2
     * and asks Controller to refresh that account's sync.
     */
    public static void resetMailboxSyncInterval(final Context contex, boolean resetImap) {
        if (resetImap) {
            EmailAsyncTask.runAsync(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = contex.getContentResolver().query(
                            Account.CONTENT_URI, Account.CONTENT_PROJECTION, null, null, null);
                    try {
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            Account account = new Account();
                            account.restore(cursor);
                            long mailboxId = Mailbox.findMailboxOfType(
                                    contex, account.mId, 3);
                            Mailbox box = Mailbox.restoreMailboxWithId(contex, mailboxId);
                            if (box == null || box.mSyncInterval == Account.CHECK_INTERVAL_PUSH) {
                                continue;
                            }
                            ContentValues cv = new ContentValues();
                            cv.put("syncInterval", -2);
                            contex.getContentResolver().update(Mailbox.CONTENT_URI, cv,
                                    "_id=" + mailboxId, null);
                            Controller.getInstance().refreshAccountSync(account.mId, true);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            });
        }
    }

    /**
     * Returns the attachment size limit in bytes: 50 MiB (52,428,800) for Exchange accounts and
     * for addresses ending in the checked domain, otherwise 25 MiB (26,214,400), including for a
     * null account.
     */
    public static int getAccountAttachmentSizeLimit(Account account, Controller controller){
        if(account != null) {
            if(controller.isExchangeAccount(account)){
                return 50 * 1024 * 1024;
            }

            if(account.mEmailAddress.endsWith("vendor.example")) {
                return 50 * 1024 * 1024;
            }
        }
        return 25 * 1024 * 1024;
    }

    /**
     * Sets both flags that isPermissionDialogComplete reads, in the named preferences file.
     * apply() writes to disk asynchronously, though the in-memory values are visible at once.
     */
    public static void setPermissionDialogShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.android.email_preferences", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("permission_dialog_show", shown).apply();
        prefs.edit().putBoolean("permission_dialog_new _policy_show", shown).apply();
    }

    /**
     * Milliseconds left until quiet hours end, or 0 when outside them. Unlike
     * isInNotDisturbPeriod, it does not check whether the feature is switched on. With the
     * defaults 22:00–08:00 and now 23:00 (82,800,000): 28,800,000 + (86,400,000 − 82,800,000) =
     * 32,400,000, nine hours. At 07:00: 28,800,000 − 25,200,000 = 3,600,000, one hour.
     */
    public static long getNotDisturbRemainingMillis(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.android.email_preferences", Context.MODE_PRIVATE);
        long startTime = prefs.getLong("not_disturb_start_time", 79200000);
        long endTime = prefs.getLong("not_disturb_end_time", 28800000);
        Calendar calendar = Calendar.getInstance();
        long nowTime = calendar.getTimeInMillis() +
                calendar.get(Calendar.ZONE_OFFSET) +
                calendar.get(Calendar.DST_OFFSET);
        // milliseconds since local midnight
        nowTime = nowTime % 86400000L;

        if (startTime < endTime) {
            return ((nowTime > startTime) && (nowTime < endTime)) ? endTime - nowTime : 0;
        } else {
            return (nowTime > startTime) ? endTime + (86400000L - nowTime) : (nowTime < endTime ? endTime - nowTime : 0);
        }
    }

    public static void openAttachment(Context context, EmailContent.Attachment attachment) {
        String errorHint = null;
        {
            if (attachment == null) {
                errorHint = context.getString(R.string.attachment_info_unknown);
            } else if (attachment.mContentUri == null) {
                attachment = EmailContent.Attachment.restoreAttachmentWithId(context, attachment.mId);
                if (attachment == null || attachment.mContentUri == null) {
                    errorHint = context.getString(R.string.attachment_info_unknown);
                }
            }
        }

        if (errorHint != null) {
            Utility.showToast(context, errorHint);
            return;
        }


        File file = AttachmentUtilities.getAttachmentFile(context, attachment.mAccountKey, attachment.mId);
        if (!file.exists()) {
            Utility.showToast(context, context.getResources().getString(R.string.attachment_have_been_removed));
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = attachment.mMimeType;
        if (type != null && type.startsWith("image/")) {
            intent.putExtra("message_id", attachment.mMessageKey);
        }
        if (type != null && type.startsWith("video/")) {
            intent.putExtra("playSource", 6);
            intent.putExtra("video_title", attachment.mFileName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (type != null && type.startsWith("audio/")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (WPSUtils.isWpsInstalled(context) && WPSUtils.isOfficeFile(attachment.mFileName)) {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("cn.norvavio.moffice.lite.meizu");
        }

        Uri fileUri = Uri.parse(attachment.mContentUri);
        Log.i("Email", "OPEN:" + fileUri + ", type：" + type);

        intent.putExtra("com.meizu.email.AttachmentFileName", attachment.mFileName);
        intent.putExtra("com.meizu.email.AttachmentFilePath", file.getAbsolutePath());
        intent.setDataAndType(fileUri, type);
        // The read grant lets the receiving app open the content URI even though it does not own
        // that provider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i("Email", "ActivityNotFoundException: " + e.getMessage());
            intent.setDataAndType(fileUri, "*/*");
            intent.setPackage(null);
            context.startActivity(intent);
        } catch (java.lang.SecurityException e) {
            e.printStackTrace();
            errorHint = context.getString(R.string.attachment_info_unknown);
        }
        if (errorHint != null) {
            Utility.showToast(context, errorHint);
        }
    }

    private static HashMap<String, String[]> getExchangeSettings() {
        return loadSettingsMap("exchange_settings");
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc". It
     * returns null for a null name, a name without a dot, or one ending in a dot such as
     * "readme.".
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null || fileName.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (ext == null || ext.length() == 0) {
                return null;
            }
            return ext;
        }
    }

    /**
     * A length of zero gets its own message; any other length is shown with formatFileSize, for
     * example 1536 as "2KB".
     */
    public static String getDownloadHint(Context context, float length) {
        return length == 0 ? context.getString(R.string.message_view_down_email_zero) :
                context.getString(R.string.message_view_down_email, formatFileSize(length));
    }

    /**
     * Returns the EXIF orientation of an image attachment's content through ThumbnailUtils. It
     * returns ORIENTATION_UNDEFINED for null or non-image attachments, a missing URI, or a lookup
     * error. Compression, preview and thumbnails use it to decide how to rotate.
     */
    public static int getImageOrientation(Context context, EmailContent.Attachment attachment) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;

        if (attachment == null || !MimeUtility.mimeTypeMatchesAny(attachment.mMimeType, imageMimeTypes)) {
            return orientation;
        }

        String fileUri = attachment.mContentUri;
        if (fileUri != null) {
            try {
                Uri uri = Uri.parse(fileUri);
                orientation = ThumbnailUtils.getOrientation(context, uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return orientation;
    }

	    /**
	     * Builds the first-run policy text by putting the policy name into the template. Only the
	     * first occurrence of the name becomes a link, drawn without underline in the terms
	     * colour, and tapping it opens the policy through the SDK. The formatted text must contain
	     * the name; otherwise indexOf gives -1 and setSpan throws.
	     */
	    private static CharSequence buildPrivacyPolicySpan(final Context context) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        final String userAgreementTAG = context.getString(R.string.settings_category_privacy_policy);
        String userPolicyB = context.getString(R.string.settings_category_privacy_policy_b);
        String policyDialogTipAfter = String.format(context.getString(R.string.mz_permission_policy_description_f10), userPolicyB);
        span.append(policyDialogTipAfter);
        int userAgreementBStart = policyDialogTipAfter.indexOf(userPolicyB);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PolicySdk.openPolicyByMethod(context, true, userAgreementTAG, "pp");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.permission_custom_terms_color));
            }
        }, userAgreementBStart, userAgreementBStart + userPolicyB.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
	    }

    /**
     * Thrown by compressAttachmentToFile when the image stream cannot be decoded into a bitmap.
     */
    public static class ImageCompressException extends Exception {

    }

    private static HashMap<String, String[]> getPopImapSettings() {
        return loadSettingsMap("popimap_settings");
    }

    private static HashMap<String, String[]> loadSettingsMap(String preferenceKey) {
        if (preferenceKey == null) return null;

        HashMap<String, String[]> settings = new HashMap<>();
        SharedPreferences prefs = Email.getAppContext().getSharedPreferences(
                "com.android.email_preferences", Context.MODE_PRIVATE);
        String data = prefs.getString(preferenceKey, null);
        if (Utility.isNullOrEmpty(data)) {
            return settings;
        }
        String[] items = data.split(";");
        for (String item: items) {
            if (!Utility.isNullOrEmpty(item)) {
                String[] setting = item.split(",");
                if (setting.length == 3 || setting.length == 4) {
                    // upgrade three-field entries to the four-field form
                    if (setting.length == 3) {
                        setting = new String[]{setting[0], "1", setting[1], setting[2]};
                    }
                    settings.put(setting[0].trim().toLowerCase(), setting);
                }
            }
        }
        return settings;
    }

    /**
     * With a total of zero it shows a plain loading message, so a known size is needed before
     * progress numbers appear.
     */
    public static String getLoadProgressText(Context context, float loadedLength, float totalLength) {
        return totalLength == 0 ? context.getString(R.string.message_view_loading_message) :
                context.getString(R.string.message_load_progress,
                        formatFileSize(loadedLength), formatFileSize(totalLength));
    }

	    /**
	     * Every match of the policy name becomes a link that opens the online policy with no
	     * callback. The name is compiled as a regular expression, so any regex characters in that
	     * string act as pattern syntax.
	     */
	    private static CharSequence buildRemovePolicySpan(final Context context) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        final String userAgreementTAG = context.getString(R.string.settings_category_privacy_policy);
        String policyDialogTipAfter = context.getString(
                R.string.remove_policy_summary, userAgreementTAG, userAgreementTAG);
        span.append(policyDialogTipAfter);
        Pattern pattern = Pattern.compile(context.getString(R.string.settings_category_privacy_policy_b));
        Matcher matcher = pattern.matcher(policyDialogTipAfter);
        while (matcher.find()) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    MzUtility.openPolicyOnline(context, userAgreementTAG, "pp", null);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(R.color.permission_custom_terms_color));
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return span;
	    }

	    /**
	     * Built like buildPrivacyPolicySpan but from the renew template; the template must contain
	     * the policy name, or setSpan throws on index -1.
	     */
	    private static CharSequence buildRenewPolicySpan(final Context context) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        final String userAgreementTAG = context.getString(R.string.settings_category_privacy_policy);
        String userPolicyB = context.getString(R.string.settings_category_privacy_policy_b);
        String policyDialogTipAfter = String.format(context.getString(R.string.mz_renew_permission_policy_description_f10), userPolicyB);
        span.append(policyDialogTipAfter);
        int userAgreementBStart = policyDialogTipAfter.indexOf(userPolicyB);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PolicySdk.openPolicyByMethod(context, true, userAgreementTAG, "pp");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(context.getResources().getColor(R.color.permission_custom_terms_color));
            }
        }, userAgreementBStart, userAgreementBStart + userPolicyB.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
	    }

    /**
     * Draws an anti-aliased rounded rectangle with a 6-pixel corner radius into a new ARGB_8888
     * bitmap of the same size. SRC_IN then keeps the source's pixels only where that shape was
     * painted, so the corners become transparent. The source bitmap is left untouched and not
     * recycled; null gives null.
     */
    public static Bitmap roundBitmapCorners(Bitmap bitmap){
        if (bitmap == null) return null;
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, 6, 6, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0,0, paint);
        return resultBitmap;
    }

    /**
     * With full addresses on, "user@host" becomes "[user@host]". Otherwise it is split at the last
     * '@' into "[user][host]". An address without '@' makes substring throw, and the address is
     * then returned unchanged without brackets.
     */
    public static String formatAddressForEas(String address) {
        String formatted = address;
        if (!Eas.useFullAddress) {
            try {
                int index = address.lastIndexOf('@');
                formatted = "[" + address.substring(0, index) + "][" + address.substring(index + 1) + "]";
            } catch (Exception ex) {
                formatted = address;
            }
        } else {
            formatted = "[" + formatted + "]";
        }
        return formatted;
    }

	    /**
	     * Below 1024 the size is shown in whole bytes, below 1,048,576 in whole KB, otherwise in
	     * MB with at most one decimal place. For example, 512 gives "512B", 1,572,864 gives
	     * "1.5MB" and 2048 gives "2KB". DecimalFormat rounds half-even by default, so 1536 (1.5
	     * KB) gives "2KB" while 2560 (2.5 KB) also gives "2KB".
	     */
	    public static String formatFileSize(float size) {
        DecimalFormat df = new DecimalFormat("0");
        DecimalFormat dfDecimal = new DecimalFormat("0.#");
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024) + "KB";
        } else {
            return dfDecimal.format(size / 1048576) + "MB";
        }
	    }
    /**
     * Same thresholds, units and rounding as formatFileSize: 512 gives "512B" and 3,145,728 gives
     * "3MB".
     */
    public static String formatByteSize(float size) {
        DecimalFormat df = new DecimalFormat("0");
        DecimalFormat dfDecimal = new DecimalFormat("0.#");
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024) + "KB";
        } else {
            return dfDecimal.format(size / 1048576) + "MB";
        }
	
    }
}
