// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the downloaded plug-in packages. Nothing is
// downloaded here, so a plug-in's cache is only its folder under the app's cache, if any.
package com.meizu.update.cache;

import android.content.Context;

import java.io.File;

public class FileCacheHelper {

    public static void deletePluginCache(Context context, String packageName) {
        File dir = new File(context.getCacheDir(), "mz_update_plugins/" + packageName);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }
}
