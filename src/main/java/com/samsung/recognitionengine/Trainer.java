/*
 * Gathers Signature samples in a native trainer and turns them into a UserModel. Simplicity
 * checking, simplicity level and next-signature validation are forwarded as a flag or an enum
 * code. addSignature maps the native int result to EResult, and trainModel wraps its native result
 * as an owned UserModel. The two nested enums give the integer codes shared with native code,
 * numbered from 0 in declaration order.
 */
package com.samsung.recognitionengine;

public class Trainer {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected Trainer(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_Trainer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Trainer() {
    this(RecognitionEngineJNI.new_Trainer__SWIG_0(), true);
  }
  
  public void setSimplicityChecking(boolean option) {
    RecognitionEngineJNI.Trainer_setSimplicityChecking(swigCPtr, this, option);
  }
  
  public void setSimplicityLevel(SimplicityLevel level) {
    // Only the level's code is sent, and a null level throws NullPointerException before the
    // native call.
    RecognitionEngineJNI.Trainer_setSimplicityLevel(swigCPtr, this, level.swigValue());
  }
  
  public EResult addSignature(Signature sig) {
    // Maps the native int result through swigToEnum. For example 0 gives RES_OK and 6 gives
    // WARN_SIGNATURE_IS_SIMPLE, while a code outside 0 to 6 throws IllegalArgumentException.
    return EResult.swigToEnum(RecognitionEngineJNI.Trainer_addSignature(swigCPtr, this, Signature.getCPtr(sig), sig));
  }
  
  public long getSignaturesNumber() {
    return RecognitionEngineJNI.Trainer_getSignaturesNumber(swigCPtr, this);
  }
  
  public UserModel trainModel() {
    // Each call wraps a new native result with ownership, so each returned model is freed by its
    // own delete or finalizer.
    return new UserModel(RecognitionEngineJNI.Trainer_trainModel(swigCPtr, this), true);
  }
  
  public void setValidateNextSignature(boolean option) {
    RecognitionEngineJNI.Trainer_setValidateNextSignature(swigCPtr, this, option);
  }
  
  /**
   * Codes Low 0, Medium 1, High 2. There is no swigToEnum here, so these values only travel from
   * Java to native code.
   */
  public enum SimplicityLevel {
    SimplicityLevel_Low(0),
    SimplicityLevel_Medium,
    SimplicityLevel_High;
  
    public final int swigValue() {
      return swigValue;
    }
  
    @SuppressWarnings("unused")
    private SimplicityLevel() {
      // Later constants take the shared counter and advance it, so order fixes each code.
      this.swigValue = SwigNext.next++;
    }
  
    @SuppressWarnings("unused")
    private SimplicityLevel(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }
  
    private final int swigValue;
  
    private static class SwigNext {
      private static int next = 0;
    }
  }

  /**
   * Codes 0 to 6 in declaration order, with RES_OK at 0.
   */
  public enum EResult {
    RES_OK(0),
    ERR_DECREASING_TIMESTAMPS,
    ERR_NOT_ENOUGH_POINTS_IN_SIGNATURE,
    ERR_EMPTY_STROKES_NOT_ALLOWED,
    ERR_MAX_SIGNATURES_AMOUNT_EXCEEDED,
    ERR_SIGNATURE_WOULD_INVALIDATE_MODEL,
    WARN_SIGNATURE_IS_SIMPLE;
  
    public static EResult swigToEnum(int swigValue) {
      EResult[] swigValues = EResult.class.getEnumConstants();
      // The direct index lookup succeeds when code and position agree, which holds for every
      // constant here, and the scan covers any mismatch.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (EResult swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + EResult.class + " with value " + swigValue);
    }
  
    @SuppressWarnings("unused")
    private EResult() {
      this.swigValue = SwigNext.next++;
    }
  
    @SuppressWarnings("unused")
    private EResult(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }
  
    private final int swigValue;
  
    /**
     * Nested because enum constructors cannot read the enum's own non-constant static fields.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

}
