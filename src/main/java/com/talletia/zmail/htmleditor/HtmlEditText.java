/*
 * EditText with two extra hooks. A Back key release seen before the input method goes to an
 * EditTextImeBackListener. Each selection change is routed through a pair of selection listeners.
 * HtmlControl installs the first of that pair, and whoever sets the second receives whatever array
 * the first returns.
 */
package com.talletia.zmail.htmleditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class HtmlEditText
  extends EditText
{
  private EditTextImeBackListener imeBackListener;
  private HtmlEditText$OnSelectionChangedListener selectionChangedListener;
  private SelectionafterChangedListener selectionAfterChangedListener;
  
  public HtmlEditText(Context context)
  {
    super(context);
  }
  
  public HtmlEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public HtmlEditText(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event)
  {
    // The listener fires once per press, on release, with the plain text.
    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (this.imeBackListener != null)) {
      this.imeBackListener.onImeBack(this, getText().toString());
    }
    // The event still goes to EditText, so the input method and the default Back handling see it
    // too.
    return super.onKeyPreIme(keyCode, event);
  }
  
  @Override
  protected void onSelectionChanged(int selStart, int selEnd)
  {
    // Both listeners are needed: the first produces an int array and the second consumes it. If
    // either is unset, the change is ignored here.
    if ((this.selectionAfterChangedListener != null) && (this.selectionChangedListener != null)) {
      this.selectionAfterChangedListener.onSelectionafterChanged(this.selectionChangedListener.onSelectionChanged());
    }
  }
  
  public void setOnEditTextImeBackListener(EditTextImeBackListener listener)
  {
    this.imeBackListener = listener;
  }
  
  /**
   * Each setter keeps a single listener and replaces the previous one; passing null turns that
   * hook off.
   */
  public void setOnSelectionChangedListener(HtmlEditText$OnSelectionChangedListener listener)
  {
    this.selectionChangedListener = listener;
  }
  
  public void setOnSelectionafterChangedListener(SelectionafterChangedListener listener)
  {
    this.selectionAfterChangedListener = listener;
  }
}
