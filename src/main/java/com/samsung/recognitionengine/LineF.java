/*
 * Wraps a native line segment between two points; the two-point constructor hands both points'
 * native pointers to native code, and the getters return PointF objects that do not own their
 * memory.
 */
package com.samsung.recognitionengine;

public class LineF {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected LineF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LineF obj) {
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
        RecognitionEngineJNI.delete_LineF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LineF() {
    this(RecognitionEngineJNI.new_LineF__SWIG_0(), true);
  }

  public LineF(PointF startPoint, PointF endPoint) {
    this(RecognitionEngineJNI.new_LineF__SWIG_1(PointF.getCPtr(startPoint), startPoint, PointF.getCPtr(endPoint), endPoint), true);
  }

  public PointF getStartPoint() {
    // Ownership flag false, so delete() or finalization of the returned PointF only zeroes its
    // pointer and never frees the native point.
    return new PointF(RecognitionEngineJNI.LineF_getStartPoint(swigCPtr, this), false);
  }

  public PointF getEndPoint() {
    return new PointF(RecognitionEngineJNI.LineF_getEndPoint(swigCPtr, this), false);
  }

}
