package com.android.email.view.kk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.android.emailcommon.provider.EmailContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rows of a conversation's message list. */
@RunWith(RobolectricTestRunner.class)
public class ConversationViewAdapterTest {

    /** The space under an expanded message is shown. */
    @Test
    public void footerOfAnExpandedMessageIsShown() {
        Application app = RuntimeEnvironment.getApplication();
        ConversationViewAdapter adapter = new ConversationViewAdapter(app, null);
        int header = adapter.addMessageHeader(new EmailContent.Message(), true, false, 0);
        int footer = adapter.addItem(adapter.new DummyConversationMessageFooterItem(
                (ConversationViewAdapter.MessageHeaderItem) adapter.getItem(header)));

        View row = adapter.getView(footer, null, new FrameLayout(app));

        assertEquals(View.VISIBLE, row.getVisibility());
    }
}
