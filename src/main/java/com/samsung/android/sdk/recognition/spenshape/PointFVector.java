/*
 * Collects points in a native vector, which ConnectorRecognizer.recognize and
 * VectorPointFVectors_add take as input.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class PointFVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PointFVector(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_PointFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A null vector yields handle 0 instead of a NullPointerException.
   */
  protected static long getCPtr(PointFVector p) {
    return p == null?0L:p.swigCPtr;
  }

  public PointFVector() {
    this(RecognitionEngineJNI.new_PointFVector__SWIG_0(), true);
  }

  public void add(PointF Point) {
    // Sends the point's handle together with the point object. A null point arrives as handle 0.
    RecognitionEngineJNI.PointFVector_add(swigCPtr, this, PointF.getCPtr(Point), Point);
  }
}
