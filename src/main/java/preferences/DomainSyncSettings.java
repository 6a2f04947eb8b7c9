package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reading pane's settings (named under its truncated package as its callers import it): whether the
 * user swipes between conversations, and after how many minutes the secure conversation page closes
 * itself. Read with their defaults until set.
 */
public class DomainSyncSettings {
    private static final String PREFS_NAME = "DomainSyncSettings";
    private static final String KEY_CONVERSATION_SWIPE = "conversation_swipe_enabled";
    private static final String KEY_SELF_FINISH_MINUTES = "self_finish_minutes";

    private static DomainSyncSettings sInstance;

    private final SharedPreferences prefs;

    private DomainSyncSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DomainSyncSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DomainSyncSettings(context);
        }
        return sInstance;
    }

    /** Whether a swipe on the reading pane turns to the next or previous conversation (on until set). */
    public boolean isConversationSwipeEnabled() {
        return prefs.getBoolean(KEY_CONVERSATION_SWIPE, true);
    }

    /** The minutes after which the secure conversation page closes itself, as text ("1" until set). */
    public String getSelfFinishMinutes() {
        return prefs.getString(KEY_SELF_FINISH_MINUTES, "1");
    }
}
