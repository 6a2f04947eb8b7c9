package com.velberia.emailcommon.utility;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.email.EmailApplication;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

    /**
     * An iCalendar date (yyyyMMdd) or date-time (yyyyMMddTHHmmss, UTC with a trailing Z) in the time zone tzId (an id
     * such as "Europe/Berlin" or "GMT+0100"; empty: the device's zone).
     */
    public static Calendar parseDateTimeToCalendar(String value, String tzId) {
        TimeZone zone = value.endsWith("Z") ? TimeZone.getTimeZone("UTC")
                : tzId == null || tzId.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(tzId);
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        calendar.set(Integer.parseInt(value.substring(0, 4)), Integer.parseInt(value.substring(4, 6)) - 1,
                Integer.parseInt(value.substring(6, 8)));
        if (value.length() >= 15 && value.charAt(8) == 'T') {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value.substring(9, 11)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(value.substring(11, 13)));
            calendar.set(Calendar.SECOND, Integer.parseInt(value.substring(13, 15)));
        }
        return calendar;
    }

    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    /** A handler of the main thread, for work posted from any thread. */
    /**
     * Whether attachments may be saved to the device's storage: the storage permission before
     * Android 10; from Android 10 on the app's own folders need none.
     */
    public static boolean hasExternalStoragePermission(Context context) {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                || androidx.core.content.ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the list is null or empty. */
    public static boolean listIsEmpty(java.util.Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** The domain of an address (after its last @), or "" when it has none. */
    public static String getAccountDomain(String address) {
        int at = address == null ? -1 : address.lastIndexOf('@');
        return at < 0 ? "" : address.substring(at + 1);
    }

    /** The address as the statistics carry it: its SHA-256 digest, not the address itself. */
    public static String getEncryptAccount(String address) {
        return com.velberia.email.retrofit.KingsoftHttpUtil.sha256(address);
    }

    /** Whether the device offers the system's printing. */
    public static boolean isSupportSystemPrint(Context context) {
        return context.getSystemService(Context.PRINT_SERVICE) != null;
    }

    /**
     * The address of an account of this device that setting up the address would duplicate, or
     * null when there is none (the program's lookup by address; an address is one account whatever
     * its login type).
     */
    public static String findExistingAccount(Context context, String email, int accountType) {
        com.android.emailcommon.provider.Account existing =
                com.android.emailcommon.utility.Utility.findExistingAccount(context, -1, null, null, email);
        return existing == null ? null : existing.getEmailAddress();
    }

    public static Handler getMainThreadHandler() {
        return MAIN_THREAD_HANDLER;
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /** Whether the address is a mailbox on Xiaomi's own mail server. */
    public static boolean isXiaoMiServer(String address) {
        return address != null && address.trim().toLowerCase(Locale.ROOT).endsWith("@xiaomi.com");
    }

    /** Shows the text as a toast on the main thread, from any thread; without a context, on the application's. */
    public static void showToast(Context context, String text, int duration) {
        Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, text, duration).show());
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text, int duration) {
        showToast(EmailApplication.getInstance(), text, duration);
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, int duration) {
        showToast(EmailApplication.getInstance(), resId, duration);
    }

    public static void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    /** Shows an error's text as a long toast. */
    public static void showErrorToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    /** The full size of the display, whatever part of it the window has (multi-window, free form). */
    public static int getScreenSizeWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenSizeHeight(Context context) {
        return getScreenSize(context).y;
    }

    private static Point getScreenSize(Context context) {
        Point size = new Point();
        context.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * An account's only local folder (the folder list's type bit 8192) takes the local section's
     * name: several local folders are grouped under a parent of that name instead, and keep theirs.
     */
    public static void modifySingleLocalFolderName(Context context,
                                                   java.util.List<com.android.email.providers.Folder> folders) {
        com.android.email.providers.Folder single = null;
        int count = 0;
        for (com.android.email.providers.Folder folder : folders) {
            if (folder != null && (folder.type & 8192) != 0) {
                single = folder;
                count++;
            }
        }
        if (count == 1) {
            single.name = context.getString(com.android.email.R.string.local_folder);
        }
    }

    /** The address the account sends and signs in as. */
    public static String getRealAddress(com.android.emailcommon.provider.Account account) {
        return account.getEmailAddress();
    }

    /** Clears all of the app's user data (accounts, mail, settings): the permission was withdrawn. */
    public static void clearAppUserData() {
        android.app.ActivityManager manager = (android.app.ActivityManager) EmailApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.clearApplicationUserData();
        }
    }

    /**
     * Whether the host answers: 1 when it is reachable within three seconds, 0 when its name resolves but it does not
     * answer, -1 when its name can't be resolved (no network, or no such host).
     */
    public static int pingIp(String host) {
        try {
            return java.net.InetAddress.getByName(host).isReachable(3000) ? 1 : 0;
        } catch (java.net.UnknownHostException e) {
            return -1;
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /** Whether the address (plain or "Name <address>") is the account's own. */
    public static boolean isFromMe(com.android.email.providers.Account account, String address) {
        if (account == null || address == null) {
            return false;
        }
        android.text.util.Rfc822Token[] tokens = android.text.util.Rfc822Tokenizer.tokenize(address);
        String from = tokens.length > 0 ? tokens[0].getAddress() : address;
        return from != null && from.equalsIgnoreCase(account.getEmailAddress());
    }

    /**
     * Reports the sender (plain or "Name <address>") for the account of the given address, off the main thread: as
     * spam, the sender joins the account's blocked senders; as not spam (notSpam), it is kept on the account's
     * whitelist, out of the blocked senders' list.
     */
    public static void handleSpam(String sender, String accountAddress, boolean notSpam, Context context) {
        android.text.util.Rfc822Token[] tokens = android.text.util.Rfc822Tokenizer.tokenize(sender);
        String address = tokens.length > 0 ? tokens[0].getAddress() : sender;
        String name = tokens.length > 0 && tokens[0].getName() != null ? tokens[0].getName() : address;
        Context app = context.getApplicationContext();
        com.velberia.mail.utils.ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            com.norvavio.mail.rom.db.contact.BContactDao dao =
                    com.norvavio.mail.rom.db.RoomDatabase.getInstance(app).getBContactDao();
            com.norvavio.mail.rom.db.contact.BContact contact = dao.loadByEmail(address, accountAddress);
            if (contact == null) {
                contact = new com.norvavio.mail.rom.db.contact.BContact();
                contact.mEmail = address;
                contact.mName = name;
                contact.mPinyin = name;
                contact.myemail = accountAddress;
            }
            contact.whitelist = notSpam;
            dao.insertAll(contact);
        });
    }

    /** The view's width and height, measured without limits: the size of a view that is not laid out (or shown) yet. */
    public static int[] getUnVisibleViewSize(android.view.View view) {
        int unspecified = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * An Exchange account on protocol 2.5, which has no ItemOperations: a message's body and attachments come only
     * with the whole message (its MIME form).
     */
    public static boolean isEasIncompatibleServer(Context context, com.android.emailcommon.provider.Account account) {
        return account != null && "eas".equals(account.getProtocol(context)) && "2.5".equals(account.mProtocolVersion);
    }

    /** The column of the first row that the query gives, or null without one. */
    public static String getFirstRowString(Context context, android.net.Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int column) {
        return com.android.emailcommon.utility.Utility.getFirstRowString(context, uri, projection, selection,
                selectionArgs, sortOrder, column);
    }

    /** An Exchange date-time ("2010-01-01T10:00:00.000Z") in milliseconds, 0 where it does not parse. */
    public static long parseEmailDateTimeToMillis(String date) {
        try {
            return com.android.emailcommon.utility.Utility.parseEmailDateTimeToMillis(date);
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The server ids of the mailbox's messages whose bodies are not loaded whole (the body sync's list). */
    public static java.util.ArrayList<String> getNeededMailListWithoutBody(Context context,
            com.android.emailcommon.provider.Account account, com.android.emailcommon.provider.Mailbox mailbox) {
        final java.util.ArrayList<String> serverIds = new java.util.ArrayList<>();
        try (android.database.Cursor c = context.getContentResolver().query(
                com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                new String[] {com.android.emailcommon.provider.EmailContent.MessageColumns.SERVER_ID},
                "mailboxKey=? AND flagLoaded!=? AND syncServerId IS NOT NULL",
                new String[] {Long.toString(mailbox.mId),
                        Integer.toString(com.android.emailcommon.provider.EmailContent.Message.FLAG_LOADED_COMPLETE)},
                null)) {
            while (c != null && c.moveToNext()) {
                serverIds.add(c.getString(0));
            }
        }
        return serverIds;
    }

    /**
     * Loads the whole bodies of the Exchange mailbox's messages that are not complete yet, each
     * through the program's ItemOperations fetch.
     */
    public static void downloadMessageBody(Context context,
            com.android.emailcommon.provider.Account account,
            com.android.emailcommon.provider.Mailbox mailbox) {
        java.util.List<com.android.emailcommon.provider.EmailContent.Message> messages =
                new java.util.ArrayList<com.android.emailcommon.provider.EmailContent.Message>();
        try (android.database.Cursor c = context.getContentResolver().query(
                com.android.emailcommon.provider.EmailContent.Message.CONTENT_URI,
                com.android.emailcommon.provider.EmailContent.Message.CONTENT_PROJECTION,
                "mailboxKey=? AND flagLoaded!=?", new String[] {String.valueOf(mailbox.mId),
                        String.valueOf(com.android.emailcommon.provider.EmailContent.Message.FLAG_LOADED_COMPLETE)},
                null)) {
            while (c != null && c.moveToNext()) {
                messages.add(com.android.emailcommon.provider.EmailContent.getContent(c,
                        com.android.emailcommon.provider.EmailContent.Message.class));
            }
        }
        for (com.android.emailcommon.provider.EmailContent.Message message : messages) {
            new com.android.exchange.eas.EasItemOperationsFetch(context, account, mailbox, message)
                    .performOperation();
        }
    }

    /** A merged row's sender ("name <address>") as its name and address; null without one. */
    public static String[] getSenderNameAndAddressFromMergedMessage(String sender) {
        if (android.text.TextUtils.isEmpty(sender)) {
            return null;
        }
        final android.text.util.Rfc822Token[] tokens = android.text.util.Rfc822Tokenizer.tokenize(sender);
        if (tokens.length == 0) {
            return null;
        }
        final String address = tokens[0].getAddress();
        final String name = tokens[0].getName();
        return new String[] {android.text.TextUtils.isEmpty(name) ? address : name, address};
    }

    /**
     * Opens the calendar's new-event page for a reminder of a mail: its subject the title, its snippet the
     * description, starting at the given time (an hour long, or the whole day); the user saves it there.
     */
    public static void calendarRemind(android.app.Activity activity, String title, String description,
            java.util.Calendar time, long messageId, long messageDate, boolean allDay) {
        if (activity == null || time == null) {
            return;
        }
        final long begin = time.getTimeInMillis();
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_INSERT,
                android.provider.CalendarContract.Events.CONTENT_URI);
        intent.putExtra(android.provider.CalendarContract.Events.TITLE, title);
        intent.putExtra(android.provider.CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        intent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, begin + android.text.format.DateUtils.HOUR_IN_MILLIS);
        intent.putExtra(android.provider.CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // no calendar app: no reminder
        }
    }

    /**
     * The start of an account's sync window (midnight of its first day; SyncWindow's days): local messages older
     * than it fall out of the window.
     */
    public static long getSyncLookbackEndTime(int syncLookback) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -com.android.emailcommon.service.SyncWindow.toDays(syncLookback));
        return calendar.getTimeInMillis();
    }
}
