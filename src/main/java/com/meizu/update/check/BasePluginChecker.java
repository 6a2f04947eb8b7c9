/*
 * Runs an update check for a configured set of plugins, and its outcome is reported to a
 * PluginCheckListener. checkPluginUpdate first deletes each plugin's file cache. It then queries
 * the server only if the caller is the host package or the stored plugin check time has expired.
 * After a request it records the new check time. A returned list is passed on as listener code 0,
 * and null as code 2; null comes from having no network or from a null server response.
 */
package com.meizu.update.check;

import android.content.Context;

import com.meizu.update.ServerManager;
import com.meizu.update.cache.FileCacheHelper;
import com.meizu.update.component.PluginCheckListener;
import com.meizu.update.usage.CommonUsageCollector;
import com.meizu.update.util.Loger;
import com.meizu.update.util.PluginUnity;
import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;
import com.meizu.update.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class BasePluginChecker {
    private Context context;
    private PluginCheckListener listener;
    private PluginUpdateConfig config;

    /**
     * Does nothing when the config or its plugin list is null or empty. Otherwise it deletes the
     * cache of every listed plugin package.
     */
    private void clearPluginCache() {
        if (config == null || config.getPlugins() == null || config.getPlugins().size() == 0) {
            return;
        }

        List<PluginUnity> items = config.getPlugins();
        for (int i = 0; i < items.size(); i++) {
            FileCacheHelper.deletePluginCache(context, items.get(i).getPackageName());
        }
    }

    /**
     * Code 2 with no list marks a failed check. With no listener set, the outcome is dropped.
     */
    final void notifyCheckError() {
        if (listener != null) {
            listener.onCheckEnd(2, null);
        }
    }

    final void notifyCheckResult(List<PluginUpdateInfo> updateInfoList) {
        if (listener != null) {
            listener.onCheckEnd(0, updateInfoList);
        }
    }

    public List<PluginUpdateInfo> checkPluginUpdate() {
        // The caches are cleared before the interval test, so they are removed even when no
        // request follows.
        clearPluginCache();
        // the host package itself is not limited by the check interval
        if (Utility.getHostPackageName().equals(context.getPackageName())
                || CheckInterval.shouldCheckPlugin(context, config.getCheckInterval(), config.getPluginPackageNames())) {
            if (Utility.isNetworkAvailable(context)) {
                CommonUsageCollector commonUsageCollector = CommonUsageCollector.getInstance(context);
                String mainPackageName = context.getPackageName();
                String pluginName = config.getPluginName();
                String checkInterval = String.valueOf(config.getCheckInterval());
                commonUsageCollector.onPluginCheck(mainPackageName, pluginName, checkInterval);

                String checkingText = "start check update for :" + config.getPluginPackageNames();
                Loger.trace(context, checkingText);

                List<PluginUpdateInfo> updateInfoList = ServerManager.checkPluginUpdate(context, config);
                // The time is stored right after the request, whether or not it returned a list.
                // So even a null response delays the next check from a non-host package.
                CheckInterval.markLastPluginCheckTime(context, config);

                if (updateInfoList != null && updateInfoList.size() > 0) {
                    for (int i = 0; i < updateInfoList.size(); i++) {
                        PluginUpdateInfo info = updateInfoList.get(i);
                        String msg = info.mPluginName + ":check plugin update result : " + info.mExistsUpdate + ","
                                + info.mVersionName;
                        Loger.traceDetail(context, msg);
                    }
                } else {
                    String msg = "check plugin update return null!";
                    Loger.trace(context, msg);
                }
                return updateInfoList;
            }
            Loger.warn("request check no network!");
            return null;
        }

        Loger.error("check interval interrupt");
        // Returns an empty list, not null, so a skipped check is reported as a successful check
        // with no updates rather than as an error.
        return new ArrayList<>();
    }
}
