/*
 * Hands out one shared writable SQLite database for the process, opened through the helper that
 * DBHelper.getInstance returns. getInstance builds the singleton with double-checked locking.
 * getDatabase runs under DBUtil.lock, so concurrent callers don't open the connection twice, and
 * it reopens the connection whenever it is null or has been closed.
 */
package okhttp3.httpdns.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.Locale;

import okhttp3.httpdns.utils.LogUtil;

/**
 * SQLiteOpenHelper対象の管理クラス
 *
 */
public class DatabaseManager {

    private static DatabaseManager sInstance;
    private final SQLiteOpenHelper dbHelper;
    /**
     * Cached connection; getDatabase replaces it when it is null or no longer open.
     */
    private SQLiteDatabase database;

    private DatabaseManager(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * DatabaseManagerインスタンスを返す
     */
    public static DatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DatabaseManager.class) {
                if (sInstance == null) {
                    // Only the first caller's context is used; contexts passed on later calls are
                    // ignored.
                    sInstance = new DatabaseManager(context);
                }
            }
        }
        return sInstance;
    }


    public SQLiteDatabase getDatabase() {

        synchronized (DBUtil.lock) {

            try {
                if (database == null || !database.isOpen()) {
                    database = dbHelper.getWritableDatabase();

                    database.setLocale(Locale.getDefault());
                    // Write-ahead logging is turned on only from API level 11; lower levels keep
                    // the default journal mode.
                    if (Build.VERSION.SDK_INT >= 11) {
                        database.enableWriteAheadLogging();
                    }
                }
            } catch (Throwable throwable) {
                // The failure is logged and swallowed, so the caller gets the previous value,
                // which can be null or a closed database, and has to check it.
                LogUtil.logError("db", "openDatabase--Exception");
            }
            return database;

        }
    }
}
