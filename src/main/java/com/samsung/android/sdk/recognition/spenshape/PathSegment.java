/*
 * Reads one native path segment: a type code and three coordinate pairs, each fetched by its own
 * native call. Segments returned by PathSegmentVector.get are marked as not owning their native
 * object. Calling delete() on such a segment frees nothing and only clears the handle. Segments
 * built with the public constructor own theirs.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class PathSegment {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected PathSegment(long cPtr, boolean cMemoryOwn) {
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
        RecognitionEngineJNI.delete_PathSegment(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PathSegment() {
    this(RecognitionEngineJNI.new_PathSegment__SWIG_0(), true);
  }

  public int getType() {
    // The type comes back as a raw int, and no enum mapping is applied here.
    return RecognitionEngineJNI.PathSegment_type_get(swigCPtr, this);
  }

  public float getX() {
    return RecognitionEngineJNI.PathSegment_x_get(swigCPtr, this);
  }

  public float getY() {
    return RecognitionEngineJNI.PathSegment_y_get(swigCPtr, this);
  }

  public float getX1() {
    return RecognitionEngineJNI.PathSegment_x1_get(swigCPtr, this);
  }

  public float getY1() {
    return RecognitionEngineJNI.PathSegment_y1_get(swigCPtr, this);
  }

  public float getX2() {
    return RecognitionEngineJNI.PathSegment_x2_get(swigCPtr, this);
  }

  public float getY2() {
    return RecognitionEngineJNI.PathSegment_y2_get(swigCPtr, this);
  }
}
