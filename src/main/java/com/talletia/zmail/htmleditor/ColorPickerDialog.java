/*
 * Dialog that holds a starting color, a title string and a color-change listener. On creation it
 * fills itself with a ColorPickerView sized from the display. The view is built with the dialog
 * itself and its context. The stored color and listener remain readable through the instance
 * getters or the static accessors, and the setters can replace them.
 */
package com.talletia.zmail.htmleditor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;


public class ColorPickerDialog
extends Dialog
{
  Context context;
  private ColorPickerDialog$OnColorChangedListener colorChangedListener;
  private final boolean enabled = true;
  private int initialColor;
  private final String tag = "ColorPicker";
  private String title;
  
  public ColorPickerDialog(Context context, int initialColor, String title, ColorPickerDialog$OnColorChangedListener listener)
  {
    super(context);
    this.context = context;
    this.colorChangedListener = listener;
    this.initialColor = initialColor;
    this.title = title;
  }
  
  public ColorPickerDialog(Context context, String title, ColorPickerDialog$OnColorChangedListener listener)
  {
    // Defaults the starting color to -16777216, the same value HtmlControl puts in
    // formatStates[4].
    this(context, -16777216, title, listener);
  }
  
  /**
   * Static counterparts of getmInitialColor and getmListener that read the fields of the dialog
   * passed in.
   */
  public static int getInitialColorOf(ColorPickerDialog dialog)
  {
    return dialog.initialColor;
  }
  
  public static ColorPickerDialog$OnColorChangedListener getColorChangedListenerOf(ColorPickerDialog dialog)
  {
    return dialog.colorChangedListener;
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public int getmInitialColor()
  {
    return this.initialColor;
  }
  
  public ColorPickerDialog$OnColorChangedListener getmListener()
  {
    return this.colorChangedListener;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    WindowManager windowManager = getWindow().getWindowManager();
    // The picker gets half the display height and 70% of its width. On a 1080x1920 portrait
    // display that is a height of 960 and a width of 756.
    int height = (int)(0.5F * windowManager.getDefaultDisplay().getHeight());
    int width = (int)(0.7F * windowManager.getDefaultDisplay().getWidth());
    setContentView(new ColorPickerView(this, this.context, height, width));
    setTitle(this.title);
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public void setmInitialColor(int initialColor)
  {
    this.initialColor = initialColor;
  }
  
  public void setmListener(ColorPickerDialog$OnColorChangedListener listener)
  {
    this.colorChangedListener = listener;
  }
}
