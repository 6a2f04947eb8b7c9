/*
 * Wraps a native signature engine. Each method forwards to the native object through swigCPtr and
 * returns its result unchanged. getModel yields the model as a String and verify takes such a
 * String together with a Signature, so the model can be kept as plain text between calls.
 */
package com.samsung.recognitionengine;

public class SignatureEngine {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected SignatureEngine(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_SignatureEngine(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public SignatureEngine() {
    this(RecognitionEngineJNI.new_SignatureEngine(), true);
  }
  
  public void initRegister() {
    RecognitionEngineJNI.SignatureEngine_initRegister(swigCPtr, this);
  }
  
  public boolean signatureRegister(Signature signature) {
    return RecognitionEngineJNI.SignatureEngine_signatureRegister(swigCPtr, this, Signature.getCPtr(signature), signature);
  }
  
  /**
   * The native count comes back as an int.
   */
  public int getRegisteredCount() {
    return RecognitionEngineJNI.SignatureEngine_getRegisteredCount(swigCPtr, this);
  }
  
  public String getModel() {
    return RecognitionEngineJNI.SignatureEngine_getModel(swigCPtr, this);
  }
  
  public boolean verify(String model, Signature signature) {
    // model is passed as a Java String, so a value from getModel can be handed straight back here.
    return RecognitionEngineJNI.SignatureEngine_verify(swigCPtr, this, model, Signature.getCPtr(signature), signature);
  }
  
}
