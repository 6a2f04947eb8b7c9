/*
 * Base wrapper for native model writers, passed to UserModel.writeModel by pointer. The
 * constructor is protected, so instances come from subclasses such as UserModelStringWriter.
 */
package com.samsung.recognitionengine;

public class UserModelWriter {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UserModelWriter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UserModelWriter obj) {
    // Null or deleted writers yield 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * For a subclass, swigCMemOwn is already false by this point, so only the pointer is cleared.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelWriter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
}
