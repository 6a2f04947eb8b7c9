/*
 * Runs native connector recognition. The caller fills a PointFVector with touch points, and
 * recognize() hands that vector's handle to the engine and returns the result as an owned
 * ConnectorInfo.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ConnectorRecognizer {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ConnectorRecognizer(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_ConnectorRecognizer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ConnectorRecognizer() {
    this(RecognitionEngineJNI.new_ConnectorRecognizer(), true);
  }

  public ConnectorInfo recognize(PointFVector touchPoint) {
    // A null touchPoint is sent as handle 0. Passing the vector object as well keeps it reachable,
    // so its finalizer cannot free the handle during the native call.
    return new ConnectorInfo(RecognitionEngineJNI.ConnectorRecognizer_recognize(swigCPtr, this, PointFVector.getCPtr(touchPoint), touchPoint), true);
  }
}
