package com.android.email.color;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.amazon.pim.sync.calendar.CalendarManager;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.util.Map;

public class ColorTasksUtils {

  public static Handler createHandler() {
    // Observers built with this handler receive onChange on the main thread.
    return Utility.getMainHandler();
  }

  public static Uri getAccountUri() {
    return Account.CONTENT_URI;
  }

  /**
   * Returns an account Id for the account name.  Returns null if the account could not be found.
   * @param context The context
   * @param emailAddress The email address
   * @return The id, or null if the account could not be found
   */
  public static Long getAccountId(Context context, String emailAddress) {
    Account account = Account.restoreAccountWithAddress(context, emailAddress);
    // Null rather than an id signals an unknown name, so callers can skip the update.
    return account != null ? account.mId : null;
  }

  public static Map<String, Integer> deserializeCalendarColors(String calendarColors) {
    return CalendarManager.Colors.deserialize(calendarColors);
  }

  public static long updateCalendarColor(Context context, long calendarId, int color) {
    // Returns whatever the calendar manager reports; SaveCalendarColorRunnable discards it.
    return CalendarManager.Colors.update(context, calendarId, color);
  }
}
