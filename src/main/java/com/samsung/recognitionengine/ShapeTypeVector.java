/*
 * Holds a native list of ShapeType codes, built with reserve and add. The list is passed by
 * pointer to the ShapeRecognizer constructor that takes enabled shapes.
 */
package com.samsung.recognitionengine;

public class ShapeTypeVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected ShapeTypeVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ShapeTypeVector obj) {
    // A null vector maps to native pointer 0, and so does a deleted one.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_ShapeTypeVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public ShapeTypeVector() {
    this(RecognitionEngineJNI.new_ShapeTypeVector__SWIG_0(), true);
  }
  
  public void reserve(long n) {
    RecognitionEngineJNI.ShapeTypeVector_reserve(swigCPtr, this, n);
  }
  
  public void add(ShapeType _ShapeType) {
    // Stores the integer code rather than the Java object, and a null shape throws
    // NullPointerException before the native call.
    RecognitionEngineJNI.ShapeTypeVector_add(swigCPtr, this, _ShapeType.swigValue());
  }
  
}
