/*
 * Owns a handle to a native float vector made by the no-argument constructor. delete() releases it
 * a single time and then zeroes the handle, and finalize() calls delete() for objects never
 * deleted by hand.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class FloatVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FloatVector(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_FloatVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FloatVector() {
    this(RecognitionEngineJNI.new_FloatVector__SWIG_0(), true);
  }
}
