/*
 * Wraps a native 2D float point, built empty or from x and y. The getters read the coordinates
 * back through the native layer.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class PointF {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PointF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PointF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Lets other wrappers pass a point's handle to native calls. A null point maps to 0 instead of
   * throwing.
   */
  protected static long getCPtr(PointF p) {
    return p == null?0L:p.swigCPtr;
  }

  public PointF() {
    this(RecognitionEngineJNI.new_PointF__SWIG_0(), true);
  }

  public PointF(float x, float y) {
    // The coordinates go straight to the native constructor, and the resulting handle is owned by
    // this object.
    this(RecognitionEngineJNI.new_PointF__SWIG_1(x, y), true);
  }

  public float getX() {
    return RecognitionEngineJNI.PointF_getX(swigCPtr, this);
  }

  public float getY() {
    return RecognitionEngineJNI.PointF_getY(swigCPtr, this);
  }
}
