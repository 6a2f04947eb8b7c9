/*
 * Receives the array HtmlEditText's selection listener returns on each selection change.
 */
package com.talletia.zmail.htmleditor;

public abstract interface SelectionafterChangedListener
{
  public abstract void onSelectionafterChanged(int[] selection);
}
