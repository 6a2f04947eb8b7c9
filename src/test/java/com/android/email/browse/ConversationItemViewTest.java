package com.android.email.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.android.email.R;
import com.android.email.providers.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A conversation row of the list, bound to a conversation as the list binds it. */
@RunWith(RobolectricTestRunner.class)
public class ConversationItemViewTest {

    /** A conversation that was only replied to shows the reply badge. */
    @Test
    public void repliedConversationShowsReplyBadge() {
        Application app = RuntimeEnvironment.getApplication();
        ConversationItemView row = (ConversationItemView) LayoutInflater.from(app)
                .inflate(R.layout.conversation_item_view, null);
        MatrixCursor cursor = new MatrixCursor(Conversation.COLUMNS, 1);
        cursor.addRow(new Object[] {1L, "content://ui/conversation/1", null, "Lunch", "See you",
                0L, 1, 0, 0, 0, 0, 0, 1L, 1L, 1L, 0L, 1, Conversation.FLAG_REPLIED, null, 0, 0, 0,
                null, "1"});
        cursor.moveToFirst();

        row.bind(new Conversation(cursor), null, null, new BindConfig(false, false, false));

        assertEquals(R.drawable.ic_badge_reply_holo_light,
                shadowOf(((ImageView) row.findViewById(R.id.reply_state)).getDrawable()).getCreatedFromResId());
    }
}
