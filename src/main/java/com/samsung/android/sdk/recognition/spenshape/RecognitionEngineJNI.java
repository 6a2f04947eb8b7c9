/*
 * Declares the native functions that the wrapper classes call. Each is a static native method with
 * no Java body, so calling one before the matching native library is loaded throws
 * UnsatisfiedLinkError. new_ functions return a long handle, and delete_ functions take one handle
 * and free it. Member functions take the object's handle followed by the wrapper object itself.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class RecognitionEngineJNI {
  /**
   * Holds no state, because every other member is static.
   */
  public RecognitionEngineJNI() {
  }
  
  /**
   * The numeric suffix separates the constructor overloads: this one takes no arguments, and the
   * next takes x and y.
   */
  public final static native long new_PointF__SWIG_0();
  public final static native long new_PointF__SWIG_1(float jarg1, float jarg2);
  /**
   * Wrappers pass their own handle and this as the first pair of arguments.
   */
  public final static native float PointF_getX(long jarg1, PointF jarg1_);
  public final static native float PointF_getY(long jarg1, PointF jarg1_);
  /**
   * Each wrapper's delete() calls this only while it still owns the object.
   */
  public final static native void delete_PointF(long jarg1);
  
  public final static native long new_PointFVector__SWIG_0();
  /**
   * The second pair is the element's handle and the element's wrapper, so a null point arrives as
   * 0.
   */
  public final static native void PointFVector_add(long jarg1, PointFVector jarg1_, long jarg2, PointF jarg2_);
  public final static native void delete_PointFVector(long jarg1);
  
  public final static native long new_UInt32Vector__SWIG_0();
  public final static native void delete_UInt32Vector(long jarg1);
  
  public final static native long new_SizeTVector__SWIG_0();
  /**
   * The size functions return a long count. The get functions take an int index and return an
   * element handle, as in ShapePathVector and PathSegmentVector.
   */
  public final static native long SizeTVector_size(long jarg1, SizeTVector jarg1_);
  public final static native long SizeTVector_get(long jarg1, SizeTVector jarg1_, int jarg2);
  public final static native void delete_SizeTVector(long jarg1);
  
  public final static native long new_FloatVector__SWIG_0();
  public final static native void delete_FloatVector(long jarg1);
  
  public final static native long new_FloatPair__SWIG_0();
  public final static native void delete_FloatPair(long jarg1);
  
  public final static native long new_StringVector__SWIG_0();
  public final static native void delete_StringVector(long jarg1);
  
  public final static native long new_LineF__SWIG_0();
  public final static native void delete_LineF(long jarg1);
  
  public final static native long new_LinesFVector__SWIG_0();
  public final static native void delete_LinesFVector(long jarg1);
  
  public final static native long new_TypeVector__SWIG_0();
  public final static native void delete_TypeVector(long jarg1);

  public final static native long new_ShapeTypeVector__SWIG_0();
  public final static native void delete_ShapeTypeVector(long jarg1);

  public final static native long new_TouchPoint__SWIG_0();
  public final static native void delete_TouchPoint(long jarg1);
  
  /**
   * Returns handles to corner points, which RectF wraps as owned PointF objects.
   */
  public final static native long RectF_getLeftTop(long jarg1, RectF jarg1_);
  public final static native long RectF_getRightBottom(long jarg1, RectF jarg1_);
  public final static native long new_RectF__SWIG_0();
  public final static native void delete_RectF(long jarg1);
  
  public final static native long ShapePath_getBounds(long jarg1, ShapePath jarg1_);
  /**
   * The shape type comes back as an int and the angle as a float, while the bounds and segments
   * come back as handles.
   */
  public final static native int ShapePath_getType(long jarg1, ShapePath jarg1_);
  public final static native float ShapePath_getAngleOfShape(long jarg1, ShapePath jarg1_);
  public final static native long ShapePath_getPathSegments(long jarg1, ShapePath jarg1_);
  public final static native long new_ShapePath__SWIG_0();
  public final static native void delete_ShapePath(long jarg1);
  
  public final static native long new_ShapePathVector__SWIG_0();
  public final static native long ShapePathVector_size(long jarg1, ShapePathVector jarg1_);
  public final static native long ShapePathVector_get(long jarg1, ShapePathVector jarg1_, int jarg2);
  public final static native void delete_ShapePathVector(long jarg1);
  
  public final static native long new_ShapeInfoVector__SWIG_0();
  public final static native void delete_ShapeInfoVector(long jarg1);
  
  public final static native long new_ShapeInfo__SWIG_0();
  public final static native void delete_ShapeInfo(long jarg1);
  /**
   * Returns a handle that the Java ShapeInfo.clone wraps with ownership.
   */
  public final static native long ShapeInfo_clone(long jarg1, ShapeInfo jarg1_);
  
  public final static native long new_ShapeRecognizer__SWIG_0();
  public final static native void delete_ShapeRecognizer(long jarg1);

  public final static native long new_VectorPointFVectors__SWIG_0();
  /**
   * Adds one stroke's point vector to the list of strokes, passed as a handle plus wrapper.
   */
  public final static native void VectorPointFVectors_add(long jarg1, VectorPointFVectors jarg1_, long jarg2, PointFVector jarg2_);
  public final static native void delete_VectorPointFVectors(long jarg1);

  public final static native long new_VectorShapeInfoVectors__SWIG_0();
  public final static native void delete_VectorShapeInfoVectors(long jarg1);

  /**
   * Takes a ShapePath handle and returns a handle.
   */
  public final static native long ShapeRecognizerExternal_getIndexesOfStrokesForShapePath(long jarg1, ShapeRecognizerExternal jarg1_, long jarg2, ShapePath jarg2_);
  /**
   * Takes a single float setting for the recognizer instance.
   */
  public final static native void ShapeRecognizerExternal_setPPI(long jarg1, ShapeRecognizerExternal jarg1_, float jarg2);
  public final static native long new_ShapeRecognizerExternal();
  /**
   * Takes the handle of the stroke list and returns a result handle.
   */
  public final static native long ShapeRecognizerExternal_recognize(long jarg1, ShapeRecognizerExternal jarg1_, long jarg2, VectorPointFVectors jarg2_);
  public final static native void delete_ShapeRecognizerExternal(long jarg1);
  
  public final static native long new_PolylineSmoother();
  public final static native void delete_PolylineSmoother(long jarg1);
  
  public final static native long new_PathSegmentVector__SWIG_0();
  public final static native long PathSegmentVector_size(long jarg1, PathSegmentVector jarg1_);
  public final static native long PathSegmentVector_get(long jarg1, PathSegmentVector jarg1_, int jarg2);
  public final static native void delete_PathSegmentVector(long jarg1);
  
  /**
   * Each call reads one field of a segment: the type as an int, the coordinates as floats.
   */
  public final static native int PathSegment_type_get(long jarg1, PathSegment jarg1_);
  public final static native float PathSegment_x_get(long jarg1, PathSegment jarg1_);
  public final static native float PathSegment_y_get(long jarg1, PathSegment jarg1_);
  public final static native float PathSegment_x1_get(long jarg1, PathSegment jarg1_);
  public final static native float PathSegment_y1_get(long jarg1, PathSegment jarg1_);
  public final static native float PathSegment_x2_get(long jarg1, PathSegment jarg1_);
  public final static native float PathSegment_y2_get(long jarg1, PathSegment jarg1_);
  public final static native long new_PathSegment__SWIG_0();
  public final static native void delete_PathSegment(long jarg1);
  
  public final static native long ConnectorInfo_getBeginPoint(long jarg1, ConnectorInfo jarg1_);
  public final static native long ConnectorInfo_getEndPoint(long jarg1, ConnectorInfo jarg1_);
  public final static native long new_ConnectorInfo__SWIG_0();
  /**
   * Returns an int code that ConnectorInfo.ConnectorType.swigToEnum turns into a constant.
   */
  public final static native int ConnectorInfo_getConnectorType(long jarg1, ConnectorInfo jarg1_);
  public final static native void delete_ConnectorInfo(long jarg1);
  
  public final static native long new_ConnectorRecognizer();
  /**
   * Takes a point vector's handle and returns a handle that ConnectorRecognizer wraps as an owned
   * ConnectorInfo.
   */
  public final static native long ConnectorRecognizer_recognize(long jarg1, ConnectorRecognizer jarg1_, long jarg2, PointFVector jarg2_);
  public final static native void delete_ConnectorRecognizer(long jarg1);
}
