/*
 * Holds a pointer to a native connector-info object, frees it at most once through delete() or the
 * finalizer, and defines the ConnectorType constants.
 */
package com.samsung.recognitionengine;

public class ConnectorInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ConnectorInfo(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_ConnectorInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public enum ConnectorType {
    ConnectorType_None,
    ConnectorType_Straight,
    ConnectorType_RightAngled,
    ConnectorType_TypesCount;

    private final int swigValue;

    private ConnectorType() {
      // Values come from a shared counter in declaration order: None 0, Straight 1, RightAngled 2,
      // TypesCount 3; the counter sits in SwigNext because an enum constructor may not read the
      // enum's own non-constant static fields.
      this.swigValue = SwigNext.next++;
    }

    private static class SwigNext {
      private static int next = 0;
    }
  }

  public ConnectorInfo() {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_0(), true);
  }

}
