/*
 * Gives read access to a native list of path segments through size() and get(i), and owns that
 * list when built here.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class PathSegmentVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PathSegmentVector(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_PathSegmentVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PathSegmentVector() {
    this(RecognitionEngineJNI.new_PathSegmentVector__SWIG_0(), true);
  }

  public long size() {
    // The count is returned as a long, but get takes an int, so indexes above Integer.MAX_VALUE
    // cannot be reached.
    return RecognitionEngineJNI.PathSegmentVector_size(swigCPtr, this);
  }

  public PathSegment get(int i) {
    // The element is wrapped with ownership false, so deleting the returned segment leaves the
    // list's element in place.
    return new PathSegment(RecognitionEngineJNI.PathSegmentVector_get(swigCPtr, this, i), false);
  }
}
