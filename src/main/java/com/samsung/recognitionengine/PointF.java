/*
 * Holds a native two-dimensional float point created empty or from x and y; getX and getY read the
 * coordinates through a native call on each access, and getCPtr lets other wrappers pass the
 * point's pointer to native code.
 */
package com.samsung.recognitionengine;

public class PointF {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PointF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PointF obj) {
    // A null point maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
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

  public PointF() {
    this(RecognitionEngineJNI.new_PointF__SWIG_0(), true);
  }

  public PointF(float x, float y) {
    this(RecognitionEngineJNI.new_PointF__SWIG_1(x, y), true);
  }

  public float getX() {
    return RecognitionEngineJNI.PointF_getX(swigCPtr, this);
  }

  public float getY() {
    return RecognitionEngineJNI.PointF_getY(swigCPtr, this);
  }

}
