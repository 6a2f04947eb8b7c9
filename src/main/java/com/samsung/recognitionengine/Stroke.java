/*
 * Native stroke built point by point with add(TouchPoint). A finished stroke is then passed to
 * Signature.add by pointer.
 */
package com.samsung.recognitionengine;

public class Stroke {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected Stroke(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Stroke obj) {
    // A null or deleted stroke yields pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Stroke(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Stroke() {
    this(RecognitionEngineJNI.new_Stroke__SWIG_0(), true);
  }
  
  public void add(TouchPoint p) {
    // A null or deleted point is passed as pointer 0.
    RecognitionEngineJNI.Stroke_add(swigCPtr, this, TouchPoint.getCPtr(p), p);
  }
  
}
