/*
 * Owns a native connector recognizer: the constructor allocates it, and delete(), called directly
 * or by the finalizer, frees it once and zeroes the pointer so repeated calls do nothing.
 */
package com.samsung.recognitionengine;

public class ConnectorRecognizer {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ConnectorRecognizer(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_ConnectorRecognizer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ConnectorRecognizer() {
    this(RecognitionEngineJNI.new_ConnectorRecognizer(), true);
  }

}
