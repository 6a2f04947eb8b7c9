/*
 * Java view of a native list of LineF values: size() counts them, get() returns a non-owning
 * LineF, and set() passes the new line's native pointer by index.
 */
package com.samsung.recognitionengine;

public class LinesFVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected LinesFVector(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_LinesFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LinesFVector() {
    this(RecognitionEngineJNI.new_LinesFVector__SWIG_0(), true);
  }

  public long size() {
    return RecognitionEngineJNI.LinesFVector_size(swigCPtr, this);
  }

  public LineF get(int index) {
    // The returned LineF never frees its memory; index is an int, so positions past
    // Integer.MAX_VALUE cannot be reached even though size() returns a long.
    return new LineF(RecognitionEngineJNI.LinesFVector_get(swigCPtr, this, index), false);
  }

  public void set(int index, LineF val) {
    RecognitionEngineJNI.LinesFVector_set(swigCPtr, this, index, LineF.getCPtr(val), val);
  }

}
