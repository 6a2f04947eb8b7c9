/*
 * Wraps a native vector of point vectors reached through JNI. It keeps the native address and a
 * flag saying whether this wrapper frees it, and each method passes that address and the wrapper
 * itself to the native side.
 */
package com.samsung.recognitionengine;

public class VectorPointFVectors {
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  protected VectorPointFVectors(long cPtr, boolean cMemoryOwn)
  {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  

  protected static long getCPtr(VectorPointFVectors obj)
  {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public synchronized void delete()
  {
    // Zeroing the address after the first call makes later delete calls, including the one from
    // finalize, do nothing.
    if (swigCPtr != 0L) {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_VectorPointFVectors(swigCPtr);
      }
      swigCPtr = 0L;
    }
  }
  
  public VectorPointFVectors() {
    this(RecognitionEngineJNI.new_VectorPointFVectors__SWIG_0(), true);
  }
  
  public long size() {
    return RecognitionEngineJNI.VectorPointFVectors_size(swigCPtr, this);
  }
  
  public void reserve(long n) {
    RecognitionEngineJNI.VectorPointFVectors_reserve(swigCPtr, this, n);
  }
  
  public void add(PointFVector x) {
    RecognitionEngineJNI.VectorPointFVectors_add(swigCPtr, this, PointFVector.getCPtr(x), x);
  }
  
  public PointFVector get(int i) {
    // Each call builds a fresh element wrapper with the ownership flag false.
    return new PointFVector(RecognitionEngineJNI.VectorPointFVectors_get(swigCPtr, this, i), false);
  }
}
