package com.talletia.zmail.htmleditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The content of a ColorPickerDialog: a grid of colors (hues across, from light to dark down, and
 * a row of greys), the dialog's initial color outlined. A tap on a color hands it to the dialog's
 * listener and closes the dialog.
 */
public class ColorPickerView extends View
{
  private static final int COLUMNS = 8;
  private static final float[] VALUES = { 1.0F, 0.75F, 0.5F };
  private final ColorPickerDialog dialog;
  private final int viewHeight;
  private final int viewWidth;
  private final int[] colors = new int[COLUMNS * (VALUES.length + 1)];
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  
  public ColorPickerView(ColorPickerDialog dialog, Context context, int height, int width)
  {
    super(context);
    this.dialog = dialog;
    this.viewHeight = height;
    this.viewWidth = width;
    for (int row = 0; row < VALUES.length; row++) {
      for (int column = 0; column < COLUMNS; column++) {
        this.colors[row * COLUMNS + column] = Color.HSVToColor(new float[] { column * 360F / COLUMNS, 1F, VALUES[row] });
      }
    }
    for (int column = 0; column < COLUMNS; column++) {
      int grey = 255 - column * 255 / (COLUMNS - 1);
      this.colors[VALUES.length * COLUMNS + column] = Color.rgb(grey, grey, grey);
    }
  }
  
  private int rows()
  {
    return this.colors.length / COLUMNS;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    setMeasuredDimension(this.viewWidth, this.viewHeight);
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    float cellWidth = getWidth() / (float) COLUMNS;
    float cellHeight = getHeight() / (float) rows();
    int initialColor = ColorPickerDialog.getInitialColorOf(this.dialog);
    for (int i = 0; i < this.colors.length; i++) {
      float left = (i % COLUMNS) * cellWidth;
      float top = (i / COLUMNS) * cellHeight;
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(this.colors[i]);
      canvas.drawRect(left, top, left + cellWidth, top + cellHeight, this.paint);
      if (this.colors[i] == initialColor) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(4F);
        this.paint.setColor(Color.BLUE);
        canvas.drawRect(left + 2F, top + 2F, left + cellWidth - 2F, top + cellHeight - 2F, this.paint);
      }
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (event.getAction() != MotionEvent.ACTION_UP) {
      return true;
    }
    int column = (int) (event.getX() * COLUMNS / getWidth());
    int row = (int) (event.getY() * rows() / getHeight());
    if (column < 0 || column >= COLUMNS || row < 0 || row >= rows()) {
      return true;
    }
    ColorPickerDialog$OnColorChangedListener listener = ColorPickerDialog.getColorChangedListenerOf(this.dialog);
    if (listener != null) {
      listener.colorChanged(this.colors[row * COLUMNS + column]);
    }
    this.dialog.dismiss();
    return true;
  }
}
