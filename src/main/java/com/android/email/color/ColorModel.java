package com.android.email.color;

import java.util.Map;

/**
 * Contains a mail account's color as well as the colors of the calendars associated with
 * the account.
 */
public class ColorModel {

  private final int mAccountColor;
  private final Map<String, Integer> mCalendarColors;

  public ColorModel(int accountColor, String serializedCalendarColors) {
    mAccountColor = accountColor;
    // Keys are calendar UIDs, as ColorCache looks them up.
    mCalendarColors = ColorTasksUtils.deserializeCalendarColors(serializedCalendarColors);
  }

  public int getAccountColor() {
    return mAccountColor;
  }

  public Map<String, Integer> getCalendarColors() {
    return mCalendarColors;
  }

  public boolean containsCalendarColor(String id) {
    return mCalendarColors.containsKey(id);
  }

  public int getCalendarColor(String id) {
    // A missing id yields 0; containsCalendarColor tells that apart from a stored 0, as ColorCache
    // does.
    int color = 0;
    if (mCalendarColors.containsKey(id)) {
      color = mCalendarColors.get(id);
    }
    return color;
  }
}
