package com.android.emailcommon.utility;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.threadpool.ThreadPool;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.emailcommon.provider.EmailContent;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    /** The Samsung-era screens' Verizon carrier switch: this program is no carrier build. */
    public static final boolean IS_CARRIER_VZW = false;
    /** Whether this is Samsung's T model (its account list deletes through a selection mode): not this device. */
    public static final boolean IS_DEVICE_T = false;
    /** The Samsung VASTA device model (its list rows have no hover pop-ups); this is none. */
    public static final boolean IS_DEVICE_VASTA = false;
    /** Whether this is Samsung's Mega 2 or its e-project model: not this device. */
    public static final boolean IS_DEVICE_MEGA2 = false;
    public static final boolean IS_DEVICE_EPROJECT = false;

    /** Whether the device is a Samsung Note model (its pen's split screen): not this device. */
    public static boolean isNoteModel(android.content.Context context) {
        return false;
    }

    /** Whether the device lacks Samsung's mobile print service: this one has none. */
    public static boolean notSupportMobilePrint(android.content.Context context) {
        return true;
    }
    /** An e-mail address, and a domain name, as the platform's patterns match them. */
    public static final java.util.regex.Pattern EMAIL_ADDRESS = android.util.Patterns.EMAIL_ADDRESS;
    public static final java.util.regex.Pattern DOMAIN_NAME = android.util.Patterns.DOMAIN_NAME;
    /** A carrier's live demo unit (a shop's demo phone with a prepared mailbox): this is none. */
    public static final boolean IS_CARRIER_LIVEDEMOUNIT = false;
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final Charset US_ASCII_CHARSET = Charset.forName("US-ASCII");
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * The uri of the device's enterprise policy provider for e-mail settings, which the device
     * administration of the Samsung builds' devices serves; other devices have none.
     */
    public static String getEmailPolicy() {
        return "content://com.sec.enterprise.policy/EmailPolicy";
    }

    /**
     * The uri of the device's enterprise policy provider for the accounts of the device (whether one
     * may be added or removed); other devices have none.
     */
    public static String getDeviceAccountPolicy() {
        return "content://com.sec.enterprise.policy/DeviceAccountPolicy";
    }

    /**
     * The uri of the device's enterprise policy provider for Exchange accounts (its certificate
     * rules); other devices have none.
     */
    public static String getExchangePolicy() {
        return "content://com.sec.enterprise.policy/ExchangeAccountPolicy";
    }

    /** The uri of the device's enterprise policy provider for certificates; other devices have none. */
    public static String getCertificatePolicy() {
        return "content://com.sec.enterprise.policy/CertificatePolicy";
    }

    /**
     * The device policy provider's text answer (its first column) to the method, asked with the
     * arguments; the default where the device has no such provider or it gives no answer.
     */
    public static String getStringFromSecContentProvider(Context context, String policyUri,
            String[] selectionArgs, String method, String defaultValue) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(policyUri), null, method,
                selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtils.error("Utility", "No answer from the device policy provider: " + e);
        }
        return defaultValue;
    }

    /**
     * The device policy provider's answer (its first column, "true" or "false") to the method,
     * asked with the arguments; the default where the device has no such provider or it gives
     * no answer.
     */
    public static boolean getBooleanFromSecContentProvider(Context context, String policyUri,
            String[] selectionArgs, String method, boolean defaultValue) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(policyUri), null, method,
                selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return "true".equalsIgnoreCase(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            LogUtils.error("Utility", "No answer from the device policy provider: " + e);
        }
        return defaultValue;
    }

    /**
     * The uri of the device's enterprise policy provider for POP3/IMAP accounts (it keeps their
     * passwords for device management); other devices have none.
     */
    public static String getEmailAccountPolicy() {
        return "content://com.sec.enterprise.policy/EmailAccountPolicy";
    }

    /**
     * The device policy provider's number answer (its first column) to the method, asked with the
     * arguments; the default where the device has no such provider or it gives no answer.
     */
    public static long getLongFromSecContentProvider(Context context, String policyUri,
            String[] selectionArgs, String method, long defaultValue) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(policyUri), null, method,
                selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            LogUtils.error("Utility", "No answer from the device policy provider: " + e);
        }
        return defaultValue;
    }

    /** getLongFromSecContentProvider's answer as an int. */
    public static int getIntFromSecContentProvider(Context context, String policyUri, String[] selectionArgs,
            String method, int defaultValue) {
        return (int) getLongFromSecContentProvider(context, policyUri, selectionArgs, method, defaultValue);
    }

    /** Whether the device syncs no SMS with an account: this program syncs none. */
    public static boolean notSupportSMS(Context context) {
        return true;
    }

    /** Whether the account is a Microsoft consumer mail account (Hotmail, Outlook.com, Live, MSN), by its address. */
    public static boolean isHotmailAccount(com.android.emailcommon.provider.Account account) {
        String address = account == null || account.mEmailAddress == null ? "" : account.mEmailAddress.toLowerCase();
        String domain = address.substring(address.indexOf('@') + 1);
        return domain.startsWith("hotmail.") || domain.startsWith("outlook.") || domain.startsWith("live.")
                || domain.equals("msn.com");
    }

    /** The whole stream read as text in the given charset. */
    public static String readInputStream(InputStream in, String charset) throws IOException {
        return org.apache.commons.io.IOUtils.toString(in, charset);
    }

    /** The text that the address answers (read as UTF-8). */
    public static String getUrlContent(String url) throws IOException {
        try (InputStream in = new java.net.URL(url).openStream()) {
            return new String(org.apache.commons.io.IOUtils.toByteArray(in), UTF8_CHARSET);
        }
    }

    /** Writes the text to the file (a debug dump). */
    public static void writeToFile(String content, String path) throws IOException {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            out.write(content.getBytes(UTF8_CHARSET));
        }
    }

    /** Whether the text is null or empty. */
    /**
     * The uri of a stored notification ringtone (a setting's string); a setting with none (null or empty) is silent,
     * which is no uri.
     */
    public static Uri getEmailRingtoneUri(Context context, String ringtone) {
        return TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The bytes read as US-ASCII text (an IMAP folder name in modified UTF-7). */
    public static String fromAscii(byte[] b) {
        return new String(b, US_ASCII_CHARSET);
    }

    /** The text as US-ASCII bytes. */
    public static byte[] toAscii(String s) {
        return s.getBytes(US_ASCII_CHARSET);
    }
    private static final ThreadLocalDateFormat BASIC_DATE_FORMAT = new ThreadLocalDateFormat("yyyyMMdd");
    private static final CursorGetter<Long> LONG_GETTER = new CursorGetter<Long>() {
        @Override
        public Long get(Cursor cursor, int column) {
            return cursor.getLong(column);
        }
    };
    private static final CursorGetter<String> STRING_GETTER = new CursorGetter<String>() {
        @Override
        public String get(Cursor cursor, int column) {
            return cursor.getString(column);
        }
    };
    private static final CursorGetter<byte[]> BLOB_GETTER = new CursorGetter<byte[]>() {
        @Override
        public byte[] get(Cursor cursor, int column) {
            return cursor.getBlob(column);
        }
    };
    private static final CursorGetter<Integer> INT_GETTER = new CursorGetter<Integer>() {
        @Override
        public Integer get(Cursor cursor, int column) {
            return cursor.getInt(column);
        }
    };

    private static final ThreadLocalDateFormat DATE_TIME_FORMAT = new ThreadLocalDateFormat("yyyyMMdd'T'HHmmss'Z'");
    private static final ThreadLocalDateFormat DATE_FORMAT = new ThreadLocalDateFormat("yyyy-MM-dd");
    private static final ThreadLocalDateFormat DATE_TIME_ISO_FORMAT = new ThreadLocalDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final ThreadLocalDateFormat DATE_TIME_MILLIS_FORMAT = new ThreadLocalDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final Pattern GMT_OFFSET_PATTERN = Pattern.compile("GMT([-+]\\d{4})$");
    private static Handler mainHandler;

    /** The column of the first row that the query gives, or null without one. */
    public static String getFirstRowString(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int column) {
        return getFirstRowString(context, uri, projection, selection, selectionArgs, sortOrder,
                column, null);
    }

    /** The columns of the first row that the query gives, as strings, or null without a row. */
    public static String[] getRowColumns(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                selectionArgs, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String[] values = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = cursor.getString(i);
            }
            return values;
        }
    }

    /** The columns of the row of that id under the base uri, as strings, or null without it. */
    public static String[] getRowColumns(Context context, Uri baseUri, long id,
            String... columns) {
        return getRowColumns(context, ContentUris.withAppendedId(baseUri, id), columns, null,
                null);
    }

    /** Whether the device is a mainland China model: its OS region says CN. */
    public static boolean isMainlandChinaModel() {
        return "CN".equals(com.android.email.feature.SystemPropertyUsage.OS_REGION.readProperty());
    }

    /** Whether the device is a phone-tablet ("fonblet") model: a large screen, not a tablet's extra large one. */
    public static boolean isFonbletModel() {
        int size = android.content.res.Resources.getSystem().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether the app runs in a work container (a managed profile). */
    public static boolean isInContainer(Context context) {
        android.os.UserManager userManager = context.getSystemService(android.os.UserManager.class);
        return userManager != null && userManager.isManagedProfile();
    }

    /** The ZTE builds' product feature switches (preset accounts, carrier, print): none is on here. */
    public static boolean testTargetCopy(String feature) {
        return false;
    }

    /** Whether the device runs Samsung's Knox single-user mode, with its sign-on agent: this host does not. */
    public static boolean isSamsungSingleuser(Context context) {
        return false;
    }

    /** Whether the device is one of the ZTE builds' targets: it is none of them. */
    public static boolean testTargetCopy(String... targets) {
        return false;
    }

    /** The Samsung builds' tablet flag: this program's device is a phone. */
    public static final boolean IS_DEVICE_TB = false;

    /** Whether the ZTE builds' overseas (AT&T) provider list is shown: not on this program. */
    public static boolean isOverseaProviderlistNeeded() {
        return false;
    }

    /** Whether this is the ZTE builds' China Telecom build (its 189 signature): it is not. */
    public static boolean istelecom() {
        return false;
    }

    /**
     * The ZTE builds' storage helpers: the device's shared storage (the "external" card and, where
     * it is emulated on internal memory, the "virtual" one are the same volume here).
     */
    public static boolean isICSMountedExternalStorage(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getICSExternalStorageDirectory(Context context) {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean IsICSUsingVirtualSDcard(Context context) {
        return Environment.isExternalStorageEmulated();
    }

    public static String getICSVirtualStorageDirectory(Context context) {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The ZTE builds' 8 GB eMMC product switch: off here. */
    public static boolean isEMAIL_IS_8G_EMMC() {
        return false;
    }

    /** The name the system gives the storage volume that holds path; the path itself if none. */
    public static String getDescriptionByPath(Context context, String path) {
        android.os.storage.StorageManager storageManager =
                context.getSystemService(android.os.storage.StorageManager.class);
        android.os.storage.StorageVolume volume =
                storageManager == null ? null : storageManager.getStorageVolume(new File(path));
        return volume == null ? path : volume.getDescription(context);
    }

    /** " IN ('a','b')": the selection of a column's rows whose value is one of the values. */
    public static String generateInClauseSelection(String[] values) {
        StringBuilder selection = new StringBuilder(" IN (");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                selection.append(',');
            }
            selection.append(android.database.DatabaseUtils.sqlEscapeString(values[i]));
        }
        return selection.append(')').toString();
    }

    /** The column of the first row that the query gives, or the default without one. */
    public static String getFirstRowString(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int column,
            String defaultValue) {
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                selectionArgs, sortOrder)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(column) : defaultValue;
        }
    }

    /** The column of the first row that the query gives, or the default without one. */
    public static long getFirstRowLong(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int column,
            long defaultValue) {
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                selectionArgs, sortOrder)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(column) : defaultValue;
        }
    }

    public static String computeHashId (String s) {
        String email = s;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance ("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        md.update(Utility.encodeUtf8(email));
        return Integer.toString ((Utility.truncateDigest(md.digest())) );
    }

    static int truncateDigest(byte[] digest) {
        // Take 31 bits worth of the hash, from a variable location in the hash.
        int part = digest[19] & 0x0F;
        int result = ((digest[part] & 0x7F) << 24);
        result |= ((digest[part + 1] & 0xFF) << 16);
        result |= ((digest[part + 2] & 0xFF) << 8);
        result |= (digest[part + 3] & 0xFF);
        return result;
    }



    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    public static boolean isNotContinuationByte(byte value)
    {
        return (value & 0xC0) != 0x80;
    }

    public static boolean isValidPort(TextView view) {
        CharSequence text = view.getText();
        boolean result = false;

        if (TextUtils.isEmpty(text) ){
            return result;
        }

        try {
            Integer port = Integer.parseInt(text.toString());
            if ((port.intValue() > 0) && (port.intValue() < 65536)) {
                result = true;
            }
            return result;
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    public static boolean isTextViewNotEmpty(TextView view) {
        return !TextUtils.isEmpty(view.getText());
    }

    public static boolean isValidUrlView(TextView view) {
        return isValidUrl(view.getText().toString());
    }

    public static boolean isValidUrl(String url) {
        String host = url.trim();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        try
        {
            new URI("http", null, host, -1, null, null, null);
            return true;
        } catch (URISyntaxException e) {
        }
        return false;
    }

    private static Object writePasswordFile(File file, String psw, ThreadPool.JobContext jobContext) {
        if (file != null) {
            try (Writer writer = new FileWriter(file)) {
                writer.write(psw);
            } catch (IOException e) {
                LogUtils.error("Utility", "writePswToFile  e " + e.getMessage());
            }
        }
        return null;
    }

    @VisibleForTesting
    public static GregorianCalendar parseDateToCalendar(String date)
            throws ParseException
    {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        if (date.length() <= 8) {
            Date parsed = BASIC_DATE_FORMAT.parseDate(date);
            calendar.setTime(parsed);
        }
        else {
            Date parsed = DATE_TIME_FORMAT.parseDate(date);
            calendar.setTime(parsed);
        }
        return calendar;
    }

    public static long parseDateToMillis(String date) throws ParseException {
        return parseDateToCalendar(date).getTimeInMillis();
    }

    public static long parseEmailDateTimeToMillis(String date) throws ParseException {
        return parseEmailDateTimeWithOffsetToMillis(date, null);
    }

    public static long parseEmailDateTimeWithOffsetToMillis(String date, String offsetTo)
            throws ParseException
    {
        boolean utc = !TextUtils.isEmpty(date) && date.contains("Z");
        String id = "GMT";
        if (!TextUtils.isEmpty(offsetTo) && !utc) {
            id = id + offsetTo;
        }
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(id));
        Date parsed;
        if (date.length() <= 10) {
            parsed = DATE_FORMAT.parseDate(date);
            calendar.setTime(parsed);
        } else if (date.length() <= 20) {
            String pattern = utc ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd'T'HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getTimeZone(id));
            DATE_TIME_ISO_FORMAT.set(format);
            parsed = DATE_TIME_ISO_FORMAT.parseDate(date);
            calendar.setTime(parsed);
        } else {
            parsed = DATE_TIME_MILLIS_FORMAT.parseDate(date);
            calendar.setTime(parsed);
        }
        Object[] args = new Object[4];
        args[0] = date;
        args[1] = offsetTo;
        args[2] = id;

        long timeInMillis = calendar.getTimeInMillis();
        args[3] = Long.valueOf(timeInMillis);
        LogUtils.debug("Utility", "parseEmailDateTimeToMillis date: %s offsetTo: %s id: %s time: %s", args);
        return timeInMillis;
    }

    public static String readFileToString(String fileName) {
        File file = new File(fileName);
        String body = null;
        if (!file.exists()) {
            LogUtils.error("Utility", "File does not exist: " + file);
        } else {

            BufferedReader reader = null;
            try {
                StringBuilder buffer = new StringBuilder();
                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\n");
                }
                body = buffer.toString();
            } catch (IOException e) {
                LogUtils.error("Utility", "readBodyFile Error reading file: " + file, new Object[]{e});
                body = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // Nothing more to do when closing fails
                    }
                }
            }
        }
        return body;
    }

    /** The text of a file of the app's assets, or null when it can't be read. */
    public static String readAsset(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.error("Utility", "readAsset Error reading asset: " + assetName, new Object[]{e});
            return null;
        }
    }

    public static String toCrLf(String text) {
        return text.replace("\r", "").replace("\n", "\r\n");
    }

    public static void showToastResource(Context context, int resId) {
        String message = context.getResources().getString(resId);
        showToast(context, message);
    }

    /** The other builds' form of showToastResource. */
    public static void showToast(Context context, int resId) {
        showToastResource(context, resId);
    }

    public static void showToast(final Context context, final String message) {
        getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
        });
    }

    public static byte[] encodeAscii(String text) {
        return encode(US_ASCII_CHARSET, text);
    }

    public static byte[] encodeUtf8(String text) {
        return encode(UTF8_CHARSET, text);
    }

    public static String savePasswordToFile(Context context, String uuid, final String password) {
        File fileName = getEncryptedFile(context, uuid);
        if (TextUtils.isEmpty(password)) {
            // No text.  Just delete the file, if any
            if (fileName != null && !fileName.delete()) {
                LogUtils.verbose("Utility", "writePswToFile did not delete text file for %d",uuid);
            }
            return "";
        }
        ThreadPool.getInstance().submit(jc -> writePasswordFile(fileName, password, jc), null, "", false);
        if (fileName != null) {
            return fileName.getAbsolutePath();
        }
        return "";
    }

    public static boolean contains(Object[] array, Object value) {
        return indexOf(array, value) >= 0;
    }

    /** Equal strings, two nulls included. */
    public static boolean areStringsEqual(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int indexOf(Object[] array, Object value) {
        int length = array.length;
        for (int j = 0; j < length; j++) {
            if (array[j].equals(value)) {
                return j;
            }
        }
        return -1;
    }

    static Uri unifyUri(Uri uri) {
        if ((uri != null) && ("content".equals(uri.getScheme())) && (EmailContent.AUTHORITY.equals(uri.getAuthority()))) {
            uri = EmailContent.uriWithLimit(uri, 1);
        }
        return uri;
    }

    public static String byteToHex(int value) {
        return appendHex(new StringBuilder(), value).toString();
    }

    public static StringBuilder appendHex(StringBuilder builder, int value) {
        builder.append("0123456789ABCDEF".charAt((value & 0xFF) >> 4));
        builder.append("0123456789ABCDEF".charAt(value & 0xF));
        return builder;
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task, boolean mayInterruptIfRunning) {
        if ((task != null) && (task.getStatus() != AsyncTask.Status.FINISHED)) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    public static void cancelTaskAndInterrupt(AsyncTask<?, ?, ?> task) {
        cancelTask(task, true);
    }

    /** Scrolls the list, on the activity's UI thread, until the row at the position shows. */
    public static void listViewSmoothScrollToPosition(android.app.Activity activity,
            android.widget.ListView listView, int position) {
        activity.runOnUiThread(() -> listView.smoothScrollToPosition(position));
    }

    public static String join(Object[] values, char separator) {
        String str = null;
        if (values == null) {
            return str;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            builder.append(values[i].toString());
            if (i < -1 + values.length) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /** The name of the file behind a uri: the provider's display name, else the last path segment. */
    public static String getContentFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * Samsung's Sensitive Data Protection locks a saved file that holds mail with the user's
     * screen lock, where the device runs its engine. This host has no such engine, so no saved
     * file needs registering with it.
     */
    public static void registerSensitiveFileWithSdpIfNecessary(Context context, String path) {
    }

    public static File createNewFile(File directory, String fileName) throws IOException {
        return createUniqueFile(NewFileCreator.DEFAULT_CREATOR, directory, fileName);
    }

    static File createUniqueFile(NewFileCreator creator, File directory, String fileName) throws IOException
    {
        File fi = new File(directory, fileName);
        boolean ret = creator.create(fi);

        if (ret) {
            return fi;
        } else {
            int i = fileName.lastIndexOf('.');
            String baseName;
            String extension;
            if (i != -1) {
                baseName = fileName.substring(0, i);
                extension = fileName.substring(i);
            } else {
                baseName = fileName;
                extension = "";
            }
            for (int k = 2; k < Integer.MAX_VALUE; k++) {
                File numberedFile = new File(directory, baseName + "-" + k + extension);
                if (creator.create(numberedFile)) {
                    return numberedFile;
                }
            }
            return null;
        }
    }


    private static String decode(Charset charset, byte[] bytes)
    {
        if (bytes == null) {
            return null;
        }
        CharBuffer charBuffer = charset.decode(ByteBuffer.wrap(bytes));
        return new String(charBuffer.array(), 0, charBuffer.length());
    }

    public static void setStrictMode(boolean vmDeaths)
    {
        StrictMode.setThreadPolicy(vmDeaths ? new StrictMode.ThreadPolicy.Builder().detectAll().build()
                : StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(vmDeaths ? new StrictMode.VmPolicy.Builder().detectAll().build()
                : StrictMode.VmPolicy.LAX);
    }

    private static byte[] encode(Charset charset, String text)
    {
        if (text == null) {
            return null;
        }
        ByteBuffer byteBuffer = charset.encode(CharBuffer.wrap(text));
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        return bytes;
    }

    public static String decodeAscii(byte[] bytes) {
        return decode(US_ASCII_CHARSET, bytes);
    }

    public static String decodeUtf8(byte[] bytes) {
        return decode(UTF8_CHARSET, bytes);
    }

    public static String getInitialUpperCase(String text) {
        if (TextUtils.isEmpty(text)) { //判空
            return "";
        }
        char c = text.charAt(0);
        String initial;
        //如果是Unicode扩展字符集CJK_B/D的情况，input为两个char表示一个字符，需截取两个char的情况
        //当存在Character.isHighSurrogate(c)为true时，input长度必大于1，input.substring(0,2)  长度为2
        if (Character.isHighSurrogate(c)) {
            initial = text.substring(0, 2);
        } else {
            initial = String.valueOf(c);
        }
        return initial.toUpperCase(Locale.ENGLISH);
    }

    private static File getEncryptedFile(Context context, String name) {
        File file = null;
        File directory = new File(context.getFilesDir(), "encrypted/");
        if ((!directory.isDirectory()) && (!directory.mkdirs())) {
            LogUtils.error("Utility", "Could not create directory for body file, and mkdirs failed");
        } else {
            file = new File(directory, name + ".txt");
        }
        return file;
    }

    interface NewFileCreator
    {
        boolean create(File file)
                throws IOException;

        NewFileCreator DEFAULT_CREATOR = new NewFileCreator() {
            @Override
            public boolean create(File file) throws IOException {
                return file.createNewFile() ;
            }
        };

    }

    public interface CursorGetter<T>
    {
        T get(Cursor cursor, int column);
    }

    public static <T> T queryFirstRowColumn(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int column, T defaultValue, CursorGetter<T> getter)
    {
        Uri unifiedUri = unifyUri(uri);
        if (unifiedUri == null) {
            LogUtils.error("Utility", "getFirstRowColumn uri is null");
            return defaultValue;
        }
        Cursor cursor = ResourcesUtils.getContextOrDefault(context).getContentResolver()
                .query(unifiedUri, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return getter.get(cursor, column);
                }
            } finally {
                cursor.close();
            }
        }
        return defaultValue;
    }

    public static Integer queryFirstInteger(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int column, Integer defaultValue)
    {
        return queryFirstRowColumn(context, uri, projection, selection, selectionArgs, sortOrder, column, defaultValue, INT_GETTER);
    }

    public static Long queryFirstLong(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int column, Long defaultValue)
    {
        return queryFirstRowColumn(context, uri, projection, selection, selectionArgs, sortOrder, column, defaultValue, LONG_GETTER);
    }

    public static String queryFirstString(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int column)
    {
        return queryFirstStringOrDefault(context, uri, projection, selection, selectionArgs, sortOrder, column, null);
    }

    public static String queryFirstStringOrDefault(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int column, String defaultValue)
    {
        return queryFirstRowColumn(context, uri, projection, selection, selectionArgs, sortOrder, column, defaultValue, STRING_GETTER);
    }

    /** Runs the work on a background thread of the program's pool; the task it hands back stands for the work. */
    public static android.os.AsyncTask<Void, Void, Void> runAsync(final Runnable runnable) {
        return new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        }.executeOnExecutor(command -> ThreadPool.getInstance().submit(jc -> {
            command.run();
            return null;
        }, null, "", false));
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static String[] queryRowColumns(Context context, Uri uri, long id, String... columns)
    {
        return queryColumns(context, ContentUris.withAppendedId(uri, id), columns, null, null);
    }

    public static String[] queryColumns(Context context, Uri contentUri, String[] columnProjection,
                                        String selection, String[] selectionArgs) {
        String[] values = new String[columnProjection.length];
        Cursor cursor = ResourcesUtils.getContextOrDefault(context).getContentResolver()
                .query(contentUri, columnProjection, selection, selectionArgs, null);

        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            for (int i = 0;i < columnProjection.length;i++) {
                values[i] = cursor.getString(i);
            }
        } finally {
            cursor.close();
        }
        return values;
    }


    /**
     * The plain-text bodies of the task, note and message web views are shown as html with live
     * links, in passes: this one appends the text to the html with each web address made a link,
     * and notes in linkSpans where each of those links starts and ends in the html.
     */
    public static void reloadUiFromBodyProcessUrl(String text, StringBuffer html,
            ArrayList<Integer> linkSpans) {
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        int last = 0;
        while (matcher.find()) {
            html.append(text, last, matcher.start());
            String url = matcher.group();
            String href = url.contains("://") ? url : "http://" + url;
            linkSpans.add(html.length());
            html.append("<a href=\"").append(href).append("\">").append(url).append("</a>");
            linkSpans.add(html.length());
            last = matcher.end();
        }
        html.append(text, last, text.length());
    }

    /** The e-mail addresses of the html outside the web links become mailto links (units). */
    public static void reloadUiFromBodyProcessEmail(String html, ArrayList<Integer> linkSpans,
            ArrayList<Comparable> units) {
        addLinkUnits(html, Patterns.EMAIL_ADDRESS.matcher(html), "mailto:", linkSpans, units);
    }

    /** The phone numbers of the html outside the web links become tel links (units). */
    public static void reloadUiFromBodyProcessPhoneNumber(String html,
            ArrayList<Integer> linkSpans, ArrayList<Comparable> units) {
        addLinkUnits(html, Patterns.PHONE.matcher(html), "tel:", linkSpans, units);
    }

    private static void addLinkUnits(String html, Matcher matcher, String scheme,
            ArrayList<Integer> linkSpans, ArrayList<Comparable> units) {
        while (matcher.find()) {
            boolean inLink = false;
            for (int i = 0; i + 1 < linkSpans.size(); i += 2) {
                if (matcher.start() < linkSpans.get(i + 1) && matcher.end() > linkSpans.get(i)) {
                    inLink = true;
                    break;
                }
            }
            if (!inLink) {
                String found = matcher.group();
                units.add(new LinkUnit(matcher.start(), matcher.end(),
                        "<a href=\"" + scheme + found + "\">" + found + "</a>"));
            }
        }
    }

    /** The html with each unit's text replaced by its link; of overlapping units the first stays. */
    @SuppressWarnings("unchecked")
    public static String rebuildBodyText(String html, ArrayList<Comparable> units) {
        Collections.sort((List) units);
        StringBuilder result = new StringBuilder();
        int last = 0;
        for (Comparable unit : units) {
            LinkUnit link = (LinkUnit) unit;
            if (link.mStart >= last) {
                result.append(html, last, link.mStart).append(link.mReplacement);
                last = link.mEnd;
            }
        }
        return result.append(html.substring(last)).toString();
    }

    /** A piece of the html, from start to end, that a link replaces; ordered by its start. */
    public static class LinkUnit implements Comparable<LinkUnit> {
        final int mStart;
        final int mEnd;
        final String mReplacement;

        LinkUnit(int start, int end, String replacement) {
            mStart = start;
            mEnd = end;
            mReplacement = replacement;
        }

        @Override
        public int compareTo(LinkUnit other) {
            return Integer.compare(mStart, other.mStart);
        }
    }

    private static class ThreadLocalDateFormat extends ThreadLocal<SimpleDateFormat> {
        private final String pattern;

        public ThreadLocalDateFormat(String pattern) {
            this.pattern = pattern;
        }

        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            format.setCalendar(calendar);
            return format;
        }

        public Date parseDate(String text)
                throws ParseException {
            return (super.get().parse(text));
        }
    }

    /**
     * An existing account, other than the one allowed, that the same setup would duplicate: one on
     * the same receiving server with the same login, or with the same address. Null when none is.
     */
    public static com.android.emailcommon.provider.Account findExistingAccount(Context context,
            long allowAccountId, String hostName, String userLogin, String email) {
        for (com.android.emailcommon.provider.Account account
                : com.android.emailcommon.provider.Account.restoreAccounts(context)) {
            if (account.mId == allowAccountId) {
                continue;
            }
            com.android.emailcommon.provider.HostAuth recv = account.getOrCreateHostAuthRecv(context);
            boolean sameServer = hostName != null && hostName.equalsIgnoreCase(recv.mAddress)
                    && TextUtils.equals(userLogin, recv.mLogin);
            boolean sameAddress = email != null && email.equalsIgnoreCase(account.mEmailAddress);
            if (sameServer || sameAddress) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account with this address, or null (the Huawei carrier hook's form; its flag tells no kind of account
     * apart among the program's accounts).
     */
    public static com.android.emailcommon.provider.Account findExistingAccount(Context context, String email,
            boolean flag) {
        return findExistingAccount(context, -1L, null, null, email);
    }

    /** The same, for an account on the receiving server with the login (the Motorola setup's form: no address). */
    public static com.android.emailcommon.provider.Account findExistingAccount(Context context,
            long allowAccountId, String hostName, String userLogin) {
        return findExistingAccount(context, allowAccountId, hostName, userLogin, null);
    }

    /**
     * The Meizu settings let go of what a fragment kept once it is detached. The platform's fragments keep nothing
     * after onDetach that this build would have to clear, so there is nothing to let go of.
     */
    public static void detachFragment(android.app.Fragment fragment) {
    }

    /** The name in pinyin: each Chinese character as its pinyin, the other characters as they are. */
    public static String getPinYin(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String pinyin = com.android.email.contact.ContactHelper.getCharType(c) == 2
                    ? com.android.email.contact.ContactHelper.getSinglePinyin(String.valueOf(c)) : null;
            sb.append(TextUtils.isEmpty(pinyin) ? String.valueOf(c) : pinyin);
        }
        return sb.toString();
    }

    /** The letter the name is listed under (its pinyin initial for a Chinese name), upper case. */
    public static String getPinYinFirstLetter(String name) {
        return com.android.email.contact.ContactHelper.getFirstLetter(name);
    }

    /** The place of a pinyin's first letter in the alphabet (0 for a), 26 when it begins with none. */
    public static int getFirstLetterNumber(String pinYin) {
        if (TextUtils.isEmpty(pinYin)) {
            return 26;
        }
        char c = Character.toLowerCase(pinYin.charAt(0));
        return c >= 'a' && c <= 'z' ? c - 'a' : 26;
    }

    /** Runs the work on the main thread: now when called there, else posted to it. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /** Makes the address a VIP (the program's VIP contacts, through the VIP list). */
    public static void addVipContact(Context context, String address) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(com.android.emailcommon.provider.EmailContent.VIPListColumns.EMAIL_ADDRESS, address);
        context.getContentResolver().insert(com.android.emailcommon.provider.EmailContent.VIPListColumns.CONTENT_URI,
                values);
    }

    /** The number of VIP senders (the VIP list's rows). */
    public static int getVipCount(Context context) {
        return com.android.emailcommon.provider.EmailContent.count(context,
                com.android.emailcommon.provider.EmailContent.VIPListColumns.CONTENT_URI);
    }

    /** The VIP senders' addresses, as a set. */
    public static java.util.Set<String> getVipListaddressAsSet(Context context) {
        return new java.util.HashSet<>(java.util.Arrays.asList(getVipListaddress(context)));
    }

    /** Whether the device's secure data protection keeps the mail bodies apart: the program has none, so false. */
    public static boolean isSdpEnabled() {
        return false;
    }

    /** Whether the device's secure data protection is locked now: the program has none, so false. */
    public static boolean isSdpActive() {
        return false;
    }

    /** Whether the address is one of the VIP senders (in any case). */
    public static boolean isVip(String address, Context context) {
        if (address == null) {
            return false;
        }
        for (String vip : getVipListaddress(context)) {
            if (address.equalsIgnoreCase(vip)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the device is a Galaxy Note II (device name t0...), whose flash the notifications may use. */
    public static final boolean IS_DEVICE_T0 = android.os.Build.DEVICE != null
            && android.os.Build.DEVICE.startsWith("t0");

    /** Runs performAction for each stored account's id, in the background (execute() starts it). */
    public abstract static class ForEachAccount extends android.os.AsyncTask<Void, Void, Void> {
        private final Context mContext;

        public ForEachAccount(Context context) {
            mContext = context.getApplicationContext();
        }

        protected abstract void performAction(long accountId);

        @Override
        protected Void doInBackground(Void... params) {
            for (com.android.emailcommon.provider.Account account
                    : com.android.emailcommon.provider.Account.restoreAccounts(mContext)) {
                performAction(account.mId);
            }
            return null;
        }
    }

    /** The name of a filter folder: the program has no filter folders, so none. */
    public static String getDisplayNameForFilter(Context context, long filterId) {
        return "";
    }

    /** The VIP senders' addresses. */
    public static String[] getVipListaddress(Context context) {
        java.util.List<String> addresses = new java.util.ArrayList<>();
        try (android.database.Cursor c = context.getContentResolver().query(
                com.android.emailcommon.provider.EmailContent.VIPListColumns.CONTENT_URI,
                new String[] {com.android.emailcommon.provider.EmailContent.VIPListColumns.EMAIL_ADDRESS},
                null, null, null)) {
            while (c != null && c.moveToNext()) {
                addresses.add(c.getString(0));
            }
        }
        return addresses.toArray(new String[0]);
    }

    /** addVipContact, telling whether the address is a VIP now. */
    public static boolean addVipContactAndReport(Context context, String address) {
        addVipContact(context, address);
        return isDuplicateVip(context, address);
    }

    /** Whether the address is already a VIP sender. */
    public static boolean isDuplicateVip(Context context, String address) {
        return address != null && EmailContent.count(context, EmailContent.VIPListColumns.CONTENT_URI,
                "lower(" + EmailContent.VIPListColumns.EMAIL_ADDRESS + ")=lower(?)", new String[] {address}) > 0;
    }

    /**
     * Drops the suggested VIP senders whose address is a VIP already; how many. The FavoriteContact
     * view leaves the VIP addresses out itself, so none is left to drop.
     */
    public static int getFavoriteContactIfAdded(Context context) {
        return 0;
    }

    /** The suggested VIP senders by name, with their photos from the device's contacts when asked. */
    public static ArrayList<EmailContent.FavoriteContact> getFavoriteContactFromEmailDB(Context context,
            boolean withPhotos) {
        ArrayList<EmailContent.FavoriteContact> contacts = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(EmailContent.FavoriteContact.CONTENT_URI,
                new String[] {EmailContent.RECORD_ID, EmailContent.FavoriteContact.CONTACT_NAME,
                        EmailContent.FavoriteContact.EMAIL_ADDRESS},
                null, null, EmailContent.FavoriteContact.CONTACT_NAME)) {
            while (c != null && c.moveToNext()) {
                contacts.add(new EmailContent.FavoriteContact(c.getLong(0), c.getString(1), c.getString(2),
                        withPhotos ? getContactPhoto(context, c.getString(2)) : null));
            }
        }
        return contacts;
    }

    private static android.graphics.Bitmap getContactPhoto(Context context, String address) {
        try (Cursor c = context.getContentResolver().query(
                android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {android.provider.ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                android.provider.ContactsContract.CommonDataKinds.Email.ADDRESS + "=?", new String[] {address},
                null)) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            try (java.io.InputStream in = android.provider.ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), android.content.ContentUris.withAppendedId(
                            android.provider.ContactsContract.Contacts.CONTENT_URI, c.getLong(0)))) {
                return in == null ? null : android.graphics.BitmapFactory.decodeStream(in);
            }
        } catch (java.io.IOException | SecurityException e) {
            return null;
        }
    }

    /** The filtering rules (EmailContent.FilterListColumns), by name. */
    public static List<com.android.emailcommon.provider.FilterItem> getFilterListFromEmail(Context context) {
        List<com.android.emailcommon.provider.FilterItem> items = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(EmailContent.FilterListColumns.CONTENT_URI,
                new String[] {EmailContent.RECORD_ID, EmailContent.FilterListColumns.EMAIL_ADDRESS,
                        EmailContent.FilterListColumns.SUBJECT_NAME, EmailContent.FilterListColumns.FOLDER_NAME},
                null, null, EmailContent.FilterListColumns.FOLDER_NAME)) {
            while (c != null && c.moveToNext()) {
                com.android.emailcommon.provider.FilterItem item = new com.android.emailcommon.provider.FilterItem();
                item.id = c.getLong(0);
                item.address = c.getString(1);
                item.subject_name = c.getString(2);
                item.folder_name = c.getString(3);
                items.add(item);
            }
        }
        return items;
    }

    /** Each filtering rule's senders' addresses (joined by ';'), one entry a rule. */
    public static String[] getFilterListaddress(Context context) {
        List<String> addresses = new ArrayList<>();
        for (com.android.emailcommon.provider.FilterItem item : getFilterListFromEmail(context)) {
            addresses.add(item.address);
        }
        return addresses.toArray(new String[0]);
    }

    /** Saves a filtering rule: a new one for id -1, else the rule of that id. */
    public static void addOrUpdateFilterList(Context context, String address, String subject, String folderName,
            int id) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(EmailContent.FilterListColumns.EMAIL_ADDRESS, address);
        values.put(EmailContent.FilterListColumns.SUBJECT_NAME, subject);
        values.put(EmailContent.FilterListColumns.FOLDER_NAME, folderName);
        if (id == -1) {
            context.getContentResolver().insert(EmailContent.FilterListColumns.CONTENT_URI, values);
        } else {
            context.getContentResolver().update(
                    android.content.ContentUris.withAppendedId(EmailContent.FilterListColumns.CONTENT_URI, id),
                    values, null, null);
        }
    }

    /** Whether another rule than the one being edited already has this name. */
    public static boolean isDuplicateFilterName(Context context, String folderName,
            com.android.emailcommon.provider.FilterItem editItem) {
        long editId = editItem == null ? -1 : editItem.id;
        return EmailContent.count(context, EmailContent.FilterListColumns.CONTENT_URI,
                EmailContent.FilterListColumns.FOLDER_NAME + "=? and " + EmailContent.RECORD_ID + "!=?",
                new String[] {folderName, String.valueOf(editId)}) > 0;
    }

    /** Whether the device has a connected network now. */
    public static boolean isNetworkAvailable() {
        return com.android.email.utils.NetworkUtils.isNetworkConnected(null);
    }

    public static long[] toLongArray(java.util.Set<Long> set) {
        long[] result = new long[set.size()];
        int i = 0;
        for (Long value : set) {
            result[i++] = value;
        }
        return result;
    }

    /** Whether the activity is gone from the screen: finishing, destroyed, or not resumed. */
    public static boolean isAppInBackground(android.app.Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed()
                || !activity.getWindow().getDecorView().hasWindowFocus();
    }

    /** A short toast of the text (showToast's is long). */
    public static void showShortToast(final Context context, final String message) {
        getMainHandler().post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    /** The Meizu builds' form of showToast with a text. */
    public static void showToastText(Context context, String text) {
        showToast(context, text);
    }

    /** The other builds' debug record of where unclosed cursors were opened; this program keeps none. */
    public static class CloseTraceCursorWrapper {
        public static void track(Cursor cursor) {
        }

        /** The cursor to hand on: as it is (this build traces no cursor's close). */
        public static Cursor get(Cursor cursor) {
            return cursor;
        }
    }

    /** Whether the soft keyboard shows over the activity's window. */
    public static boolean isInputMethodShown(android.app.Activity activity) {
        android.view.WindowInsets insets = activity == null ? null
                : activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.isVisible(android.view.WindowInsets.Type.ime());
    }

    /**
     * The Meizu lists' call before rows are deleted (the black list's delete). This program's lists hold no state that
     * a deletion must first set up (their cursors follow the provider's change notifications), so nothing is done.
     */
    public static void prepareForDelete(android.app.Activity activity) {
    }

    /**
     * The Meizu screens' message dialog: OK runs the first action and Cancel the second (either may be null); a
     * dialog closed otherwise runs neither.
     */
    public static void showAlertDialog(android.app.Activity activity, String message, final Runnable positive,
            final Runnable negative) {
        new android.app.AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (positive != null) {
                        positive.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (negative != null) {
                        negative.run();
                    }
                })
                .show();
    }

    /** Opens the system's wireless and network settings. */
    public static void openNetworkSettings(android.app.Activity activity) {
        activity.startActivity(new android.content.Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * The Meizu settings' quiet hours (on/off, start and end) are kept in the default preferences; nothing in this
     * build keeps any other state of them (no alarm, no notification rule), so there is nothing more to bring up to date.
     */
    public static void updateNotDisturb(Context context) {
    }

    /** The settings of the accounts changed: the account watchers (Account.NOTIFIER_URI) are told. */
    public static void notifySettingsChanged(Context context) {
        context.getContentResolver().notifyChange(com.android.emailcommon.provider.Account.NOTIFIER_URI, null);
    }

    /** What a password dialog (showPasswordDialog) tells its caller. */
    public interface ClkDialogInterface {
        /** The password was stored; the values written to the account's server settings. */
        void onConfirm(android.content.ContentValues values);

        void onCancel();

        void onDismiss();
    }

    /**
     * Asks the account's password again (its server refused the one it has) and stores it on the account's incoming
     * server settings, and on the outgoing ones when they sign in as the same user.
     */
    public static flyme.support.v7.app.AlertDialog showPasswordDialog(
            final com.android.emailcommon.provider.Account account, final android.app.Activity activity,
            final ClkDialogInterface callback) {
        final android.widget.EditText password = new android.widget.EditText(activity);
        password.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(activity);
        builder.setView(password);
        builder.setOnDismissListener(d -> callback.onDismiss());
        flyme.support.v7.app.AlertDialog dialog = builder
                .setTitle(account.mEmailAddress)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    android.content.ContentValues values = new android.content.ContentValues();
                    values.put(com.android.emailcommon.provider.HostAuth.PASSWORD, password.getText().toString());
                    com.android.emailcommon.provider.HostAuth recv = com.android.emailcommon.provider.HostAuth
                            .restoreHostAuthWithId(activity, account.mHostAuthKeyRecv);
                    com.android.emailcommon.provider.HostAuth send = com.android.emailcommon.provider.HostAuth
                            .restoreHostAuthWithId(activity, account.mHostAuthKeySend);
                    if (recv != null) {
                        recv.update(activity, values);
                    }
                    if (send != null && recv != null && TextUtils.equals(send.mLogin, recv.mLogin)) {
                        send.update(activity, values);
                    }
                    callback.onConfirm(values);
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.onCancel())
                .create();
        dialog.show();
        return dialog;
    }

    /** The device's ringer is silent: error notices are not shown then. */
    public static boolean isSilentMode() {
        android.media.AudioManager audio = (android.media.AudioManager) com.android.email.Email.getAppContext()
                .getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getRingerMode() == android.media.AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Tells the program's lists that a message's read (flag 0) or star (flag 1) mark changed: the "changeMessage"
     * broadcast, the message's id and marks in its "message" bundle (getChangedMessage reads them back).
     */
    public static void notifyMessageChanged(Context context, EmailContent.Message message, int flag) {
        android.os.Bundle values = new android.os.Bundle();
        values.putLong("id", message.mId);
        values.putBoolean("read", message.mFlagRead);
        values.putBoolean("favorite", message.mFlagFavorite);
        context.sendBroadcast(new android.content.Intent("changeMessage").setPackage(context.getPackageName())
                .putExtra("message", values).putExtra("flag", flag));
    }

    public static EmailContent.Message getChangedMessage(android.content.Intent intent) {
        android.os.Bundle values = intent.getBundleExtra("message");
        if (values == null) {
            return null;
        }
        EmailContent.Message message = new EmailContent.Message();
        message.mId = values.getLong("id");
        message.mFlagRead = values.getBoolean("read");
        message.mFlagFavorite = values.getBoolean("favorite");
        return message;
    }

    /**
     * A meeting's time as the screen shows it, from its DTSTART/DTEND (Exchange's date forms, or milliseconds): the
     * dates alone for an all-day meeting; the raw values when they cannot be read.
     */
    public static String formatMeetingTime(String dtStart, String dtEnd, boolean allDay, Context context) {
        long start = parseMeetingDate(dtStart);
        long end = parseMeetingDate(dtEnd);
        if (start < 0) {
            return dtEnd == null ? String.valueOf(dtStart) : dtStart + " - " + dtEnd;
        }
        int flags = android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY
                | (allDay ? android.text.format.DateUtils.FORMAT_UTC
                        : android.text.format.DateUtils.FORMAT_SHOW_TIME);
        return android.text.format.DateUtils.formatDateRange(context, start, end < start ? start : end, flags);
    }

    private static long parseMeetingDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return -1;
        }
        if (TextUtils.isDigitsOnly(date) && date.length() > 8) {
            return Long.parseLong(date);
        }
        for (String format : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyyMMdd'T'HHmmss'Z'", "yyyyMMdd"}) {
            SimpleDateFormat parser = new SimpleDateFormat(format, java.util.Locale.US);
            parser.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            try {
                return parser.parse(date).getTime();
            } catch (ParseException e) {
                // the next form
            }
        }
        return -1;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** An error the screen cannot go on from: OK runs onOk, cancelling runs onCancel. */
    public static void showErrorDialog(android.app.Activity activity, String message, final Runnable onOk,
            final Runnable onCancel) {
        flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(activity);
        builder.setOnCancelListener(d -> {
            if (onCancel != null) {
                onCancel.run();
            }
        });
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                })
                .show();
    }

    /** A draft's list name: the names (else addresses) of its To recipients, then its Cc ones (packed lists). */
    public static String buildDisplayName(String to, String cc) {
        StringBuilder names = new StringBuilder();
        for (String list : new String[]{to, cc}) {
            for (com.android.emailcommon.mail.Address address : com.android.emailcommon.mail.Address.unpack(list)) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(address.toFriendly());
            }
        }
        return names.toString();
    }

    /** The subject without its reply and forward prefixes ("Re:", "Fwd:", "Fw:", "回复:", "转发:"), as threads group on it. */
    public static String getThreadTopic(String subject) {
        if (subject == null) {
            return null;
        }
        String topic = subject.trim();
        java.util.regex.Pattern prefix = java.util.regex.Pattern.compile(
                "^(?i)(re|fwd?|aw|wg|回复|答复|转发)\\s*(\\[\\d+\\])?\\s*[:：]\\s*");
        java.util.regex.Matcher matcher = prefix.matcher(topic);
        while (matcher.find()) {
            topic = topic.substring(matcher.end());
            matcher = prefix.matcher(topic);
        }
        return topic;
    }

    /** The text of the file (UTF-8); null when it cannot be read. */
    public static String readFileContent(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of the app's asset (UTF-8); null when it has none of the name. */
    public static String readAssetFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return readInputStream(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /** The keyboard shows over the screen (isInputMethodShown under the compose screen's name). */
    public static boolean isSoftInputShown(android.app.Activity activity) {
        return isInputMethodShown(activity);
    }

    /** A new message's Message-ID header value: unique, at this program's name. */
    public static String generateMessageId() {
        return "<" + java.util.UUID.randomUUID() + "." + System.currentTimeMillis() + "@email.android.com>";
    }

    /** The date as it is spoken (the long date form of the device's language). */
    public static String getDateStringForTTS(Context context, Date date) {
        return android.text.format.DateFormat.getLongDateFormat(context).format(date);
    }

    /** The keyboard shown for the view a moment later, once the view's window has come up. */
    public static void showInputMethodWithDelayTime(Context context, final android.view.View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.android.email.utils.KeyboardUtils.showSoftInputWithFlags(view,
                        android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /** The text in double quotes, its backslashes and double quotes escaped (a quoted-string of an address). */
    public static String quoteString(String s) {
        if (s == null) {
            return null;
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The parts joined with the separator between them. */
    public static String combine(Object[] parts, char separator) {
        return parts == null ? null : android.text.TextUtils.join(String.valueOf(separator), parts);
    }

    /** A stream of the text's bytes in US-ASCII (as a server's header lines are). */
    public static java.io.InputStream streamFromAsciiString(String ascii) {
        return new java.io.ByteArrayInputStream(ascii.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }

    /** The id of the account's mailbox of that type; a new local one of that server name when it has none. */
    public static long findOrCreateMailboxOfType(android.content.Context context, long accountId, int type,
            String name) {
        com.android.emailcommon.provider.Mailbox mailbox =
                com.android.emailcommon.provider.Mailbox.restoreMailboxOfType(context, accountId, type);
        if (mailbox == null) {
            mailbox = com.android.emailcommon.provider.Mailbox.newSystemMailbox(context, accountId, type, name);
            mailbox.save(context);
        }
        return mailbox.mId;
    }

    /** Whether the device runs an engineering build (its Build.TYPE). */
    public static final boolean IS_BUILD_TYPE_ENG = "eng".equals(android.os.Build.TYPE);

    /** The MD5 digest of the text's UTF-8 bytes, in lower-case hex. */
    public static String getMD5EncodedString(String text) {
        return com.android.email.login.utils.SignUtils.md5Hex(text);
    }

    /** Whether the attachment's file is here (it has a content uri whose file exists). */
    public static boolean attachmentExists(android.content.Context context,
            com.android.emailcommon.provider.EmailContent.Attachment attachment) {
        return attachment.mContentUri != null
                && AttachmentUtilities.attachmentExists(attachment.mContentUri, attachment.mFileName);
    }

    /** The account of that address already set up, or null (a second account of it is refused). */
    public static com.android.emailcommon.provider.Account findDuplicateAccount(android.content.Context context,
            String address) {
        return com.android.emailcommon.provider.Account.restoreAccountWithAddress(context, address);
    }

    /** Whether the device is no phone (it has no telephony). */
    public static boolean isNonPhone(android.content.Context context) {
        return !context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);
    }

    /** Whether the message went to more than one address (To and Cc together, each address once). */
    public static boolean isMultipleRecipients(com.android.emailcommon.mail.Address[] cc,
            com.android.emailcommon.mail.Address[] to, String accountAddress) {
        java.util.Set<String> recipients = new java.util.HashSet<>();
        for (com.android.emailcommon.mail.Address[] list : new com.android.emailcommon.mail.Address[][] {to, cc}) {
            if (list != null) {
                for (com.android.emailcommon.mail.Address address : list) {
                    recipients.add(address.getAddress().toLowerCase(java.util.Locale.ROOT));
                }
            }
        }
        return recipients.size() > 1;
    }

    /** Whether the message went to more than one address (its To and Cc). */
    public static boolean isMultipleRecipients(String accountAddress, EmailContent.Message message) {
        return isMultipleRecipients(com.android.emailcommon.mail.Address.unpack(message.mCc),
                com.android.emailcommon.mail.Address.unpack(message.mTo), accountAddress);
    }

    /** The date the given days back from today, in IMAP's search form (dd-MMM-yyyy). */
    public static String convertSyncIntervalToDate(int days) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.add(java.util.Calendar.DAY_OF_MONTH, -days);
        return new java.text.SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.US)
                .format(date.getTime());
    }

    /**
     * The Samsung builds' other carrier switches (AT&T, T-Mobile, MetroPCS, Sprint, Boost, Virgin
     * Mobile, Aio, Bell, the Samsung US open market): this program is no carrier build.
     */
    public static final boolean IS_CARRIER_ATT = false;
    public static final boolean IS_CARRIER_TMB = false;
    public static final boolean IS_CARRIER_MTR = false;
    public static final boolean IS_CARRIER_SPR = false;
    public static final boolean IS_CARRIER_BST = false;
    public static final boolean IS_CARRIER_VMU = false;
    public static final boolean IS_CARRIER_AIO = false;
    public static final boolean IS_CARRIER_BELL = false;
    public static final boolean IS_CARRIER_XAS = false;
    /** The Samsung builds' China carrier switch: this program is no carrier build. */
    public static final boolean IS_CARRIER_CHINA = false;

    /** Whether the device is a tablet model (the Samsung builds' IS_DEVICE_TB). */
    public static boolean isTabletModel() {
        return IS_DEVICE_TB;
    }

    /** Whether button texts are shown in capitals: as the platform's and Material's button style (textAllCaps). */
    public static boolean getAllCapsValue() {
        return true;
    }

    /** The SHA-256 hash of a text (its UTF-8 bytes) in hex, so that a log names a server without showing it. */
    public static String getSha256Hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }


    /** An address as the directory lookup compares it: trimmed and in lower case (null stays null). */
    public static String normalizeAddress(String address) {
        return address == null ? null : address.trim().toLowerCase(java.util.Locale.ROOT);
    }

    /** Whether the help app (its package given) is installed and enabled. */
    public static boolean isCheckEnableHelp(android.content.pm.PackageInfo info) {
        return info != null && info.applicationInfo != null && info.applicationInfo.enabled;
    }

    /** Whether the help app shows its help online: an enabled app of that package does. */
    public static boolean isCheckEnableOnlineHelp(android.content.pm.PackageInfo info) {
        return isCheckEnableHelp(info);
    }

    /** The reading screen started: a compose that waited for an account's setup is dropped. */
    public static void ClearComposerIntent() {
        com.android.email.Email.setStartComposeIntent(null);
    }

    /** The intent that starts the screen anew from a widget (a new task, over what stood above it). */
    public static android.content.Intent createRestartAppIntentFromWidget(android.app.Activity fromActivity,
            Class<?> screen) {
        return new android.content.Intent(fromActivity, screen).addFlags(
                android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Whether the account signs in through the device maker's single-sign-on agent: that sign-in service is not
     * here, so no account does.
     */
    public static boolean isSamsungAccount(Context context, long accountId) {
        return false;
    }

    /** Asks the single-sign-on agent (its action given) to sign the address in again, by broadcast. */
    public static void sendReportToAgent(String action, Context context, String emailAddress) {
        context.sendBroadcast(new android.content.Intent(action).putExtra("email_address", emailAddress));
    }

    /** The delimiter as a regular expression that matches it literally (a folder path split at it). */
    public static String makeVaildRegularExp(String delimiter) {
        return java.util.regex.Pattern.quote(delimiter);
    }

    /** The address is no VIP sender any more (its rows of the VIP list go). */
    public static void removeVipContact(Context context, String address) {
        context.getContentResolver().delete(EmailContent.VIPListColumns.CONTENT_URI,
                "lower(" + EmailContent.VIPListColumns.EMAIL_ADDRESS + ")=lower(?)", new String[] {address});
    }

    /** The ids as a set (a list's checked item ids). */
    public static java.util.HashSet<Long> toLongSet(long[] ids) {
        java.util.HashSet<Long> set = new java.util.HashSet<>();
        for (long id : ids) {
            set.add(id);
        }
        return set;
    }
}
