/*
 * Owns a native float rectangle allocated by the public constructor; delete() frees it once and
 * zeroes the pointer, and the finalizer calls delete() for instances never released explicitly.
 */
package com.samsung.recognitionengine;

public class RectF {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected RectF(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_RectF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public RectF() {
    this(RecognitionEngineJNI.new_RectF__SWIG_0(), true);
  }

}
