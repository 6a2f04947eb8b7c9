/*
 * Holds a handle to a native float pair that the no-argument constructor creates and this object
 * owns. delete() frees it once and zeroes the handle, and finalize() falls back to delete().
 */
package com.samsung.android.sdk.recognition.spenshape;

public class FloatPair {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FloatPair(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_FloatPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FloatPair() {
    this(RecognitionEngineJNI.new_FloatPair__SWIG_0(), true);
  }
}
