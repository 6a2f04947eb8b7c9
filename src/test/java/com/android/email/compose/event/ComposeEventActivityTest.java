package com.android.email.compose.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.android.email.R;
import com.android.email.event.UiEvent;
import com.android.email.ui.ScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's event compose: opened with the event to edit, it hands the saved event back. */
@RunWith(RobolectricTestRunner.class)
public class ComposeEventActivityTest {

    @After
    public void destroyActivities() {
        ScreenTestSupport.destroyActivities();
    }

    @Test
    public void showsTheEventItIsOpenedWithAndReturnsTheSavedEvent() {
        UiEvent event = EventUtils.createDefaultEvent();
        event.setTitle("Standup");
        event.setEventLocation("Room 1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposeEventActivity.class)
                .putExtra(EventExtensionKt.COMPOSE_EVENT, event);
        ComposeEventActivity activity = Robolectric.buildActivity(ComposeEventActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText title = activity.findViewById(R.id.et_event_title);
        assertEquals("Standup", title.getText().toString());
        assertEquals("Room 1", ((EditText) activity.findViewById(R.id.et_event_location)).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // An event with no title can't be saved.
        title.setText(" ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.menu_edit_save).isEnabled());
        title.setText("Review");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_edit_save, 0));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UiEvent saved = shadowOf(activity).getResultIntent().getParcelableExtra(EventExtensionKt.COMPOSE_EVENT);
        assertEquals("Review", saved.getTitle());
        assertEquals("Room 1", saved.getEventLocation());
        assertEquals(event.getUid(), saved.getUid());
        assertEquals(event.getDtstart(), saved.getDtstart());
    }
}
