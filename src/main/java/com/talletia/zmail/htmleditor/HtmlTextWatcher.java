package com.talletia.zmail.htmleditor;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

/**
 * Gives typed text the control's current format (the button states): the spans are exclusive at
 * both ends, so new text would otherwise take none. The start of the new text waits in the
 * control's pending value until the edit is done.
 */
public class HtmlTextWatcher implements TextWatcher
{
  private final HtmlControl control;
  
  public HtmlTextWatcher(HtmlControl control)
  {
    this.control = control;
  }
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    this.control.isBackspace = Boolean.valueOf(count < before);
    if (count > 0) {
      HtmlControl.setPendingValue(this.control, start);
      HtmlControl.setCursor(this.control, start + count);
    }
  }
  
  @Override
  public void afterTextChanged(Editable s)
  {
    int from = HtmlControl.getPendingValue(this.control);
    if (from < 0) {
      return;
    }
    HtmlControl.setPendingValue(this.control, -1);
    int to = Math.min(HtmlControl.getCursor(this.control), s.length());
    if (to <= from) {
      return;
    }
    int[] states = HtmlControl.getFormatStates(this.control);
    if (states[0] == 1) {
      s.setSpan(new StyleSpan(1), from, to, 33);
    }
    if (states[1] == 1) {
      s.setSpan(new StyleSpan(2), from, to, 33);
    }
    if (states[2] == 1) {
      s.setSpan(new HtmlUnderlineSpan(), from, to, 33);
    }
    if (states[3] == 1) {
      s.setSpan(new StrikethroughSpan(), from, to, 33);
    }
    if (states[4] != -16777216) {
      s.setSpan(new ForegroundColorSpan(states[4]), from, to, 33);
    }
    if (states[5] != 27) {
      s.setSpan(new AbsoluteSizeSpan(states[5]), from, to, 33);
    }
  }
}
