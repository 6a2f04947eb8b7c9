/*
 * Stateless underline span: drawing sets the paint's underline flag. Because it is its own class,
 * HtmlControl's getSpans calls for it find only these spans. With no state to save, the parcel
 * constructor reads nothing and both parcel writers write nothing.
 */
package com.talletia.zmail.htmleditor;

import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class HtmlUnderlineSpan
  extends CharacterStyle
  implements ParcelableSpan, UpdateAppearance
{
  public HtmlUnderlineSpan() {}
  
  public HtmlUnderlineSpan(Parcel parcel) {}
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public int getSpanTypeId()
  {
    return 6;
  }
  
  @Override
  public void updateDrawState(TextPaint paint)
  {
    paint.setUnderlineText(true);
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags) {}

  @Override
  public int getSpanTypeIdInternal()
  {
    return getSpanTypeId();
  }

  @Override
  public void writeToParcelInternal(Parcel parcel, int flags) {}
}
