package com.android.email.messageview;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.activity.messagelist.ConversationData;
import com.android.email.messageview.newlayout.MessageViewAdapter;

import java.util.ArrayList;

/**
 * The base of the Samsung message views (MessageViewFragment, MessageFileViewFragment): a
 * fragment that shows one message. It holds what its views and its subclasses share; so far the
 * callback through which the message view's overlay items (newlayout.MessageViewAdapter) make and
 * size their views.
 */
public abstract class MessageViewFragmentBase extends Fragment {

    /**
     * Makes and updates the views of the overlay items laid over the message's web view: the
     * conversation's headers, a message's header and the footer; and hears their heights.
     */
    public interface MessageContainerCallback {
        View createMessageHeaders(LayoutInflater inflater, ViewGroup parent,
                ArrayList<ConversationData> messageInfoList);

        void updateMessageHeaders(View view, ArrayList<ConversationData> messageInfoList);

        void setMessagesHeadersHeight(MessageViewAdapter.MessageHeaders item, int height);

        View createMessageHeader(LayoutInflater inflater, ViewGroup parent, long messageId);

        void updateMessageHeader(View view, long messageId);

        void setMessageDetailsExpanded(MessageViewAdapter.MessageHeaderItem item, boolean visible,
                int heightBefore);

        void setMessageSpacerHeight(MessageViewAdapter.MessageHeaderItem item, int height);

        View createMessageFooterItem(LayoutInflater inflater, ViewGroup parent);

        void updateMessageFooter(View view);
    }
}
