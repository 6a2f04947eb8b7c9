/*
 * Wraps a native connector result behind a long handle and exposes its connector type and its two
 * end points. The object either owns the native result and frees it in delete(), or only borrows
 * it. If delete() was never called, finalize() calls it when the object is collected. Once
 * delete() has run the handle is zero, so the getters must not be used after that.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ConnectorInfo {
  /**
   * Address of the native object. It is zero after delete(), so a second delete() does nothing.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ConnectorInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native free, so the same object can never be freed
        // twice.
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ConnectorInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ConnectorInfo() {
    this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_0(), true);
  }

  public ConnectorInfo.ConnectorType getConnectorType() {
    // The native call returns an int code, which swigToEnum maps to a constant. An unknown code
    // throws IllegalArgumentException.
    return ConnectorInfo.ConnectorType.swigToEnum(RecognitionEngineJNI.ConnectorInfo_getConnectorType(swigCPtr, this));
  }

  public PointF getBeginPoint() {
    // The point is wrapped as owned, so each call gives a separate point that its own delete()
    // frees.
    return new PointF(RecognitionEngineJNI.ConnectorInfo_getBeginPoint(swigCPtr, this), true);
  }

  public PointF getEndPoint() {
    return new PointF(RecognitionEngineJNI.ConnectorInfo_getEndPoint(swigCPtr, this), true);
  }

  public static enum ConnectorType {
    ConnectorType_None,
    ConnectorType_Straight,
    ConnectorType_RightAngled,
    ConnectorType_TypesCount;

    public static ConnectorInfo.ConnectorType swigToEnum(int swigValue) {
      ConnectorInfo.ConnectorType[] swigValues = ConnectorInfo.ConnectorType.class.getEnumConstants();

      // Constants are normally numbered by position, so try a direct lookup first
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
        return swigValues[swigValue];
      }

      // Fallback scan for values that do not sit at their own position. For example, -1 or 4
      // matches no constant and reaches the throw below.
      for (ConnectorInfo.ConnectorType swigEnum : swigValues) {
        if (swigEnum.swigValue == swigValue) {
          return swigEnum;
        }
      }

      throw new IllegalArgumentException("No enum " + ConnectorInfo.ConnectorType.class + " with value " + swigValue);
    }

    private ConnectorType() {
      // Each constant takes the next counter value in declaration order: None 0, Straight 1,
      // RightAngled 2, TypesCount 3. The counter sits in a nested class because an enum
      // constructor may not read a non-constant static field of its own enum.
      this.swigValue = ConnectorInfo.ConnectorType.SwigNext.next++;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }
}
