/*
 * Wraps a native shape recognizer reached through the pointer in swigCPtr. The public constructors
 * create a new native object and own it. recognize hands a set of point strokes to that object and
 * wraps the native result as an owned VectorShapeInfoVectors. getIndexesOfGesturesForShapeInfo
 * returns the gesture indexes for one ShapeInfo as an owned SizeTVector.
 */
package com.samsung.recognitionengine;

public class ShapeRecognizer {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected ShapeRecognizer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so a caller and the finalizer cannot both free the object. swigCMemOwn is cleared
   * before the native delete and the pointer is zeroed, so later calls do nothing, and a wrapper
   * built without ownership only drops its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeRecognizer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public ShapeRecognizer() {
    this(RecognitionEngineJNI.new_ShapeRecognizer__SWIG_0(), true);
  }
  
  public ShapeRecognizer(ShapeTypeVector enabledShapes) {
    this(RecognitionEngineJNI.new_ShapeRecognizer__SWIG_1(ShapeTypeVector.getCPtr(enabledShapes), enabledShapes), true);
  }
  
  public VectorShapeInfoVectors recognize(VectorPointFVectors allStrokesPoints) {
    // After delete, swigCPtr is 0 and that 0 is what reaches the native call.
    return new VectorShapeInfoVectors(RecognitionEngineJNI.ShapeRecognizer_recognize(swigCPtr, this, VectorPointFVectors.getCPtr(allStrokesPoints), allStrokesPoints), true);
  }
  
  public SizeTVector getIndexesOfGesturesForShapeInfo(ShapeInfo rShapeInfo) {
    return new SizeTVector(RecognitionEngineJNI.ShapeRecognizer_getIndexesOfGesturesForShapeInfo(swigCPtr, this, ShapeInfo.getCPtr(rShapeInfo), rShapeInfo), true);
  }
  
}
