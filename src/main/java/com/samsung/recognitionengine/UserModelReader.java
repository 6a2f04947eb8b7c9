/*
 * Base wrapper for native model readers, which UserModel.readModel takes by pointer. The
 * constructor is protected, so instances come from subclasses such as UserModelStringReader.
 */
package com.samsung.recognitionengine;

public class UserModelReader {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UserModelReader(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UserModelReader obj) {
    // For a subclass this is the upcast base pointer that its constructor passed up.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelReader(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
}
