/*
 * Wraps a native shape record holding a shape type, a list of points and an integer relevance. It
 * is built empty or from a ShapeType, a PointFVector and a relevance, and can then be copied
 * natively, queried, aligned to the axes with adjustToAxis, and asked to generate point lists.
 * Every getter crosses into native code on each call, and getCPtr lets other wrappers pass the
 * record's pointer to native code.
 */
package com.samsung.recognitionengine;

public class ShapeInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ShapeInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShapeInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShapeInfo() {
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_0(), true);
  }

  public ShapeInfo(ShapeType shapeType, PointFVector recognizedPoints, int relevance) {
    // The enum is passed as its integer value; a null shapeType throws NullPointerException before
    // any native call.
    this(RecognitionEngineJNI.new_ShapeInfo__SWIG_1(shapeType.swigValue(), PointFVector.getCPtr(recognizedPoints), recognizedPoints, relevance), true);
  }

  @Override
  public ShapeInfo clone() {
    // The returned object owns the pointer this native call returns and frees it on its own
    // delete(), independently of this object.
    return new ShapeInfo(RecognitionEngineJNI.ShapeInfo_clone(swigCPtr, this), true);
  }

  public ShapeType getShapeType() {
    // The native integer is mapped back to a ShapeType constant by swigToEnum.
    return ShapeType.swigToEnum(RecognitionEngineJNI.ShapeInfo_getShapeType(swigCPtr, this));
  }

  public PointFVector getRecognizedPoints() {
    return new PointFVector(RecognitionEngineJNI.ShapeInfo_getRecognizedPoints(swigCPtr, this), true);
  }

  public int getRelevance() {
    return RecognitionEngineJNI.ShapeInfo_getRelevance(swigCPtr, this);
  }

  public String shapeTypeToString() {
    return RecognitionEngineJNI.ShapeInfo_shapeTypeToString(swigCPtr, this);
  }

  public boolean isClosedShape() {
    return RecognitionEngineJNI.ShapeInfo_isClosedShape(swigCPtr, this);
  }

  public void adjustToAxis(float maxAdjustmentAngle) {
    RecognitionEngineJNI.ShapeInfo_adjustToAxis__SWIG_0(swigCPtr, this, maxAdjustmentAngle);
  }

  public VectorPointFVectors generatePoints(long maxPointsNumber) {
    return new VectorPointFVectors(RecognitionEngineJNI.ShapeInfo_generatePoints(swigCPtr, this, maxPointsNumber), true);
  }

}
