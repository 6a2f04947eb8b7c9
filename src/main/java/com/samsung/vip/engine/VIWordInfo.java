/*
 * Holds a word rectangle and point data; constructible only within its package.
 */
package com.samsung.vip.engine;

import android.graphics.Rect;

public class VIWordInfo {
  private Rect mWordRect = new Rect(0, 0, 0, 0);
  private int mPointNum = 0;
  private int[] mPointData = null;
  
  VIWordInfo() {}
}
