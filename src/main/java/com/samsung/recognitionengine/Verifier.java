/*
 * Wraps a native signature verifier created from a user model. Checks and settings all go through
 * JNI using this wrapper's native address, which delete frees only when the wrapper owns it.
 */
package com.samsung.recognitionengine;

public class Verifier {
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  protected Verifier(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public synchronized void delete()
  {
    if (swigCPtr != 0L) {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_Verifier(swigCPtr);
      }
      swigCPtr = 0L;
    }
  }
  
  public Verifier(UserModel model) {
    this(RecognitionEngineJNI.new_Verifier(UserModel.getCPtr(model), model), true);
  }
  
  public boolean isAuthentic(Signature sig) {
    return RecognitionEngineJNI.Verifier_isAuthentic(swigCPtr, this, Signature.getCPtr(sig), sig);
  }
  
  public void setStrictnessLevel(StrictnessLevel level) {
    // The level crosses JNI as its integer value, not as the enum object.
    RecognitionEngineJNI.Verifier_setStrictnessLevel(swigCPtr, this, level.swigValue());
  }
  
  public void setAddExtraSignatures(boolean enable) {
    RecognitionEngineJNI.Verifier_setAddExtraSignatures(swigCPtr, this, enable);
  }
  
  public UserModel getModel() {
    // The returned model wrapper is created with the ownership flag true.
    return new UserModel(RecognitionEngineJNI.Verifier_getModel(swigCPtr, this), true);
  }
  
  public enum StrictnessLevel {
    StrictnessLevel_High,
    StrictnessLevel_Medium,
    StrictnessLevel_Low;
    
    // Native values are assigned in declaration order, starting at 0
    private final int swigValue = SwigNext.next++;
    
    /**
     * So High yields 0, Medium 1 and Low 2.
     */
    public final int swigValue() { return swigValue; }
    
    /**
     * The counter lives in a nested class because an enum constant's initializer cannot read the
     * enum's own non-constant static fields; the nested class is initialised on first use.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }
}
