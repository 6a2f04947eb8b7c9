/*
 * Applies rich-text formatting to an HtmlEditText by adding, splitting and removing spans on its
 * text, and serializes the result with Html.toHtml. formatStates holds the current choices: flags
 * for strong, em, u and strike at indexes 0 to 3, the color at 4 and the size at 5. The
 * constructor hooks an HtmlSelectionListener and an HtmlTextWatcher, both built on this control,
 * into the editor. formatBtnClick reads the editor's selection live. setColor, setSize and setLink
 * branch on the cached selectionStart and selectionEnd, so getSelections or notifychange must
 * refresh that cache first.
 */
package com.talletia.zmail.htmleditor;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.ToggleButton;


public class HtmlControl
{
  private HtmlEditText editText;
  /**
   * Replaceable through setFormatStates. Any array stored here needs at least six entries, because
   * setColor and setSize write indexes 4 and 5.
   */
  private int[] formatStates;
  public Boolean imeBackPressed = false;
  private int cursorPosition;
  private int pendingValue = -1;
  /**
   * Ordered by getSelections and setLink, and changed only when one of those runs, not when the
   * user moves the selection.
   */
  private int selectionStart;
  private int selectionEnd;
  private HtmlEditText$OnSelectionChangedListener selectionListener;
  public Boolean isBackspace = false;
  private TextWatcher textWatcher;
  public ColorPickerDialog$OnColorChangedListener mColorChangeListener;
  public Boolean ischangecolor = false;
  
  public HtmlControl(HtmlEditText editText)
  {
    this.editText = editText;
    this.formatStates = new int[6];
    // Starting size 27 and starting color -16777216, the same default that ColorPickerDialog's
    // three-argument constructor uses.
    this.formatStates[5] = 27;
    this.formatStates[4] = -16777216;
    this.selectionListener = new HtmlSelectionListener(this);
    this.textWatcher = new HtmlTextWatcher(this);
    // The selection listener replaces any earlier one on the editor, but addTextChangedListener
    // adds to a list. Building two controls on one editor therefore leaves both watchers active.
    this.editText.setOnSelectionChangedListener(this.selectionListener);
    this.editText.addTextChangedListener(this.textWatcher);
  }
  
  /**
   * Static accessors read or replace this control's private cursor, format array and pending value
   * from outside. setFormatStates swaps in the given array itself.
   */
  public static int getCursor(HtmlControl control)
  {
    return control.cursorPosition;
  }
  
  public static HtmlEditText getEditText(HtmlControl control)
  {
    return control.editText;
  }
  
  public static int[] getFormatStates(HtmlControl control)
  {
    return control.formatStates;
  }
  
  public static int getPendingValue(HtmlControl control)
  {
    return control.pendingValue;
  }
  
  public static void setCursor(HtmlControl control, int cursor)
  {
    control.cursorPosition = cursor;
  }
  
  public static void setFormatStates(HtmlControl control, int[] states)
  {
    control.formatStates = states;
  }
  
  public static void setPendingValue(HtmlControl control, int value)
  {
    control.pendingValue = value;
  }
  
  /**
   * The button's checked state sets the flag for one of the four tags. Spans then change only if
   * text is selected, or if nothing is selected and the button was switched off. Any other tag
   * changes nothing at all.
   */
  public void formatBtnClick(ToggleButton button, String tag)
  {
    try
    {
      if (tag.equals("strong")) {
        this.formatStates[0] = button.isChecked() ? 1 : 0;
      } else if (tag.equals("em")) {
        this.formatStates[1] = button.isChecked() ? 1 : 0;
      } else if (tag.equals("u")) {
        this.formatStates[2] = button.isChecked() ? 1 : 0;
      } else if (tag.equals("strike")) {
        this.formatStates[3] = button.isChecked() ? 1 : 0;
      }
      Spannable text = this.editText.getText();
      int low = this.editText.getSelectionStart();
      // cursorPosition takes the raw selection start before the swap below, so for a backwards
      // selection it is the larger end.
      this.cursorPosition = low;
      int high = this.editText.getSelectionEnd();
      if (low > high)
      {
        int tmp = low;
        low = high;
        high = tmp;
      }
      // Here the action follows what is already on the text, not the button: each matching span
      // that overlaps the range is cut out of it and kept outside it. Example: strong on 2..10
      // with a selection of 4..6 gives strong on 2..4 and 6..10 and none on 4..6. With no strong
      // span there, strong is added on 4..6.
      if (high > low)
      {
        // a range is selected: remove an existing style from it, or apply the style to it
        Spannable selected = this.editText.getText();
        if (tag.equals("strong"))
        {
          StyleSpan[] spans = selected.getSpans(low, high, StyleSpan.class);
          boolean found = false;
          for (int i = 0; i < spans.length; i++)
          {
            // Only style 1 counts for strong and only style 2 for em, so an em span in the range
            // is left alone when strong is toggled.
            if (spans[i].getStyle() == 1)
            {
              int spanStart = text.getSpanStart(spans[i]);
              int spanEnd = text.getSpanEnd(spans[i]);
              selected.removeSpan(spans[i]);
              if (spanStart < low) {
                text.setSpan(new StyleSpan(1), spanStart, low, 33);
              }
              if (high < spanEnd) {
                text.setSpan(new StyleSpan(1), high, spanEnd, 33);
              }
              found = true;
            }
          }
          // Any matching span sets found, even one covering only part of the range, so a partly
          // styled selection is cleared rather than filled.
          if (!found) {
            selected.setSpan(new StyleSpan(1), low, high, 33);
          }
          return;
        }
        if (tag.equals("em"))
        {
          StyleSpan[] spans = selected.getSpans(low, high, StyleSpan.class);
          boolean found = false;
          for (int i = 0; i < spans.length; i++)
          {
            if (spans[i].getStyle() == 2)
            {
              int spanStart = text.getSpanStart(spans[i]);
              int spanEnd = text.getSpanEnd(spans[i]);
              selected.removeSpan(spans[i]);
              if (spanStart < low) {
                text.setSpan(new StyleSpan(2), spanStart, low, 33);
              }
              if (high < spanEnd) {
                text.setSpan(new StyleSpan(2), high, spanEnd, 33);
              }
              found = true;
            }
          }
          if (!found) {
            selected.setSpan(new StyleSpan(2), low, high, 33);
          }
          return;
        }
        if (tag.equals("u"))
        {
          // Underline and strike make no style check; every span of their class that overlaps the
          // range is split.
          HtmlUnderlineSpan[] spans = selected.getSpans(low, high, HtmlUnderlineSpan.class);
          boolean found = false;
          for (int i = 0; i < spans.length; i++)
          {
            int spanStart = text.getSpanStart(spans[i]);
            int spanEnd = text.getSpanEnd(spans[i]);
            selected.removeSpan(spans[i]);
            if (spanStart < low) {
              text.setSpan(new HtmlUnderlineSpan(), spanStart, low, 33);
            }
            if (high < spanEnd) {
              text.setSpan(new HtmlUnderlineSpan(), high, spanEnd, 33);
            }
            found = true;
          }
          if (!found) {
            selected.setSpan(new HtmlUnderlineSpan(), low, high, 33);
          }
          return;
        }
        if (tag.equals("strike"))
        {
          StrikethroughSpan[] spans = selected.getSpans(low, high, StrikethroughSpan.class);
          boolean found = false;
          for (int i = 0; i < spans.length; i++)
          {
            int spanStart = text.getSpanStart(spans[i]);
            int spanEnd = text.getSpanEnd(spans[i]);
            selected.removeSpan(spans[i]);
            if (spanStart < low) {
              text.setSpan(new StrikethroughSpan(), spanStart, low, 33);
            }
            if (high < spanEnd) {
              text.setSpan(new StrikethroughSpan(), high, spanEnd, 33);
            }
            found = true;
          }
          if (!found) {
            selected.setSpan(new StrikethroughSpan(), low, high, 33);
          }
          return;
        }
      }
      else if (!button.isChecked())
      {
        // no selection and the style was switched off: split the span at the cursor
        int length = text.length();
        if ((!tag.equals("strong")) && (!tag.equals("em")))
        {
          if (tag.equals("u"))
          {
            // The query covers the character just before the cursor, so a span ending at the
            // cursor is found and split.
            HtmlUnderlineSpan[] spans = text.getSpans(this.cursorPosition - 1, this.cursorPosition, HtmlUnderlineSpan.class);
            for (int i = 0; i < spans.length; i++)
            {
              int spanStart = text.getSpanStart(spans[i]);
              int spanEnd = text.getSpanEnd(spans[i]);
              text.removeSpan(spans[i]);
              // Before the end of the text, the span is split at the live selection start; for
              // example, u on 0..8 with the cursor at 5 becomes 0..5 and 5..8. At the end of the
              // text the span is put back whole.
              if (low < length)
              {
                if (spanStart < this.editText.getSelectionStart()) {
                  text.setSpan(new HtmlUnderlineSpan(), spanStart, this.editText.getSelectionStart(), 33);
                }
                if (this.editText.getSelectionStart() < spanEnd) {
                  text.setSpan(new HtmlUnderlineSpan(), this.editText.getSelectionStart(), spanEnd, 33);
                }
              }
              else
              {
                text.setSpan(new HtmlUnderlineSpan(), spanStart, spanEnd, 33);
              }
            }
          }
          else if (tag.equals("strike"))
          {
            StrikethroughSpan[] spans = text.getSpans(this.cursorPosition - 1, this.cursorPosition, StrikethroughSpan.class);
            for (int i = 0; i < spans.length; i++)
            {
              int spanStart = text.getSpanStart(spans[i]);
              int spanEnd = text.getSpanEnd(spans[i]);
              text.removeSpan(spans[i]);
              if (low < length)
              {
                if (spanStart < this.editText.getSelectionStart()) {
                  text.setSpan(new StrikethroughSpan(), spanStart, this.editText.getSelectionStart(), 33);
                }
                if (this.editText.getSelectionStart() < spanEnd) {
                  text.setSpan(new StrikethroughSpan(), this.editText.getSelectionStart(), spanEnd, 33);
                }
              }
              else
              {
                text.setSpan(new StrikethroughSpan(), spanStart, spanEnd, 33);
              }
            }
          }
        }
        else
        {
          // strong and em share StyleSpan, so each span is matched against the tag's style before
          // it is split in the same way as underline.
          StyleSpan[] spans = text.getSpans(this.cursorPosition - 1, this.cursorPosition, StyleSpan.class);
          for (int i = 0; i < spans.length; i++)
          {
            text.getSpanStart(spans[i]);
            text.getSpanEnd(spans[i]);
            if ((spans[i].getStyle() == 1) && (tag.equals("strong")))
            {
              int spanStart = text.getSpanStart(spans[i]);
              int spanEnd = text.getSpanEnd(spans[i]);
              text.removeSpan(spans[i]);
              if (low < length)
              {
                if (spanStart < this.editText.getSelectionStart()) {
                  text.setSpan(new StyleSpan(1), spanStart, this.editText.getSelectionStart(), 33);
                }
                // This test uses the selection end where em uses the start. With no selection the
                // two are equal, so both split at the cursor.
                if (this.editText.getSelectionEnd() < spanEnd) {
                  text.setSpan(new StyleSpan(1), this.editText.getSelectionEnd(), spanEnd, 33);
                }
              }
              else
              {
                text.setSpan(new StyleSpan(1), spanStart, spanEnd, 33);
              }
            }
            if ((spans[i].getStyle() == 2) && (tag.equals("em")))
            {
              int spanStart = text.getSpanStart(spans[i]);
              int spanEnd = text.getSpanEnd(spans[i]);
              text.removeSpan(spans[i]);
              if (low < length)
              {
                if (spanStart < this.editText.getSelectionStart()) {
                  text.setSpan(new StyleSpan(2), spanStart, this.editText.getSelectionStart(), 33);
                }
                if (this.editText.getSelectionStart() < spanEnd) {
                  text.setSpan(new StyleSpan(2), this.editText.getSelectionStart(), spanEnd, 33);
                }
              }
              else
              {
                text.setSpan(new StyleSpan(2), spanStart, spanEnd, 33);
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Converts the editor's current text and its spans to an HTML string.
   */
  public String getHtmlText()
  {
    return Html.toHtml(this.editText.getText());
  }
  
  /**
   * Refreshes the cache: cursorPosition takes the raw start, then the pair is ordered. Example:
   * editor start 8 and end 3 give a cursor of 8 and return {3, 8}. Each call returns a new array.
   */
  public int[] getSelections()
  {
    int start = this.editText.getSelectionStart();
    this.selectionStart = start;
    this.cursorPosition = start;
    this.selectionEnd = this.editText.getSelectionEnd();
    if (this.selectionStart > this.selectionEnd)
    {
      int tmp = this.selectionEnd;
      this.selectionEnd = this.selectionStart;
      this.selectionStart = tmp;
    }
    return new int[] { this.selectionStart, this.selectionEnd };
  }
  
  /**
   * Same as getSelections, but first raises ischangecolor; this class only ever sets that flag.
   */
  public int[] notifychange()
  {
    this.ischangecolor = Boolean.valueOf(true);
    return getSelections();
  }
  
  /**
   * With a cached range, only color spans whose color equals the new one are cut. Spans of other
   * colors stay on the range, and a new span is added beside them.
   */
  public void setColor(int color)
  {
    this.formatStates[4] = color;
    Spannable text = this.editText.getText();
    if (this.selectionEnd > this.selectionStart)
    {
      Spannable selected = this.editText.getText();
      ForegroundColorSpan[] spans = selected.getSpans(this.selectionStart, this.selectionEnd, ForegroundColorSpan.class);
      boolean found = false;
      for (int i = 0; i < spans.length; i++)
      {
        // Example: red on 0..10, a range of 3..5, and red chosen again. A red span goes on 3..5,
        // and the old one is replaced by 0..3 and 5..10, split at the editor's live selection.
        // Choosing blue instead leaves red on 0..10 and adds blue on 3..5.
        if (spans[i].getForegroundColor() == this.formatStates[4])
        {
          found = true;
          selected.setSpan(new ForegroundColorSpan(this.formatStates[4]), this.selectionStart, this.selectionEnd, 33);
          int spanStart = text.getSpanStart(spans[i]);
          int spanEnd = text.getSpanEnd(spans[i]);
          selected.removeSpan(spans[i]);
          if (spanStart < this.editText.getSelectionStart()) {
            text.setSpan(new ForegroundColorSpan(spans[i].getForegroundColor()), spanStart, this.editText.getSelectionStart(), 33);
          }
          if (this.editText.getSelectionEnd() < spanEnd) {
            text.setSpan(new ForegroundColorSpan(spans[i].getForegroundColor()), this.editText.getSelectionEnd(), spanEnd, 33);
          }
        }
      }
      // No span had the new color, so one span covering the cached range is added.
      if (!found) {
        selected.setSpan(new ForegroundColorSpan(this.formatStates[4]), this.selectionStart, this.selectionEnd, 33);
      }
      return;
    }
    // no selection: split the color span around the cursor
    ForegroundColorSpan[] spans = text.getSpans(this.cursorPosition - 1, this.cursorPosition, ForegroundColorSpan.class);
    for (int i = 0; i < spans.length; i++)
    {
      int spanStart = text.getSpanStart(spans[i]);
      int spanEnd = text.getSpanEnd(spans[i]);
      int spanColor = spans[i].getForegroundColor();
      text.removeSpan(spans[i]);
      if (spanStart < this.editText.getSelectionStart()) {
        text.setSpan(new ForegroundColorSpan(spanColor), spanStart, this.editText.getSelectionStart(), 33);
      }
      if (this.editText.getSelectionStart() < spanEnd) {
        text.setSpan(new ForegroundColorSpan(spanColor), this.editText.getSelectionStart(), spanEnd, 33);
      }
    }
  }
  
  /**
   * Replaces the cached selection with link text carrying a URLSpan, then moves the cursor past
   * it; url must not be null.
   */
  public void setLink(String url, String linkText)
  {
    if ((url.equals("http://")) || (url.equals(""))) {
      return;
    }
    if (this.selectionStart > this.selectionEnd)
    {
      int tmp = this.selectionEnd;
      this.selectionEnd = this.selectionStart;
      this.selectionStart = tmp;
    }
    Editable editable = this.editText.getText();
    // Without linkText, the url itself becomes the visible text. Example: range 5..9 and linkText
    // "docs": the four selected characters are deleted, "docs" goes in at 5, the span covers 5..9
    // and the cursor lands at 9.
    if (linkText == null)
    {
      if (this.selectionStart < this.selectionEnd) {
        editable.delete(this.selectionStart, this.selectionEnd);
      }
      editable.insert(this.selectionStart, url);
      editable.setSpan(new URLSpan(url), this.selectionStart, this.selectionStart + url.length(), 33);
      this.editText.setSelection(this.selectionStart + url.length());
    }
    else
    {
      if (this.selectionStart < this.selectionEnd) {
        editable.delete(this.selectionStart, this.selectionEnd);
      }
      editable.insert(this.selectionStart, linkText);
      editable.setSpan(new URLSpan(url), this.selectionStart, this.selectionStart + linkText.length(), 33);
      this.editText.setSelection(this.selectionStart + linkText.length());
    }
  }
  
  /**
   * Works like setColor, except that a span is cut when its size differs from the new one, and the
   * split points come from the cached range.
   */
  public void setSize(int size)
  {
    this.formatStates[5] = size;
    Spannable text = this.editText.getText();
    if (this.selectionEnd > this.selectionStart)
    {
      Spannable selected = this.editText.getText();
      AbsoluteSizeSpan[] spans = selected.getSpans(this.selectionStart, this.selectionEnd, AbsoluteSizeSpan.class);
      boolean found = false;
      for (int i = 0; i < spans.length; i++)
      {
        // Example: size 20 on 0..10, a range of 2..4 and a new size of 27: 27 goes on 2..4, and 20
        // stays on 0..2 and 4..10. Each differing span found adds another 27 span over the range.
        if (spans[i].getSize() != this.formatStates[5])
        {
          selected.setSpan(new AbsoluteSizeSpan(this.formatStates[5]), this.selectionStart, this.selectionEnd, 33);
          found = true;
          int spanStart = text.getSpanStart(spans[i]);
          int spanEnd = text.getSpanEnd(spans[i]);
          selected.removeSpan(spans[i]);
          if (spanStart < this.selectionStart) {
            text.setSpan(new AbsoluteSizeSpan(spans[i].getSize()), spanStart, this.selectionStart, 33);
          }
          if (this.selectionEnd < spanEnd) {
            text.setSpan(new AbsoluteSizeSpan(spans[i].getSize()), this.selectionEnd, spanEnd, 33);
          }
        }
      }
      // Reached when the range had no size spans, or only spans already at the new size.
      if (!found) {
        selected.setSpan(new AbsoluteSizeSpan(this.formatStates[5]), this.selectionStart, this.selectionEnd, 33);
      }
      return;
    }
    // no selection: split the size span around the cursor
    AbsoluteSizeSpan[] spans = text.getSpans(this.cursorPosition - 1, this.cursorPosition, AbsoluteSizeSpan.class);
    for (int i = 0; i < spans.length; i++)
    {
      int spanStart = text.getSpanStart(spans[i]);
      int spanEnd = text.getSpanEnd(spans[i]);
      int spanSize = spans[i].getSize();
      text.removeSpan(spans[i]);
      if (spanStart < this.selectionStart) {
        text.setSpan(new AbsoluteSizeSpan(spanSize), spanStart, this.selectionStart, 33);
      }
      if (this.selectionEnd < spanEnd) {
        text.setSpan(new AbsoluteSizeSpan(spanSize), this.selectionEnd, spanEnd, 33);
      }
    }
  }
}
