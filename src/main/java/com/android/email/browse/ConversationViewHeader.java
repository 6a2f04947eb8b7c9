package com.android.email.browse;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.ui.AggregationController;
import com.android.email.ui.ConversationUpdater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The header of the reading screen above the messages: the subject, the date and the folders of
 * the conversation. Its delete and move actions go to the callbacks that the screen hands it.
 */
public class ConversationViewHeader extends LinearLayout {
    /** Receives the header's actions on the conversation. */
    public interface ConversationViewHeaderCallbacks {
        void onDeleteRequested();

        void onMoveRequested(View anchor);
    }

    private final TextView subjectView;
    private final TextView dateView;
    private final TextView foldersView;
    private WeakReference<ConversationViewHeaderCallbacks> callbacksRef;
    private WeakReference<ConversationUpdater> conversationUpdaterRef;
    private WeakReference<AggregationController> aggregationControllerRef;
    private ConversationViewAdapter.ConversationHeaderItem headerItem;

    public ConversationViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        subjectView = new TextView(context);
        dateView = new TextView(context);
        foldersView = new TextView(context);
        foldersView.setVisibility(GONE);
        addView(subjectView);
        addView(dateView);
        addView(foldersView);
    }

    public void setCallbacks(WeakReference<ConversationViewHeaderCallbacks> callbacksRef,
            WeakReference<ConversationUpdater> conversationUpdaterRef,
            WeakReference<AggregationController> aggregationControllerRef) {
        this.callbacksRef = callbacksRef;
        this.conversationUpdaterRef = conversationUpdaterRef;
        this.aggregationControllerRef = aggregationControllerRef;
    }

    public void setSubject(String subject) {
        subjectView.setText(subject);
    }

    public void setDate(long dateMillis) {
        dateView.setText(DateUtils.formatDateTime(getContext(), dateMillis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }

    /** Shows the names of the folders that the conversation is in. */
    public void setFolders(Conversation conversation) {
        List<String> names = new ArrayList<>();
        for (Folder folder : conversation.getFolders()) {
            names.add(folder.name);
        }
        foldersView.setText(String.join(", ", names));
        foldersView.setVisibility(names.isEmpty() ? GONE : VISIBLE);
    }

    public void bind(ConversationViewAdapter.ConversationHeaderItem headerItem) {
        this.headerItem = headerItem;
    }
}
