package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tablet build's account preferences: which account the home screen shows, kept in the
 * application's preferences file "AccountPrefs".
 */
public class AccountPrefs {
    private static final String PREFS_NAME = "AccountPrefs";
    private static final String KEY_CURRENT_ACCOUNT = "current_account_id";
    private static AccountPrefs sInstance;

    private final SharedPreferences prefs;

    private AccountPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AccountPrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountPrefs(context);
        }
        return sInstance;
    }

    /** Remembers the account the home screen now shows. */
    public void saveCurrentAccount(long accountId) {
        prefs.edit().putLong(KEY_CURRENT_ACCOUNT, accountId).apply();
    }
}
