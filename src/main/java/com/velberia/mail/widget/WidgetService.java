package com.velberia.mail.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.android.email.FormattedDateBuilder;
import com.android.email.R;
import com.android.email.providers.Conversation;
import com.android.email.providers.ConversationInfo;
import com.android.email.providers.UIProvider;

import java.util.ArrayList;
import java.util.List;

import widgetinfo.WidgetInfo;
import widgetinfo.WidgetInfoStore;

/**
 * The WPS mail widget's list: updateWidget shows a configured widget (its folder's name, its
 * conversations through this service's rows, the configure prompt's views hidden), and the service's
 * factory gives the rows, the conversations of the folder's conversation list uri that WidgetInfoStore
 * keeps, each as WidgetConversationListItemViewBuilder draws it. Written from WidgetProvider, its caller.
 */
public class WidgetService extends RemoteViewsService {
    private static final String EXTRA_WIDGET_ID = AppWidgetManager.EXTRA_APPWIDGET_ID;

    /** Shows the configured widget of that id. */
    public static void updateWidget(Context context, int appWidgetId) {
        final WidgetInfo info = WidgetInfoStore.getInstance(context).get(appWidgetId);
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setViewVisibility(R.id.tap_to_configure, View.GONE);
        views.setViewVisibility(R.id.widget_tap, View.VISIBLE);
        views.setViewVisibility(R.id.message_list, View.VISIBLE);
        views.setTextViewText(R.id.widget_title, info == null ? "" : info.mailboxName);
        final Intent rows = new Intent(context, WidgetService.class);
        rows.putExtra(EXTRA_WIDGET_ID, appWidgetId);
        rows.setData(Uri.parse(rows.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.message_list, rows);
        views.setEmptyView(R.id.message_list, R.id.empty_message_list);
        views.setTextViewText(R.id.empty_message_list, context.getString(R.string.loading_conversations));
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(appWidgetId, views);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.message_list);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ConversationRows(getApplicationContext(), intent.getIntExtra(EXTRA_WIDGET_ID, -1));
    }

    /** The rows of one widget: its folder's conversations, read again on each data change. */
    private static class ConversationRows implements RemoteViewsFactory {
        private final Context mContext;
        private final int mWidgetId;
        private final List<Conversation> mConversations = new ArrayList<>();
        private WidgetConversationListItemViewBuilder mBuilder;

        ConversationRows(Context context, int widgetId) {
            mContext = context;
            mWidgetId = widgetId;
        }

        @Override
        public void onCreate() {
            mBuilder = new WidgetConversationListItemViewBuilder(mContext);
        }

        @Override
        public void onDataSetChanged() {
            mConversations.clear();
            final WidgetInfo info = WidgetInfoStore.getInstance(mContext).get(mWidgetId);
            if (info == null || TextUtils.isEmpty(info.conversationListUri)) {
                return;
            }
            try (Cursor c = mContext.getContentResolver().query(Uri.parse(info.conversationListUri),
                    UIProvider.CONVERSATION_PROJECTION, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    mConversations.add(new Conversation(c));
                }
            }
        }

        @Override
        public void onDestroy() {
            mConversations.clear();
        }

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            final Conversation conversation = mConversations.get(position);
            final SpannableStringBuilder from = new SpannableStringBuilder();
            if (conversation.conversationInfo != null) {
                for (ConversationInfo.ParticipantInfo participant : conversation.conversationInfo.participantInfos) {
                    if (from.length() > 0) {
                        from.append(", ");
                    }
                    from.append(TextUtils.isEmpty(participant.name) ? participant.email : participant.name);
                }
            }
            return mBuilder.getStyledView(new FormattedDateBuilder(mContext).formatShortSmart(conversation.dateMs),
                    conversation, from, conversation.subject);
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return mConversations.get(position).id;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
