/*
 * Java view of a native list of ShapeInfo, such as the one smoothPolyline returns; size() gives
 * the count and get() a ShapeInfo that does not own its element.
 */
package com.samsung.recognitionengine;

public class ShapeInfoVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ShapeInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShapeInfoVector() {
    this(RecognitionEngineJNI.new_ShapeInfoVector__SWIG_0(), true);
  }

  public long size() {
    return RecognitionEngineJNI.ShapeInfoVector_size(swigCPtr, this);
  }

  public ShapeInfo get(int index) {
    // Call clone() on the result to obtain a ShapeInfo that owns its own native record.
    return new ShapeInfo(RecognitionEngineJNI.ShapeInfoVector_get(swigCPtr, this, index), false);
  }

}
