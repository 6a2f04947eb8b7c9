package com.velberia.mail.compose;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.Spinner;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.email.R;
import com.android.email.databinding.ComposeEventViewBinding;
import com.email.sdk.mail.providers.CalendarEvent;
import com.email.sdk.mail.providers.EventAlarm;

/** The WPS compose's event panel: its reminder spinner and location follow the event it edits. */
@RunWith(RobolectricTestRunner.class)
public class ComposeEventViewTest {
  @Test
  public void reminderAndLocationFollowTheEvent() {
    ComposeEventViewBinding binding = ComposeEventViewBinding.inflate(LayoutInflater.from(new ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light)));
    ComposeEventView view = binding.eventLayout;
    Spinner reminders = view.findViewById(R.id.reminder_label2);

    CalendarEvent event = new CalendarEvent();
    EventAlarm hour = ComposeEventView.buildReminderAlarm(-60 * 60 * 1000);
    assertEquals("-PT1H", hour.getTrigger());
    event.getAlarms().add(hour);
    event.setLocation("Room 1");
    view.copyEventInto(event);
    assertEquals(3, reminders.getSelectedItemPosition());
    assertEquals("Room 1", binding.locationLabel.getText().toString());

    // Triggers parse as iCalendar durations; one that does not parse keeps the selection.
    view.selectReminderFromString("-P1D");
    assertEquals(4, reminders.getSelectedItemPosition());
    view.selectReminderFromString("-PT1X");
    assertEquals(4, reminders.getSelectedItemPosition());

    // Typing a location writes it, trimmed, into the event.
    binding.locationLabel.setText("  Hall B ");
    assertEquals("Hall B", view.getEvent().getLocation());
  }
}
