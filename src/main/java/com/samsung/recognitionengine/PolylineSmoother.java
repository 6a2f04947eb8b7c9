/*
 * Owns a native smoother: smoothPolyline returns a ShapeInfoVector for a point list, and the
 * static linearize returns a LinesFVector for a polyline given three float thresholds, without any
 * smoother instance.
 */
package com.samsung.recognitionengine;

public class PolylineSmoother {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PolylineSmoother(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_PolylineSmoother(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShapeInfoVector smoothPolyline(PointFVector points) {
    // The result is wrapped with ownership true, so the returned ShapeInfoVector frees the native
    // list on its own delete() or finalization.
    return new ShapeInfoVector(RecognitionEngineJNI.PolylineSmoother_smoothPolyline(swigCPtr, this, PointFVector.getCPtr(points), points), true);
  }

  public static LinesFVector linearize(PointFVector polyline, float angleThreshold, float discontinuationsFindingThreshold, float straightLineDeviationThreshold) {
    return new LinesFVector(RecognitionEngineJNI.PolylineSmoother_linearize(PointFVector.getCPtr(polyline), polyline, angleThreshold, discontinuationsFindingThreshold, straightLineDeviationThreshold), true);
  }

  public PolylineSmoother() {
    this(RecognitionEngineJNI.new_PolylineSmoother(), true);
  }

}
