/*
 * Holds a fixed array of twenty stroke IDs, a stroke count and a bounding rectangle, all starting
 * at zero.
 */
package com.samsung.vip.engine;

import android.graphics.Rect;

public class VIEqCharInfo {
  public int[] StrokeIDs = new int[NUM_STROKE_IDS];
  public int nStrokeNum;
  public Rect nRect;
  private static final int NUM_STROKE_IDS = 20;
  
  public VIEqCharInfo()
  {
    for (int i = 0; i < StrokeIDs.length; i++) {
      StrokeIDs[i] = 0;
    }
    nStrokeNum = 0;
    nRect = new Rect(0, 0, 0, 0);
  }
}
