/*
 * Wraps a native vector of shape-info vectors through JNI, offering only its size and indexed
 * access; delete frees the native vector only when this wrapper owns it, then zeroes the address.
 */
package com.samsung.recognitionengine;

public class VectorShapeInfoVectors {
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  protected VectorShapeInfoVectors(long cPtr, boolean cMemoryOwn)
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
        RecognitionEngineJNI.delete_VectorShapeInfoVectors(swigCPtr);
      }
      swigCPtr = 0L;
    }
  }
  
  public VectorShapeInfoVectors() {
    this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_0(), true);
  }
  
  public long size() {
    return RecognitionEngineJNI.VectorShapeInfoVectors_size(swigCPtr, this);
  }
  
  public ShapeInfoVector get(int i) {
    // Each call builds a fresh element wrapper with the ownership flag set to false.
    return new ShapeInfoVector(RecognitionEngineJNI.VectorShapeInfoVectors_get(swigCPtr, this, i), false);
  }
}
