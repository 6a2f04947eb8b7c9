/*
 * Wraps a native list of points that Java code fills with reserve() and add(), reads through
 * size() and get(), and overwrites with set(); ShapeInfo and PolylineSmoother hand it to native
 * code through getCPtr.
 */
package com.samsung.recognitionengine;

public class PointFVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PointFVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PointFVector obj) {
    // Returns 0 for null, so a null list reaches native code as a zero pointer.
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
        RecognitionEngineJNI.delete_PointFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PointFVector() {
    this(RecognitionEngineJNI.new_PointFVector__SWIG_0(), true);
  }

  public long size() {
    return RecognitionEngineJNI.PointFVector_size(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.PointFVector_reserve(swigCPtr, this, n);
  }

  public void add(PointF x) {
    RecognitionEngineJNI.PointFVector_add(swigCPtr, this, PointF.getCPtr(x), x);
  }

  public PointF get(int index) {
    // The returned PointF is built with ownership false, so releasing it never frees the stored
    // point.
    return new PointF(RecognitionEngineJNI.PointFVector_get(swigCPtr, this, index), false);
  }

  public void set(int index, PointF val) {
    RecognitionEngineJNI.PointFVector_set(swigCPtr, this, index, PointF.getCPtr(val), val);
  }

}
