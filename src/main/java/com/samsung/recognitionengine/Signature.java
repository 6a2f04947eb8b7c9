/*
 * Builds a native signature one Stroke at a time through add. SignatureEngine and Trainer take the
 * result by pointer.
 */
package com.samsung.recognitionengine;

public class Signature {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected Signature(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Signature obj) {
    // A null signature becomes pointer 0, and so does one whose delete has already run.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Signature(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Signature() {
    this(RecognitionEngineJNI.new_Signature__SWIG_0(), true);
  }
  
  public void add(Stroke stroke) {
    // The stroke travels by its native pointer, so a deleted or null stroke arrives as 0.
    RecognitionEngineJNI.Signature_add(swigCPtr, this, Stroke.getCPtr(stroke), stroke);
  }
  
}
