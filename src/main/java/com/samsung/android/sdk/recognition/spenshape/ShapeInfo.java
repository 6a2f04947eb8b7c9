/*
 * Wraps a native shape record. clone() asks the native layer for a new object and wraps it as
 * owned, so the original and the clone are deleted separately. clone() does not call Object.clone,
 * so Cloneable is not involved.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ShapeInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected ShapeInfo(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_ShapeInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public ShapeInfo() {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_0(), true);
  }
  
  public ShapeInfo clone() {
    return new ShapeInfo(RecognitionEngineJNI.ShapeInfo_clone(swigCPtr, this), true);
  }
}
