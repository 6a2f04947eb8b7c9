/*
 * Reacts to the config-success broadcast by reading the updated config and applying it. onReceive
 * rebuilds an intent whose extras fail to read; for the matching action, processAction moves to
 * the fixed pool, checks that the extra list names NETON_CONFIG, reads that row's JSON through
 * readNetonConfig and hands it to JsonConfigParser.
 */
package okhttp3.httpdns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import okhttp3.httpdns.utils.LogUtil;
import okhttp3.httpdns.utils.StringUtils;
import okhttp3.httpdns.utils.ThreadPoolUtil;
import okhttp3.internal.NamedRunnable;

public class NetonReceiver extends BroadcastReceiver {

    /**
     * Provider table queried for config rows by filter name.
     */
    private static final Uri CONFIG_URI =
            Uri.parse("content://com.nearme.romupdate.provider.db/update_list");

    /**
     * Reading any extra makes the intent parse its extras; if that throws, a new intent gets the
     * action, data, categories, component, package, bounds, selector and clip data copied over by
     * fillIn.
     */
    private static Intent safeIntent(Intent intent) {
        try {
            intent.getBooleanExtra("Text", false);
            return intent;

        } catch (Exception e) {

            Intent wrappedIntent = new Intent();
            wrappedIntent.putExtra("LKFJdlsfjafdosajfdaskhj", "");
            wrappedIntent.fillIn(intent, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES
                    | Intent.FILL_IN_COMPONENT | Intent.FILL_IN_PACKAGE | Intent.FILL_IN_SOURCE_BOUNDS
                    | Intent.FILL_IN_SELECTOR | Intent.FILL_IN_CLIP_DATA);
            Bundle extras = wrappedIntent.getExtras();
            if (extras != null) {
                extras.clear();
            }
            return wrappedIntent;
        }
    }

    /**
     * Returns the "xml" column of the first row whose filtername is NETON_CONFIG, or null when
     * there is no row or the query fails; the cursor is closed on every path.
     */
    static String readNetonConfig(Context context) {

        String json = null;
        Cursor cursor = null;

        try {

            String[] projection = new String[] {"xml"};
            String whereClause = "filtername = ?";
            String[] whereArgs = new String[] {"NETON_CONFIG"};
            cursor = context.getContentResolver().query(CONFIG_URI, projection,
                    whereClause, whereArgs, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int col = cursor.getColumnIndex("xml");
                json = cursor.getString(col);
            }
        } catch (Throwable e) {
            LogUtil.logError("Receiver", "getNetonConfigJson--Exception:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return json;
    }

    /**
     * The provider query and parsing run on the fixed pool, off the thread that called onReceive.
     */
    private static void processAction(final Context context, final Intent intent) {

        ThreadPoolUtil.executeOnFixedPool(new NamedRunnable("processNetonAction") {

            @Override
            public void execute() {

                List<String> configList = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST");
                if (configList == null || configList.isEmpty()) {
                    return;
                }

                LogUtil.logDebug("Receiver", "configList:%s", configList);
                // Other config names in the list are ignored.
                if (configList.contains("NETON_CONFIG")) {
                    String netonConfig = readNetonConfig(context);
                    LogUtil.logDebug("Receiver", "neton config json length:%d",
                            netonConfig == null ? 0 : netonConfig.length());
                    // An empty or missing config is not parsed.
                    if (!StringUtils.isEmpty(netonConfig)) {
                        new JsonConfigParser().attach(context, netonConfig);
                    }
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action is read from the rebuilt intent when the original's extras could not be read.
        intent = safeIntent(intent);
        final String action = intent.getAction();
        LogUtil.logDebug("Receiver", "action:%s", action);

        if("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS".equals(action)) {
            processAction(context, intent);
        }
    }
}
