package com.velberia.mail.compose;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.email.databinding.ComposeEventViewBinding;
import com.email.sdk.mail.providers.EventAlarm;

/** The WPS compose's event panel writes its reminder and location into the event it edits. */
@RunWith(RobolectricTestRunner.class)
public class ComposeEventViewTest {
  @Test
  public void reminderAndLocationGoIntoTheEvent() {
    ComposeEventViewBinding binding = ComposeEventViewBinding.inflate(LayoutInflater.from(new ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light)));
    ComposeEventView view = binding.eventLayout;

    // A reminder replaces the one before: the event keeps one display alarm, its trigger a negative duration.
    view.setReminder(-15 * 60 * 1000);
    view.setReminder(-2 * 60 * 60 * 1000);
    assertEquals(1, view.getEvent().getAlarms().size());
    EventAlarm alarm = (EventAlarm) view.getEvent().getAlarms().get(0);
    assertEquals("-PT2H", alarm.getTrigger());
    assertEquals("DISPLAY", alarm.action);
    assertEquals("-PT0S", ComposeEventView.buildReminderAlarm(0).getTrigger());
    assertEquals("-P1W", ComposeEventView.buildReminderAlarm(-7L * 24 * 60 * 60 * 1000).getTrigger());

    // Typing a location writes it, trimmed, into the event.
    binding.locationLabel.setText("  Hall B ");
    assertEquals("Hall B", view.getEvent().getLocation());
  }
}
