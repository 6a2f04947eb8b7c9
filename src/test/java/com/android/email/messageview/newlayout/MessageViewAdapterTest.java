package com.android.email.messageview.newlayout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.email.activity.messagelist.ConversationData;
import com.android.email.messageview.MessageViewFragmentBase.MessageContainerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The overlay items over a shown message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageViewAdapterTest {

    @Test
    public void aWrapContentFooterMeasuresToItsOwnHeight() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        MessageViewAdapter adapter = new MessageViewAdapter(context);
        int position = adapter.addMessageViewFooter(new FooterOnly());
        View footerView = adapter.getView(position, null, parent);
        parent.addView(footerView);
        parent.layout(0, 0, 480, 800);

        int height = ((MessageViewAdapter.MessageFooterItem) adapter.getItem(position)).updateItemHeight();

        assertEquals(48, height);
    }

    /** A container that makes only a footer: a blank bar 48 px high that wraps its content. */
    private static class FooterOnly implements MessageContainerCallback {
        @Override
        public View createMessageFooterItem(LayoutInflater inflater, ViewGroup parent) {
            View footer = new View(parent.getContext());
            footer.setMinimumHeight(48);
            footer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return footer;
        }

        @Override
        public void updateMessageFooter(View view) {
        }

        @Override
        public View createMessageHeaders(LayoutInflater inflater, ViewGroup parent,
                ArrayList<ConversationData> messageInfoList) {
            return null;
        }

        @Override
        public void updateMessageHeaders(View view, ArrayList<ConversationData> messageInfoList) {
        }

        @Override
        public void setMessagesHeadersHeight(MessageViewAdapter.MessageHeaders item, int height) {
        }

        @Override
        public View createMessageHeader(LayoutInflater inflater, ViewGroup parent, long messageId) {
            return null;
        }

        @Override
        public void updateMessageHeader(View view, long messageId) {
        }

        @Override
        public void setMessageDetailsExpanded(MessageViewAdapter.MessageHeaderItem item,
                boolean visible, int heightBefore) {
        }

        @Override
        public void setMessageSpacerHeight(MessageViewAdapter.MessageHeaderItem item, int height) {
        }
    }
}
