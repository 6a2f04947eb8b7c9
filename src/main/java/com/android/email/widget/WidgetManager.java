package com.android.email.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

import com.android.email.EmailApplication;

/**
 * The Samsung builds' widget front: asks this program's home-screen widgets to show the accounts
 * and mail again (an update broadcast to each of its widget providers that has widgets placed).
 */
public class WidgetManager {

    private static WidgetManager sInstance;

    public static synchronized WidgetManager getInstance() {
        if (sInstance == null) {
            sInstance = new WidgetManager();
        }
        return sInstance;
    }

    public void updateAllWidgets() {
        Context context = EmailApplication.getAppContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!context.getPackageName().equals(info.provider.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            if (ids != null && ids.length > 0) {
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }
}
