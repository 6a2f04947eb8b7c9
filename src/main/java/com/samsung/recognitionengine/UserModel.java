/*
 * Wraps a native user model, obtained from Trainer.trainModel, from readModel or from the empty
 * constructor. isValid and getSignaturesNumber query it. writeModel passes a UserModelWriter by
 * pointer and returns the native success flag. Pairing a UserModelStringWriter with a
 * UserModelStringReader lets a model move through a String.
 */
package com.samsung.recognitionengine;

public class UserModel {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected UserModel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(UserModel obj) {
    // Null or deleted models map to 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_UserModel(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public UserModel() {
    this(RecognitionEngineJNI.new_UserModel__SWIG_0(), true);
  }
  
  public boolean isValid() {
    return RecognitionEngineJNI.UserModel_isValid(swigCPtr, this);
  }
  
  public boolean writeModel(UserModelWriter dataWriter) {
    // Any UserModelWriter subclass works here, since only its base pointer is passed.
    return RecognitionEngineJNI.UserModel_writeModel(swigCPtr, this, UserModelWriter.getCPtr(dataWriter), dataWriter);
  }
  
  /**
   * Static, so no instance pointer is sent. The new wrapper owns whatever pointer returns, and if
   * that is 0, its delete does nothing.
   */
  public static UserModel readModel(UserModelReader dataReader) {
    return new UserModel(RecognitionEngineJNI.UserModel_readModel(UserModelReader.getCPtr(dataReader), dataReader), true);
  }
  
  public long getSignaturesNumber() {
    return RecognitionEngineJNI.UserModel_getSignaturesNumber(swigCPtr, this);
  }
  
}
