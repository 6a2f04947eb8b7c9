/*
 * A ListView that caps its measured height so that it never reaches below the bottom of the
 * window's visible display frame. Each measure pass finds that limit from the view's position in
 * the window before handing the adjusted height spec to ListView.
 */
package com.android.email.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoResizeListView extends ListView {

  private int[] location = new int[2];
  private Rect rect = new Rect();

  protected AutoResizeListView() {
    super(null);
  }

  public AutoResizeListView(Context context) {
    super(context);
  }

  public AutoResizeListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    getWindowVisibleDisplayFrame(rect);
    getLocationInWindow(location);
    // Room from the list's top edge down to the visible frame's bottom, in window pixels.
    int maxlistViewHeight = rect.bottom - location[1];
    int mode = MeasureSpec.getMode(heightMeasureSpec);
    int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
    // EXACTLY specs are kept as given, and other modes take the smaller value: an AT_MOST 1200
    // spec with 800 px of room becomes AT_MOST 800.
    int height = MeasureSpec.EXACTLY != mode ? Math.min(maxlistViewHeight, maxHeight) : maxHeight;
    int heightSpec = MeasureSpec.makeMeasureSpec(height, mode);
    super.onMeasure(widthMeasureSpec, heightSpec);
  }



}
