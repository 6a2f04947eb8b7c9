/*
 * Drives the mail home-screen widgets from broadcasts. Framework update broadcasts, and the custom
 * single-widget and dataset-changed actions handled in onReceive, all end in updateWidget, which
 * either shows a tap-to-configure prompt or hands the widget to WidgetService. updateAllWidgets
 * and requestWidgetUpdate are the static entry points that send those broadcasts to this class.
 * WidgetInfoStore is refreshed before batch updates and cleared, together with AccountPrefs, when
 * widgets are deleted.
 */
package com.velberia.email.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.android.email.R;
import com.velberia.mail.ui.MailboxSelectionActivity;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.widget.WidgetService;

import com.velberia.log.utils.LogTag;
import logging.Logger2;

import prefs.AccountPrefs;

import widgetinfo.WidgetInfo;
import widgetinfo.WidgetInfoStore;

public class WidgetProvider extends AppWidgetProvider {

    private static final String tag = LogTag.getTag();

    /**
     * Replaces the widget's content with only the configure prompt; tapping it or the header opens
     * MailboxSelectionActivity with this widget id.
     */
    private void showConfigurePrompt(Context context, int appWidgetId) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setViewVisibility(R.id.widget_tap, View.GONE);
        views.setViewVisibility(R.id.widget_count, View.GONE);
        views.setViewVisibility(R.id.widget_compose, View.GONE);
        views.setViewVisibility(R.id.message_list, View.GONE);
        views.setViewVisibility(R.id.empty_message_list, View.GONE);
        views.setViewVisibility(R.id.tap_to_configure, View.VISIBLE);
        views.setTextViewText(R.id.empty_message_list,
                context.getString(R.string.loading_conversations));

        // Prepare an intent to launch the configuration
        final Intent configIntent = new Intent(context, MailboxSelectionActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // NO_HISTORY keeps the configuration screen off the back stack once the user leaves it.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Set a data value so that a new instance is generated for this operation
        // that will include this particular appWidgetId.
        final String uriString = MailboxSelectionActivity.class.getSimpleName() + ":"
                + appWidgetId;
        configIntent.setData(Uri.parse(uriString));
        // The request code is 0 for every widget, so the per-id data URI above is what keeps each
        // widget's PendingIntent separate; FLAG_UPDATE_CURRENT refreshes the extras of a matching
        // one.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.tap_to_configure, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_header, pendingIntent);

        final AppWidgetManager instance = AppWidgetManager.getInstance(context);
        instance.updateAppWidget(appWidgetId, views);
    }

    /**
     * Broadcasts an update request to this provider for all of its widget ids.
     *
     * @param context calling context
     */
    public static void updateAllWidgets(final Context context) {
        // Sends the framework update action, which super.onReceive routes to onUpdate for the
        // listed ids.
        final int[] appWidgetIds = ActionBarUtils.getWidgetIds(context);

        final Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        updateIntent.setComponent(new ComponentName(context, WidgetProvider.class));
        context.sendBroadcast(updateIntent);
    }

    /**
     * Broadcasts an update request to this provider for a single widget.
     *
     * @param context calling context
     * @param appWidgetId id to update
     */
    public static void requestWidgetUpdate(final Context context, final int appWidgetId) {
        // Custom action carrying one id in the widgetId extra; onReceive matches the same string.
        final Intent updateIntent = new Intent("com.android.mail.ACTION_UPDATE_WIDGET");
        updateIntent.putExtra("widgetId", appWidgetId);
        updateIntent.setComponent(new ComponentName(context, WidgetProvider.class));
        context.sendBroadcast(updateIntent);
    }

    protected void updateWidget(Context context, int appWidgetId) {
        // A widget with no stored info or an empty mailbox name is treated as unconfigured.
        final WidgetInfo info = WidgetInfoStore.getInstance(context).get(appWidgetId);
        if (info == null || TextUtils.isEmpty(info.mailboxName)) {
            showConfigurePrompt(context, appWidgetId);
        } else {
            WidgetService.updateWidget(context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removes the deleted ids from both the account preferences and the widget info store.
        AccountPrefs accountPrefs = AccountPrefs.getInstance(context);
        accountPrefs.removeWidgets(appWidgetIds);
        for (int id : appWidgetIds) {
            WidgetInfoStore.getInstance(context).remove(id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches framework actions such as update and delete to the callbacks
        // below before the custom actions are checked.
        super.onReceive(context, intent);
        Logger2.debug(tag, "BaseWidgetProvider.onReceive: %s", intent);
        final String action = intent.getAction();
        if ("com.android.mail.ACTION_UPDATE_WIDGET".equals(action)) {
            // Extract the widget id and update that single widget
            int id = intent.getIntExtra("widgetId", -1);
            if (id != -1) {
                updateWidget(context, id);
            }
        } else if ("com.android.mail.ACTION_VALIDATE_ALL_WIDGETS".equals(action)) {
            // Nothing to do for this action
        } else if ("com.android.mail.ACTION_NOTIFY_DATASET_CHANGED".equals(action)) {
            // Reloads stored widget info first so every widget is redrawn from current settings.
            WidgetInfoStore.getInstance(context).refresh();
            for (int id : ActionBarUtils.getWidgetIds(context)) {
                updateWidget(context, id);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Same refresh-then-update order as the dataset-changed action.
        WidgetInfoStore.getInstance(context).refresh();
        for (int id : appWidgetIds) {
            updateWidget(context, id);
        }
    }
}
