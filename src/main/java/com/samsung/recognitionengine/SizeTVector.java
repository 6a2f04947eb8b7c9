/*
 * Wraps a native vector of size values. ShapeRecognizer.getIndexesOfGesturesForShapeInfo returns
 * one as an owned result, and get reads its elements by index.
 */
package com.samsung.recognitionengine;

public class SizeTVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected SizeTVector(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_SizeTVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public SizeTVector() {
    this(RecognitionEngineJNI.new_SizeTVector__SWIG_0(), true);
  }
  
  /**
   * Each native size value comes back as a Java long, and pos is passed to native code as given.
   */
  public long get(int pos) {
    return RecognitionEngineJNI.SizeTVector_get(swigCPtr, this, pos);
  }
  
}
