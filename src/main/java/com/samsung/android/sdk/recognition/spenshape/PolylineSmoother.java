/*
 * Holds an owned handle to a native polyline smoother built by the no-argument constructor.
 * delete() frees it once and clears the handle, and finalize() calls delete() as a fallback.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class PolylineSmoother {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PolylineSmoother(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_PolylineSmoother(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PolylineSmoother() {
    this(RecognitionEngineJNI.new_PolylineSmoother(), true);
  }
}
