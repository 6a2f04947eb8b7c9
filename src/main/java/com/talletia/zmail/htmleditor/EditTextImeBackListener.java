/*
 * Callback HtmlEditText invokes on a Back release, passing itself and its plain text.
 */
package com.talletia.zmail.htmleditor;

public abstract interface EditTextImeBackListener
{
  public abstract void onImeBack(HtmlEditText editText, String text);
}
