package com.android.email.view.card;

import static org.junit.Assert.assertEquals;

import com.android.email.activity.MessageCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list of a thread's cards. */
@RunWith(RobolectricTestRunner.class)
public class MessageCardListViewTest {

    /** Reaching the bottom edge asks for cards at the bottom, and the top edge at the top. */
    @Test
    public void eachEdgeAsksForCardsAtThatEdge() {
        List<String> calls = new ArrayList<>();
        MessageCardListView listView = new MessageCardListView(RuntimeEnvironment.getApplication());
        listView.setCallback(new MessageCardListView.CardListViewCallback() {
            public boolean canScrollUp() { return false; }
            public void scrollToTop() { calls.add("top"); }
            public boolean canScrollDown() { return false; }
            public void scrollToBottom() { calls.add("bottom"); }
            public void setOptionsBarVisible(boolean visible, MessageCardView view) { }
            public int getCardViewCount() { return 0; }
            public void onScrollChanged(int l, int t, int ol, int ot) { }
        });

        listView.onReachBottom();
        listView.onReachTop();
        listView.getScrollView().destroy();

        assertEquals(Arrays.asList("bottom", "top"), calls);
    }
}
