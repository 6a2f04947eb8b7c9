package com.talletia.zmail.htmleditor;

import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

/**
 * Reads the format of the text before the cursor into the control's format states (bold, italic,
 * underline, strike, color, size: the buttons' states), each time the selection moves. While typed
 * text waits for its format (HtmlTextWatcher), the states stay as they are.
 */
public class HtmlSelectionListener implements HtmlEditText$OnSelectionChangedListener
{
  private final HtmlControl control;
  
  public HtmlSelectionListener(HtmlControl control)
  {
    this.control = control;
  }
  
  @Override
  public int[] onSelectionChanged()
  {
    if (HtmlControl.getPendingValue(this.control) >= 0) {
      return HtmlControl.getFormatStates(this.control);
    }
    HtmlEditText editText = HtmlControl.getEditText(this.control);
    int cursor = editText.getSelectionStart();
    HtmlControl.setCursor(this.control, cursor);
    int[] states = new int[6];
    states[4] = -16777216;
    states[5] = 27;
    if (cursor > 0) {
      Spannable text = editText.getText();
      for (StyleSpan span : text.getSpans(cursor - 1, cursor, StyleSpan.class)) {
        if ((span.getStyle() & 1) != 0) {
          states[0] = 1;
        }
        if ((span.getStyle() & 2) != 0) {
          states[1] = 1;
        }
      }
      if (text.getSpans(cursor - 1, cursor, HtmlUnderlineSpan.class).length > 0) {
        states[2] = 1;
      }
      if (text.getSpans(cursor - 1, cursor, StrikethroughSpan.class).length > 0) {
        states[3] = 1;
      }
      for (ForegroundColorSpan span : text.getSpans(cursor - 1, cursor, ForegroundColorSpan.class)) {
        states[4] = span.getForegroundColor();
      }
      for (AbsoluteSizeSpan span : text.getSpans(cursor - 1, cursor, AbsoluteSizeSpan.class)) {
        states[5] = span.getSize();
      }
    }
    HtmlControl.setFormatStates(this.control, states);
    return states;
  }
}
