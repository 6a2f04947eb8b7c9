/*
 * Tracks when the sync service and the network come up and go down, and times message delivery to
 * inboxes so it can be judged against a per-interval target. The up and down calls keep rows keyed
 * by name in a lazily opened private SQLite database: up opens a row with downTime unset, and down
 * stamps the newest row for that name. recordMetrics works out a message's delay, subtracts any
 * time the network was down after it was sent, and saves a DMetrics row through the content
 * provider. Every tenth saved metric, and the first opening of the database, logs summary
 * statistics and deletes metrics older than 24 hours. All state is static and shared; startup must
 * run before the first serviceUp so that a shutdown time kept in Preferences becomes a down
 * record.
 */
package com.android.emailcommon.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import com.amazon.pim.logging.Logging;
import com.android.email.Preferences;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.DMetrics;
import com.android.emailcommon.provider.Mailbox;

import java.util.Formatter;

/**
 * Metrics is a class for logging timing of server updates in order to judge the performance of our
 * sync capability
 */
public class DeliveryMetrics {
    private static final String SERVICE_TABLE_NAME = "Service";
    private static final String NETWORK_TABLE_NAME = "NETWORK";
    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String UP_TIME = "upTime";
    private static final String DOWN_TIME = "downTime";
    private static final int ID_COLUMN = 0;
    private static final int NAME_COLUMN = 1;
    private static final int UP_TIME_COLUMN = 2;
    private static final int DOWN_TIME_COLUMN = 3;
    private static final int DATABASE_VERSION = 1;

    /**
     * Milliseconds in a minute, used to turn an up interval into whole minutes in down.
     */
    private static final long MINUTES = 60 * 1000L;

    // Our static values
    private static final long SECONDS = 1000L;

    // Keep metrics database for 24 hours
    private static final long MAX_METRICS_LOOKBACK = 24L * 60L * 60L * SECONDS;

    private static final String TAG = "DeliveryMetrics";
    /**
     * Stays null until the first getDatabase call opens it through init.
     */
    private static SQLiteDatabase sDatabase;

    /**
     * The column order here must match ID_COLUMN through DOWN_TIME_COLUMN (0 to 3), because
     * cursors are read by index.
     */
    private static final String[] PROJECTION
        = new String [] {ID, NAME, UP_TIME, DOWN_TIME};
    /**
     * One ContentValues object is reused by every down call; it only ever holds DOWN_TIME, which
     * each call overwrites.
     */
    private static final ContentValues sDownTimeValues = new ContentValues();
    /**
     * Set by networkUp and copied into every metric; it stays "?" until a network comes up, and
     * networkDown leaves it unchanged.
     */
    private static String sCurrentNetwork = "?";
    /**
     * Counts only the metrics that reach save, and every tenth one triggers dumpDMetrics.
     */
    private static int sMessageCount = 0;
    /**
     * Set by startup and cleared by the first serviceUp after it, so the shutdown record is turned
     * into rows once.
     */
    private static boolean sStartup = false;

    /**
     * Create the database
     */
    private static void init(Context context) {
        if (sDatabase == null) {
            // Initialize the database
            DatabaseHelper helper = new DatabaseHelper(context, null);
            // A null name gives an in-memory database, so the up and down rows live only as long
            // as the process; this is why the shutdown time is kept in Preferences instead.
            sDatabase = helper.getWritableDatabase();
            sDatabase.setLockingEnabled(true);
            // Running the dump when the database first opens also purges metrics older than
            // MAX_METRICS_LOOKBACK.
            dumpDMetrics(context);
        }
    }

    public static void shutdown(Context context) {
        Preferences prefs = Preferences.getPreferences(context);
        // serviceUp reads this timestamp back after the next startup, then resets it to -1.
        prefs.setEmailShutdownTimeStamp(System.currentTimeMillis());
        Logging.warn(TAG, "Shutdown recorded in Preferences");
    }

    public static void startup(Context context) {
        sStartup = true;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate (SQLiteDatabase db) {
            Logging.log(TAG, "Creating DeliveryMetrics database");
            // Both tables share this schema, with downTime left NULL until down stamps the row.
            String s = " (_id integer primary key autoincrement, "
                + "name text," + "upTime integer," + "downTime integer" + ");";
            db.execSQL("create table " + SERVICE_TABLE_NAME + s);
            db.execSQL("create table " + NETWORK_TABLE_NAME + s);
        }

        @Override
        public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase getDatabase(Context context) {
        if (sDatabase == null) {
            init(context);
        }
        return sDatabase;
    }

    private static String formatDate(Context context, long time) {
        return format(context, time, DateUtils.FORMAT_SHOW_DATE |
                DateUtils.FORMAT_NO_YEAR |
                DateUtils.FORMAT_SHOW_TIME);
    }

    private static String formatTime(Context context, long time) {
        return format(context, time, DateUtils.FORMAT_SHOW_TIME);
    }

    private static String format(Context context, long time, int style) {
        if (context == null)
            return "[Unknown]";
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder);
        // Giving the same start and end time formats a single moment rather than a range.
        DateUtils.formatDateRange(context, formatter, time, time, style);
        return builder.toString();
    }

    public static void serviceUp(Context context, String name) {
        Preferences prefs = Preferences.getPreferences(context);
        if (sStartup) {
            // We're starting up from scratch
            sStartup = false;
            // A value of -1 means no shutdown was recorded; the current time is then used as the
            // down time.
            long downTime = prefs.getEmailShutdownTimeStamp();
            if (downTime == -1) {
                downTime = System.currentTimeMillis();
                Logging.warn(TAG, "Startup: No recorded down time");
            } else {
                Logging.warn(TAG,
                        "Startup: Downtime recorded at " + formatDate(context, downTime));
            }
            // Clearing the value means a later restart without a shutdown call logs "No recorded
            // down time" instead of reusing a stale value.
            prefs.setEmailShutdownTimeStamp(-1);
            // Write our first up record, with an uptime of 0
            up(context, SERVICE_TABLE_NAME, name, 0);
            // Together with the up call just before it, this writes a row with upTime 0 closed at
            // the shutdown time, which down logs as "an indeterminate time"; because that row is
            // now closed, the up call below inserts a fresh open row.
            down(context, SERVICE_TABLE_NAME, name, downTime);
        }
        up(context, SERVICE_TABLE_NAME, name);
    }

    public static void networkUp(Context context, String name) {
        sCurrentNetwork = name;
        up(context, NETWORK_TABLE_NAME, name);
    }

    public static void up(Context context, String tableName, String name) {
        up(context, tableName, name, System.currentTimeMillis());
    }

    public static void up(Context context, String tableName, String name, long time) {
        // Rows are ordered newest upTime first, so only the latest record for this name is
        // inspected.
        Cursor c = getDatabase(context).query(tableName, PROJECTION,
                "name=?", new String [] {name}, null, null, UP_TIME + " desc");
        try {
            if (c.moveToFirst()) {
                if (c.getString(NAME_COLUMN).equals(name)) {
                    // A row that down never stamped reads 0 here, so the service is still marked
                    // up.
                    if ((c.getLong(DOWN_TIME_COLUMN) == 0)) {
                        // We're already supposedly up
                        Logging.warn(TAG, "Skipping duplicate up record");
                        // Returning early keeps the first up time, so a repeated up never resets
                        // an open interval.
                        return;
                    }
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(UP_TIME, time);
        // The new row has no downTime, which reads back as 0 and marks it open for the next down.
        getDatabase(context).insert(tableName, "foo", values);
        Logging.warn(TAG, "Service ", name, " up at ", formatDate(context, time));
    }

    public static void serviceDown(Context context, String name) {
        down(context, SERVICE_TABLE_NAME, name);
    }

    public static void networkDown(Context context, String name) {
        down(context, NETWORK_TABLE_NAME, name);
    }

    private static void down(Context context, String tableName, String name) {
        down(context, tableName, name, System.currentTimeMillis());
    }

    private static void down(Context context, String tableName, String name, long time) {
        // down stamps the newest row for the name even if it is already closed, so a second down
        // moves that row's downTime.
        Cursor c = getDatabase(context).query(tableName, PROJECTION,
                "name=?", new String [] {name}, null, null, UP_TIME + " desc");
        try {
            if (c.moveToFirst()) {
                // Update the record with current time as downTime
                sDownTimeValues.put(DOWN_TIME, time);
                getDatabase(context).update(tableName, sDownTimeValues, "_id=?",
                        new String [] {Long.toString(c.getLong(ID_COLUMN))});
                long upTime = c.getLong(UP_TIME_COLUMN);
                String uptime;
                if (upTime == 0) {
                    uptime = "an indeterminate time";
                } else {
                    // For example, up at 10:00:00 and down at 10:07:30 gives 450000 / 60000 = 7
                    // mins, because integer division truncates.
                    uptime = Long.toString((time - upTime) / MINUTES) + " mins";
                }
                Logging.warn(TAG, name, " down at " ,
                        formatDate(context, time),
                        " after ", uptime);
            } else {
                // This shouldn't happen; it indicates we've received the service going down
                // without it having gone up; nevertheless, it seems like we should record it
                // with a previous up time of 0
                up(context, tableName, name, 0);
                Logging.warn(TAG,
                        name, " down time without up time; creating 0 start record");
                // The recursive call now finds the synthetic row with upTime 0 and stamps it, so
                // it goes only one level deep.
                down(context, tableName, name, time);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Adds up the seconds a message sent at time waited for the network to come back, walking
     * NETWORK rows from newest to oldest. It returns -1 if the table is empty and 0 if it has a
     * single row. For example, with rows wifi up 10:00 down 10:05 and mobile up 10:08, a message
     * sent at 10:06 falls in the 10:05 to 10:08 gap and gives 120.
     */
    private static int getNetworkDelayTimeSeconds(Context context, long time) {
        long upAtTime;
        int delayTime = 0;
        Cursor c = getDatabase(context).query(NETWORK_TABLE_NAME,
                PROJECTION, null, null, null, null, UP_TIME + " desc");
        if (c.moveToFirst()) {
            upAtTime = c.getLong(UP_TIME_COLUMN);
        } else {
            c.close();
            return -1;
        }
        boolean firstDelay = true;
        try {
            // moveToFirst already consumed the newest row, so each pass pairs the next row's
            // downTime with the upTime of the row after it.
            while (c.moveToNext()) {
                long downAtTime = c.getLong(DOWN_TIME_COLUMN);
                // Once the message time is later than the up time, no earlier gap can have held it
                // up.
                if (time > upAtTime) {
                    break;
                }
                if (time > downAtTime) {
                    if (firstDelay) {
                        Logging.warn(TAG, "Calculate delay for server arrival at " +
                                formatTime(context, time));
                        firstDelay = false;
                    }
                    Logging.warn(TAG,
                            "Network was down from " + formatTime(context, downAtTime) +
                            " to " + formatTime(context, upAtTime));
                    long thisDelay = upAtTime - time;
                    Logging.warn(TAG, "Delay: " + thisDelay / SECONDS + "s [" +
                            c.getString(NAME_COLUMN) + " down]");
                    // Each delay is truncated to whole seconds before it is added.
                    delayTime += thisDelay / SECONDS;
                }
                upAtTime = c.getLong(UP_TIME_COLUMN);
            }
        } finally {
            c.close();
        }

        return delayTime;
    }

    public static void recordMetrics(Context context, ContentValues cv) {
        // Get timeStamp and mailboxKey
        long timeStamp = cv.getAsLong("timeStamp");
        long mailboxKey = cv.getAsLong("mailboxKey");
        long accountKey = cv.getAsLong("accountKey");
        long now = System.currentTimeMillis();

        Mailbox m = Mailbox.restoreMailboxWithId(context, mailboxKey);

        // Only calculate metrics for messages being sent to an inbox (type 0)
        if (m == null || m.mType != Mailbox.TYPE_INBOX) {
            Logging.warn(TAG, "Mailbox is null or not an Inbox:", mailboxKey);
            return;
        }

        Account a = Account.restoreAccountWithId(context, accountKey);
        if (a == null || !a.isInitialSyncComplete()) {
            Logging.warn(TAG, "account is null or not initial sync complete:",
                    accountKey);
            return;
        }

        // Clock skew that puts timeStamp after now is clamped to 0; for example, sent at 10:00:00
        // and received at 10:03:20 gives 200 seconds.
        int totalDeliveryTimeSeconds = (int)(Math.max(0, now - timeStamp) / SECONDS);
        DMetrics metrics = new DMetrics(accountKey, timeStamp);
        metrics.mProtocol = a.getProtocol(context);

        int syncInterval = Mailbox.getSyncInterval(context, m, a);
        metrics.mSyncInterval = syncInterval;

        int deliverySLASeconds;
        // An interval of 1 can never fail the target and 2 allows 90 seconds; any other value n
        // allows (n + 1) * 60, so 15 allows 960 seconds and 0 allows 60.
        switch (syncInterval) {
            case 1:
                deliverySLASeconds = Integer.MAX_VALUE;
                break;
            case 2:
                deliverySLASeconds = 90;
                break;
            default:
                deliverySLASeconds = (syncInterval + 1) * 60;
                break;
        }

        // The -1 for an empty network table is clamped to 0, so all of the elapsed time counts as
        // delay.
        metrics.mNetworkDelay = Math.max(0, getNetworkDelayTimeSeconds(context, timeStamp));
        // For example, 200 seconds in total with 120 of network delay leaves a delay of 80.
        metrics.mDelay = totalDeliveryTimeSeconds - metrics.mNetworkDelay;
        metrics.mNetwork = sCurrentNetwork;
        metrics.mSLAFailed = (metrics.mDelay > deliverySLASeconds) ? 1 : 0;
        metrics.save(context);
        Logging.info("_Metrics", "Sent " + formatTime(context, timeStamp) + ", Received " +
                formatTime(context, now) + " -> " + metrics);
        // The pre-increment makes the 10th, 20th and later saved metrics trigger the dump.
        if (++sMessageCount % 10 == 0) {
            dumpDMetrics(context);
        }
    }

    public static void dumpNetwork(Context context) {
        dump(context, NETWORK_TABLE_NAME);
    }

    private static void dump(Context context, String tableName) {
        Cursor c = getDatabase(context).query(tableName, PROJECTION,
                null, null, null, null, UP_TIME + " desc");
        try {
            while (c.moveToNext()) {
                long downTime = c.getLong(DOWN_TIME_COLUMN);
                Logging.info(TAG,
                        c.getString(NAME_COLUMN), ": ",
                        formatTime(context, c.getLong(UP_TIME_COLUMN)), " to ",
                        (downTime == 0) ? "now" : formatTime(context, c.getLong(DOWN_TIME_COLUMN)));
            }
        } finally {
            c.close();
        }
    }

    private static void dumpDMetrics(Context context) {
        final ContentResolver cr = context.getContentResolver();
        // Rows come back largest delay first, so a row's position counts how many messages were
        // slower.
        Cursor c = cr.query(DMetrics.CONTENT_URI, DMetrics.CONTENT_PROJECTION, null, null,
                "delay desc");
        int totalDelay = 0;
        int delay50pct = 0;
        int delay95pct = 0;
        int at = 0;
        int slaFail = 0;
        int count = c.getCount();
        int at50pct = count >> 1;
        // With 200 rows, the median is at position 100 and the 95% mark at position 10, which is
        // the delay that all but the slowest 10 messages meet; with 0 or 1 rows both positions are
        // 0, and only the median is set.
        int at95pct = count * 5/100;
        try {
            while (c.moveToNext()) {
                // Column 6 holds the delay, column 8 the SLA failure flag
                if (at == at50pct) {
                    delay50pct = c.getInt(6);
                } else if (at == at95pct) {
                    delay95pct = c.getInt(6);
                }
                if (c.getInt(8) > 0) {
                    slaFail++;
                }
                totalDelay += c.getInt(6);
                at++;
            }
        } finally {
            c.close();
        }
        // This guard avoids dividing by zero; for example, 14 failures out of 200 logs (186 * 100)
        // / 200 = 93%.
        if (count != 0) {
            Logging.info("_Metrics", "For " + count + " messages: Ontime arrival = " +
                    (((count - slaFail) * 100) / count) + "%, Average delay = " +
                    (totalDelay / count) + "s, Median delay = " + delay50pct + "s");
            // The 95% figure is logged only for more than 100 messages, where the 5% position is
            // meaningful.
            if (count > 100) {
                Logging.info("_Metrics", "95% of messages arrive within " + delay95pct + "s");
            }
        } else {
            Logging.log("_Metrics", "No messages with metrics");
        }

        // Delete older than MAX_METRICS_LOOKBACK
        long metricsExpirationTime = System.currentTimeMillis() - MAX_METRICS_LOOKBACK;
        // The delete runs on every dump, including the one made when the database first opens, and
        // counts cutoff time from now rather than from the newest metric.
        int deleted =
            cr.delete(DMetrics.CONTENT_URI, "timeStamp<?",
                    new String[] {Long.toString(metricsExpirationTime)});
        if (deleted > 0) {
            Logging.info("_Metrics", "Deleted " + deleted + " metrics back to " +
                    formatDate(context, metricsExpirationTime));
        }
    }
}
