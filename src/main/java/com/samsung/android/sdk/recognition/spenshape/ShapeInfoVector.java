package com.samsung.android.sdk.recognition.spenshape;

/**
 * Owns a handle to a native shape-info vector created empty by the public constructor. delete()
 * frees it once and zeroes the handle, and finalize() calls delete() as a fallback.
 */
public class ShapeInfoVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected ShapeInfoVector(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_ShapeInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public ShapeInfoVector() {
    this(RecognitionEngineJNI.new_ShapeInfoVector__SWIG_0(), true);
  }
}
