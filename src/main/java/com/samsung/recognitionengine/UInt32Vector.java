/*
 * Owns a native vector created empty by the constructor. From Java the vector can only be created
 * and released, since the shown class exposes no accessor or pointer getter.
 */
package com.samsung.recognitionengine;

public class UInt32Vector {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UInt32Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * swigCMemOwn is cleared before the native delete and the pointer is zeroed, so a second call or
   * the finalizer does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UInt32Vector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public UInt32Vector() {
    this(RecognitionEngineJNI.new_UInt32Vector__SWIG_0(), true);
  }
  
}
