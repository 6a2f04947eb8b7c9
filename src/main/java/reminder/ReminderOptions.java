package reminder;

import android.content.Context;

import com.android.email.R;

/** The reminders an event composed in mail can carry, in the order of the compose event's reminder spinner. */
public final class ReminderOptions {
    private ReminderOptions() {
    }

    /** Labels of 5, 15 and 30 minutes, 1 hour, 1 day and 1 week before the event. */
    public static String[] getLabels(Context context) {
        return context.getResources().getStringArray(R.array.compose_event_reminder_options);
    }
}
