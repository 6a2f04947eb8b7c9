/*
 * Wraps a handle to a native vector of lines, created empty and owned here. delete() frees it at
 * most once and zeroes the handle, and finalize() calls delete() if the caller did not.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class LinesFVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected LinesFVector(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_LinesFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LinesFVector() {
    this(RecognitionEngineJNI.new_LinesFVector__SWIG_0(), true);
  }
}
