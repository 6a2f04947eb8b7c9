package widgetinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The tablet build's store of its mail widgets' configuration (named under its truncated package as its callers
 * import it): the account and folder picked for each widget id, kept in the account preferences' file
 * (prefs.AccountPrefs, whose removeWidgets forgets them) under "widget_&lt;id&gt;", read through a cache.
 */
public class WidgetInfoStore {
    private static final String PREFS_NAME = "AccountPrefs";
    private static WidgetInfoStore sInstance;

    private final SharedPreferences prefs;
    private final Map<Integer, WidgetInfo> cache = new HashMap<>();

    private WidgetInfoStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized WidgetInfoStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WidgetInfoStore(context);
        }
        return sInstance;
    }

    /** Keeps the widget's account and folder. */
    public synchronized void saveWidgetInfo(int appWidgetId, Account2 account, Folder2 folder) {
        WidgetInfo info = new WidgetInfo(account.getId(), account.getName(), folder.getId(), folder.getName(),
                folder.getConversationListUri() == null ? null : folder.getConversationListUri().toString());
        JSONObject json = new JSONObject();
        try {
            json.put("accountId", info.accountId);
            json.put("accountName", info.accountName);
            json.put("mailboxId", info.mailboxId);
            json.put("mailboxName", info.mailboxName);
            json.put("conversationListUri", info.conversationListUri);
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(key(appWidgetId), json.toString()).apply();
        cache.put(appWidgetId, info);
    }

    /** The widget's account and folder; null for a widget not configured yet. */
    public synchronized WidgetInfo get(int appWidgetId) {
        if (cache.containsKey(appWidgetId)) {
            return cache.get(appWidgetId);
        }
        WidgetInfo info = read(prefs.getString(key(appWidgetId), null));
        cache.put(appWidgetId, info);
        return info;
    }

    public synchronized void remove(int appWidgetId) {
        cache.remove(appWidgetId);
        prefs.edit().remove(key(appWidgetId)).apply();
    }

    /** Drops what was read: the next get reads the stored configuration again. */
    public synchronized void refresh() {
        cache.clear();
    }

    private static String key(int appWidgetId) {
        return "widget_" + appWidgetId;
    }

    private static WidgetInfo read(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            return new WidgetInfo(json.getLong("accountId"), json.optString("accountName", null),
                    json.getLong("mailboxId"), json.optString("mailboxName", null),
                    json.optString("conversationListUri", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
