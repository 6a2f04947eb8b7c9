/*
 * Holds a pointer to a native float pair; the public constructor allocates and owns it, and
 * delete() frees it once, whether called directly or from the finalizer.
 */
package com.samsung.recognitionengine;

public class FloatPair {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected FloatPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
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
