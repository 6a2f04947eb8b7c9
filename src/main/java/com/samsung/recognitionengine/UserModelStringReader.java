/*
 * Reader built from a String. It keeps its own native pointer, while the base holds the pointer
 * converted to the base type, which UserModel.readModel uses.
 */
package com.samsung.recognitionengine;

public class UserModelStringReader extends UserModelReader {
  private long swigCPtr;
  
  protected UserModelStringReader(long cPtr, boolean cMemoryOwn) {
    // The base receives the converted pointer, and the derived pointer stays here for this class's
    // own delete.
    super(RecognitionEngineJNI.UserModelStringReader_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees through the derived pointer first and clears the shared swigCMemOwn, so the base delete
   * that follows only zeroes its pointer and does not free again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModelStringReader(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public UserModelStringReader(String rFeed) {
    this(RecognitionEngineJNI.new_UserModelStringReader(rFeed), true);
  }
  
}
