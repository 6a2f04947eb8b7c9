/*
 * Writer whose native object receives a model when passed to UserModel.writeModel. getString then
 * returns the native string content.
 */
package com.samsung.recognitionengine;

public class UserModelStringWriter extends UserModelWriter {
  private long swigCPtr;
  
  protected UserModelStringWriter(long cPtr, boolean cMemoryOwn) {
    // The base keeps the converted pointer passed to writeModel, and this class keeps the derived
    // one.
    super(RecognitionEngineJNI.UserModelStringWriter_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * The derived delete frees first and clears ownership, so super.delete only zeroes the base
   * pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelStringWriter(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public UserModelStringWriter() {
    this(RecognitionEngineJNI.new_UserModelStringWriter(), true);
  }
  
  public String getString() {
    // Uses the derived pointer, which is 0 once delete has run.
    return RecognitionEngineJNI.UserModelStringWriter_getString(swigCPtr, this);
  }
  
}
