package com.android.email.color;

import java.util.Iterator;
import java.util.Map;

/**
 * Utils used to compare instances of {@link ColorModel}.
 */
public class ColorModelUtils {

  /**
   * Returns true if the map keys and values are identical. This method can be used to
   * determine if the {@link ColorCache} observers should be notified of a change, since
   * the equals() method isn't overridden in {@link ColorModel}.
   * @param model1 The first model
   * @param model2 The second model
   * @return True if the maps keys and values are identical
   */
  public static boolean equals(Map<Long, ColorModel> model1, Map<Long, ColorModel> model2) {
    boolean equals = true;
    // The same reference, including both null, counts as equal.
    if (model1 != model2) {
      // One side null or differing sizes means not equal, and the entry loop is skipped.
      equals &= model1 != null && model2 != null && model1.size() == model2.size();
      if (equals) {
        Iterator<Map.Entry<Long, ColorModel>> iterator = model1.entrySet().iterator();
        // The loop stops at the first mismatch.
        while (iterator.hasNext() && equals) {
          Map.Entry<Long, ColorModel> next = iterator.next();
          // A key absent from model2 reads as null, which matches only a null model in model1.
          equals &= equals(next.getValue(), model2.get(next.getKey()));
        }
      }
    }
    return equals;
  }

  private static boolean equals(ColorModel model1, ColorModel model2) {
    boolean equals = true;
    if (model1 != model2) {
      // Calendar maps are compared only after the account colors match.
      equals &= model1 != null && model2 != null && model1.getAccountColor() == model2.getAccountColor();
      Map<String, Integer> calendarColors1 = null;
      Map<String, Integer> calendarColors2 = null;
      if (equals) {
        calendarColors1 = model1.getCalendarColors();
        calendarColors2 = model2.getCalendarColors();
        equals &= calendarColors1.size() == calendarColors2.size();
      }
      if (equals) {
        Iterator<Map.Entry<String, Integer>> iterator = calendarColors1.entrySet().iterator();
        while (iterator.hasNext() && equals) {
          Map.Entry<String, Integer> next = iterator.next();
          Integer value1 = next.getValue();
          Integer value2 = calendarColors2.get(next.getKey());
          // This compare is null-safe, so a missing key and a null value look the same.
          equals &= value1 == null ? value2 == null : value1.equals(value2);
        }
      }
    }
    return equals;
  }
}
