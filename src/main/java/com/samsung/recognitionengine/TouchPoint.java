/*
 * Wraps a native touch sample. Its setters forward a position, timestamp, pressure, tilt and
 * orientation to the native object, which Stroke.add then takes by pointer.
 */
package com.samsung.recognitionengine;

public class TouchPoint {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected TouchPoint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(TouchPoint obj) {
    // A null or deleted point yields 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_TouchPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public TouchPoint() {
    this(RecognitionEngineJNI.new_TouchPoint__SWIG_0(), true);
  }
  
  public void setPoint(PointF point) {
    // PointF resolves to this package's own wrapper, since it has no import and supplies a native
    // pointer through getCPtr.
    RecognitionEngineJNI.TouchPoint_setPoint(swigCPtr, this, PointF.getCPtr(point), point);
  }
  
  public void setTimestamp(double ts) {
    // The timestamp is sent as a double, and the setters after this send float values.
    RecognitionEngineJNI.TouchPoint_setTimestamp(swigCPtr, this, ts);
  }
  
  public void setPressure(float fPressure) {
    RecognitionEngineJNI.TouchPoint_setPressure(swigCPtr, this, fPressure);
  }
  
  public void setTilt(float fTilt) {
    RecognitionEngineJNI.TouchPoint_setTilt(swigCPtr, this, fTilt);
  }
  
  public void setOrientation(float fOrientation) {
    RecognitionEngineJNI.TouchPoint_setOrientation(swigCPtr, this, fOrientation);
  }
  
}
