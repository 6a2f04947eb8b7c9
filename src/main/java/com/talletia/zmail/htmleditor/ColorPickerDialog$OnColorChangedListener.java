/*
 * Callback taking a color int; ColorPickerDialog stores one and exposes it.
 */
package com.talletia.zmail.htmleditor;

public abstract interface ColorPickerDialog$OnColorChangedListener
{
  public abstract void colorChanged(int color);
}
