/*
 * Keeps a handle to a native line created empty by the public constructor. delete() frees it only
 * while this object owns it, and finalize() repeats that step as a fallback.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class LineF {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected LineF(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_LineF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LineF() {
    this(RecognitionEngineJNI.new_LineF__SWIG_0(), true);
  }
}
