/*
 * Draws a short text, centered, on a light filled rounded rectangle of fixed height whose width
 * follows the text. setText stores new text and flags a measure; onMeasure then computes the width
 * once and stores the rectangle that onDraw fills. Height, corner radius, padding and font size
 * come from dimension resources read in init.
 */
package com.android.email.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.android.email.R;

public class GroupCountView extends View {
  public GroupCountView(Context context) {
    this(context, null);
  }

  public GroupCountView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GroupCountView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint backgroundPaint = new Paint();

  private CharSequence text;
  private RectF rect = new RectF();
  private int radius;
  private float height = 0;
  private float width = 0;
  private int padding;
  /**
   * Set by setText and cleared by onMeasure, so the text is measured again only after it changes.
   */
  private boolean needsMeasure = true;

  private void init(Context context) {
    radius = context.getResources().getDimensionPixelSize(R.dimen.message_list_count_radius);
    height = context.getResources().getDimensionPixelSize(R.dimen.message_list_count_height);
    padding = context.getResources().getDimensionPixelSize(R.dimen.message_list_count_padding);
    textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.message_list_item_count_font_size));
    textPaint.setColor(0x66000000);
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
    try {
      Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
      textPaint.setTypeface(typeface);
    } catch (Exception e) {
      e.printStackTrace();
    }
    backgroundPaint.setColor(0xFFF2F2F2);
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setStyle(Paint.Style.FILL);

    text = "";
  }

  /**
   * Baseline that centers the glyph box vertically, since top is negative; e.g. height 40, top -30
   * and bottom 8 give (40 - 8 + 30) / 2 = 31.
   */
  private float getBaseLine() {
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    return (height - fontMetrics.bottom - fontMetrics.top) / 2;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
    canvas.drawText(text.toString(), rect.centerX(), getBaseLine(), textPaint);
    super.onDraw(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (needsMeasure) {
      if (text.length() == 1) { // 1位数为圆形
        width = height;
      } else {
        // Longer text gets padding on both sides; e.g. padding 6 and a text width of 20 give width
        // 32.
        width = padding * 2 + textPaint.measureText(text.toString());
      }
      rect.set(0, 0, width, height);
      needsMeasure = false;
    }
    // Parent measure specs are ignored; the size is always the stored width and height, truncated
    // to int.
    setMeasuredDimension((int) width, (int) height);
  }

  public void setText(CharSequence text) {
    // Null and equal text are ignored, so layout is requested only on a real change.
    if (text != null && !text.equals(this.text)) {
      this.text = text;
      needsMeasure = true;
      requestLayout();
      invalidate();
    }
  }
}
