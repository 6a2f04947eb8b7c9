/*
 * Wraps a native rectangle, which is read through its two corner points.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class RectF {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected RectF(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_RectF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public RectF() {
    this(RecognitionEngineJNI.new_RectF__SWIG_0(), true);
  }
  
  public PointF getLeftTop() {
    // Each call wraps a fresh handle marked as owned, so every returned point is freed by its own
    // delete().
    return new PointF(RecognitionEngineJNI.RectF_getLeftTop(swigCPtr, this), true);
  }

  public PointF getRightBottom() {
    return new PointF(RecognitionEngineJNI.RectF_getRightBottom(swigCPtr, this), true);
  }
}
