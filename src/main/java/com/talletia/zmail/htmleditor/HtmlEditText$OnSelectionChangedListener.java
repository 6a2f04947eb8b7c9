/*
 * Queried by HtmlEditText on selection changes; its array goes to SelectionafterChangedListener.
 */
package com.talletia.zmail.htmleditor;

public abstract interface HtmlEditText$OnSelectionChangedListener
{
  public abstract int[] onSelectionChanged();
}
