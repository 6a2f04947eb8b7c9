// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): where the SDK keeps its check times and
// download state.
package com.meizu.update.push;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePushManager {

    public static SharedPreferences getUpdatePreferences(Context context) {
        return context.getSharedPreferences("mz_update_component", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPluginCheckPreferences(Context context) {
        return context.getSharedPreferences("mz_update_plugin_check", Context.MODE_PRIVATE);
    }

    /** The version the user chose to update later: not offered again by a push. */
    public static void saveDelayedVersion(Context context, String versionName) {
        getUpdatePreferences(context).edit().putString("delayed_version", versionName).apply();
    }
}
