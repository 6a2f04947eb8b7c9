/*
 * Declares the native entry points used by the wrapper classes; each is bound through JNI to a
 * function in a loaded native library, and calling one before that library is loaded throws
 * UnsatisfiedLinkError. Constructors return a native pointer as a long and destructors take one,
 * while instance operations take the object's pointer followed by its Java wrapper, which keeps
 * the wrapper reachable during the call so its finalizer cannot free memory still in use.
 */
package com.samsung.recognitionengine;

public class RecognitionEngineJNI {
  /**
   * Two ShapeInfo constructors: the first takes no input, the second takes the shape type as an
   * int, the points' pointer and wrapper, and the relevance.
   */
  public final static native long new_ShapeInfo__SWIG_0();
  public final static native long new_ShapeInfo__SWIG_1(int jarg1, long jarg2, PointFVector jarg2_, int jarg3);
  /**
   * Returns a pointer that ShapeInfo.clone wraps with ownership, unlike the element getters of the
   * vector types.
   */
  public final static native long ShapeInfo_clone(long jarg1, ShapeInfo jarg1_);
  /**
   * Returns the raw enum integer; ShapeInfo converts it with ShapeType.swigToEnum.
   */
  public final static native int ShapeInfo_getShapeType(long jarg1, ShapeInfo jarg1_);
  /**
   * ShapeInfo.getRecognizedPoints wraps this result with ownership true, so each call yields a
   * wrapper that is freed separately.
   */
  public final static native long ShapeInfo_getRecognizedPoints(long jarg1, ShapeInfo jarg1_);
  public final static native int ShapeInfo_getRelevance(long jarg1, ShapeInfo jarg1_);
  public final static native String ShapeInfo_shapeTypeToString(long jarg1, ShapeInfo jarg1_);
  public final static native boolean ShapeInfo_isClosedShape(long jarg1, ShapeInfo jarg1_);
  public final static native void ShapeInfo_adjustToAxis__SWIG_0(long jarg1, ShapeInfo jarg1_, float jarg2);
  /**
   * maxPointsNumber arrives as a long, and the result pointer is wrapped as an owning
   * VectorPointFVectors.
   */
  public final static native long ShapeInfo_generatePoints(long jarg1, ShapeInfo jarg1_, long jarg2);
  /**
   * Destructors take only the pointer: the shown ones run from delete(), which has already cleared
   * ownership and then zeroes the pointer.
   */
  public final static native void delete_ShapeInfo(long jarg1);
  public final static native long new_ShapeInfoVector__SWIG_0();
  public final static native long ShapeInfoVector_size(long jarg1, ShapeInfoVector jarg1_);
  /**
   * The returned element pointer is wrapped without ownership by ShapeInfoVector.get.
   */
  public final static native long ShapeInfoVector_get(long jarg1, ShapeInfoVector jarg1_, int jarg2);
  public final static native void delete_ShapeInfoVector(long jarg1);
  public final static native long new_ShapeRecognizer__SWIG_0();
  /**
   * The second constructor receives a ShapeTypeVector pointer and its wrapper.
   */
  public final static native long new_ShapeRecognizer__SWIG_1(long jarg1, ShapeTypeVector jarg1_);
  /**
   * Takes a list of point lists and returns a pointer to the native result.
   */
  public final static native long ShapeRecognizer_recognize(long jarg1, ShapeRecognizer jarg1_, long jarg2, VectorPointFVectors jarg2_);
  public final static native long ShapeRecognizer_getIndexesOfGesturesForShapeInfo(long jarg1, ShapeRecognizer jarg1_, long jarg2, ShapeInfo jarg2_);
  public final static native void delete_ShapeRecognizer(long jarg1);
  /**
   * ShapeType values are passed to add as plain ints, as in the ShapeInfo constructor.
   */
  public final static native void ShapeTypeVector_add(long jarg1, ShapeTypeVector jarg1_, int jarg2);
  public final static native void ShapeTypeVector_reserve(long jarg1, ShapeTypeVector jarg1_, long jarg2);
  public final static native long new_ShapeTypeVector__SWIG_0();
  public final static native void delete_ShapeTypeVector(long jarg1);
  /**
   * ConnectorInfo, ConnectorRecognizer, FloatPair, FloatVector and RectF have only creation and
   * release among these declarations.
   */
  public final static native long new_ConnectorInfo__SWIG_0();
  public final static native void delete_ConnectorInfo(long jarg1);
  public final static native long new_ConnectorRecognizer();
  public final static native void delete_ConnectorRecognizer(long jarg1);
  public final static native long new_FloatPair__SWIG_0();
  public final static native void delete_FloatPair(long jarg1);
  public final static native long new_FloatVector__SWIG_0();
  public final static native void delete_FloatVector(long jarg1);
  public final static native long new_RectF__SWIG_0();
  public final static native void delete_RectF(long jarg1);
  public final static native long new_LinesFVector__SWIG_0();
  public final static native long LinesFVector_size(long jarg1, LinesFVector jarg1_);
  /**
   * Element access takes an int index; set also receives the new element's pointer and wrapper.
   */
  public final static native long LinesFVector_get(long jarg1, LinesFVector jarg1_, int jarg2);
  public final static native void LinesFVector_set(long jarg1, LinesFVector jarg1_, int jarg2, long jarg3, LineF jarg3_);
  public final static native void delete_LinesFVector(long jarg1);
  public final static native long new_LineF__SWIG_0();
  /**
   * Receives both endpoints as pointer plus wrapper; PointF.getCPtr has already mapped a null
   * point to 0.
   */
  public final static native long new_LineF__SWIG_1(long jarg1, PointF jarg1_, long jarg2, PointF jarg2_);
  /**
   * Endpoint getters return pointers that LineF wraps as non-owning PointF objects.
   */
  public final static native long LineF_getStartPoint(long jarg1, LineF jarg1_);
  public final static native long LineF_getEndPoint(long jarg1, LineF jarg1_);
  public final static native void delete_LineF(long jarg1);
  public final static native long new_PointFVector__SWIG_0();
  public final static native long PointFVector_size(long jarg1, PointFVector jarg1_);
  public final static native void PointFVector_reserve(long jarg1, PointFVector jarg1_, long jarg2);
  public final static native void PointFVector_add(long jarg1, PointFVector jarg1_, long jarg2, PointF jarg2_);
  public final static native long PointFVector_get(long jarg1, PointFVector jarg1_, int jarg2);
  public final static native void PointFVector_set(long jarg1, PointFVector jarg1_, int jarg2, long jarg3, PointF jarg3_);
  public final static native void delete_PointFVector(long jarg1);
  public final static native long new_PointF__SWIG_0();
  /**
   * The coordinate constructor takes x and y as floats; getX and getY return floats directly, with
   * no wrapper object.
   */
  public final static native long new_PointF__SWIG_1(float jarg1, float jarg2);
  public final static native float PointF_getX(long jarg1, PointF jarg1_);
  public final static native float PointF_getY(long jarg1, PointF jarg1_);
  public final static native void delete_PointF(long jarg1);
  public final static native long new_PolylineSmoother();
  /**
   * smoothPolyline needs the smoother's pointer, while linearize below takes only the polyline and
   * three float thresholds.
   */
  public final static native long PolylineSmoother_smoothPolyline(long jarg1, PolylineSmoother jarg1_, long jarg2, PointFVector jarg2_);
  public final static native long PolylineSmoother_linearize(long jarg1, PointFVector jarg1_, float jarg2, float jarg3, float jarg4);
  public final static native void delete_PolylineSmoother(long jarg1);
  public final static native void delete_SizeTVector(long jarg1);
  public final static native long SizeTVector_get(long jarg1, SizeTVector jarg1_, int jarg2);
  public final static native long new_SizeTVector__SWIG_0();
  public final static native void delete_UserModel(long jarg1);
  public final static native long new_UserModel__SWIG_0();
  /**
   * UserModel queries take the model's pointer and wrapper; writeModel also takes a writer and
   * returns a boolean.
   */
  public final static native long UserModel_getSignaturesNumber(long jarg1, UserModel jarg1_);
  public final static native boolean UserModel_isValid(long jarg1, UserModel jarg1_);
  public final static native boolean UserModel_writeModel(long jarg1, UserModel jarg1_, long jarg2, UserModelWriter jarg2_);
  /**
   * readModel takes only a reader, with no UserModel pointer, and returns a pointer.
   */
  public final static native long UserModel_readModel(long jarg1, UserModelReader jarg1_);
  public final static native long new_SignatureEngine();
  /**
   * getModel returns a Java String directly, while verify takes a String and a Signature and
   * returns a boolean.
   */
  public final static native String SignatureEngine_getModel(long jarg1, SignatureEngine jarg1_);
  public final static native void SignatureEngine_initRegister(long jarg1, SignatureEngine jarg1_);
  /**
   * signatureRegister takes a Signature and returns a boolean; getRegisteredCount returns an int.
   */
  public final static native boolean SignatureEngine_signatureRegister(long jarg1, SignatureEngine jarg1_, long jarg2, Signature jarg2_);
  public final static native boolean SignatureEngine_verify(long jarg1, SignatureEngine jarg1_, String jarg2, long jarg3, Signature jarg3_);
  public final static native int SignatureEngine_getRegisteredCount(long jarg1, SignatureEngine jarg1_);
  public final static native void delete_SignatureEngine(long jarg1);
  public final static native long new_Signature__SWIG_0();
  /**
   * Signature collects Stroke objects and Stroke collects TouchPoint objects, each passed as
   * pointer plus wrapper.
   */
  public final static native void Signature_add(long jarg1, Signature jarg1_, long jarg2, Stroke jarg2_);
  public final static native void delete_Signature(long jarg1);
  public final static native long new_Stroke__SWIG_0();
  public final static native void Stroke_add(long jarg1, Stroke jarg1_, long jarg2, TouchPoint jarg2_);
  public final static native void delete_Stroke(long jarg1);
  public final static native long new_TouchPoint__SWIG_0();
  /**
   * TouchPoint fields are set one call at a time: the point as a PointF pointer, pressure,
   * orientation and tilt as floats, the timestamp as a double.
   */
  public final static native void TouchPoint_setPoint(long jarg1, TouchPoint jarg1_, long jarg2, PointF jarg2_);
  public final static native void TouchPoint_setPressure(long jarg1, TouchPoint jarg1_, float jarg2);
  public final static native void TouchPoint_setOrientation(long jarg1, TouchPoint jarg1_, float jarg2);
  public final static native void TouchPoint_setTilt(long jarg1, TouchPoint jarg1_, float jarg2);
  public final static native void TouchPoint_setTimestamp(long jarg1, TouchPoint jarg1_, double jarg2);
  public final static native void delete_TouchPoint(long jarg1);
  public final static native long new_Trainer__SWIG_0();
  /**
   * Trainer options are booleans plus an int level; addSignature returns an int and trainModel
   * returns a pointer.
   */
  public final static native void Trainer_setValidateNextSignature(long jarg1, Trainer jarg1_, boolean jarg2);
  public final static native void Trainer_setSimplicityChecking(long jarg1, Trainer jarg1_, boolean jarg2);
  public final static native void Trainer_setSimplicityLevel(long jarg1, Trainer jarg1_, int jarg2);
  public final static native int Trainer_addSignature(long jarg1, Trainer jarg1_, long jarg2, Signature jarg2_);
  public final static native long Trainer_getSignaturesNumber(long jarg1, Trainer jarg1_);
  public final static native long Trainer_trainModel(long jarg1, Trainer jarg1_);
  public final static native void delete_Trainer(long jarg1);
  public final static native void delete_UInt32Vector(long jarg1);
  public final static native long new_UInt32Vector__SWIG_0();
  public final static native void delete_UserModelReader(long jarg1);
  /**
   * This and the writer counterpart below take and return a bare long, with no wrapper argument.
   */
  public final static native long UserModelStringReader_SWIGUpcast(long jarg1);
  /**
   * The string reader is built from a Java String; the string writer below starts with no input
   * and is read back through getString.
   */
  public final static native long new_UserModelStringReader(String jarg1);
  public final static native void delete_UserModelStringReader(long jarg1);
  public final static native void delete_UserModelWriter(long jarg1);
  public final static native long UserModelStringWriter_SWIGUpcast(long jarg1);
  public final static native long new_UserModelStringWriter();
  public final static native String UserModelStringWriter_getString(long jarg1, UserModelStringWriter jarg1_);
  public final static native void delete_UserModelStringWriter(long jarg1);
  /**
   * A Verifier is created from a UserModel pointer and wrapper; isAuthentic takes a Signature and
   * returns a boolean.
   */
  public final static native long new_Verifier(long jarg1, UserModel jarg1_);
  public final static native void Verifier_setStrictnessLevel(long jarg1, Verifier jarg1_, int jarg2);
  public final static native void Verifier_setAddExtraSignatures(long jarg1, Verifier jarg1_, boolean jarg2);
  public final static native boolean Verifier_isAuthentic(long jarg1, Verifier jarg1_, long jarg2, Signature jarg2_);
  public final static native long Verifier_getModel(long jarg1, Verifier jarg1_);
  public final static native void delete_Verifier(long jarg1);
  /**
   * VectorPointFVectors has size, reserve, add and get here, while VectorShapeInfoVectors has only
   * size and get.
   */
  public final static native long VectorPointFVectors_size(long jarg1, VectorPointFVectors jarg1_);
  public final static native void VectorPointFVectors_reserve(long jarg1, VectorPointFVectors jarg1_, long jarg2);
  public final static native void VectorPointFVectors_add(long jarg1, VectorPointFVectors jarg1_, long jarg2, PointFVector jarg2_);
  public final static native long VectorPointFVectors_get(long jarg1, VectorPointFVectors jarg1_, int jarg2);
  public final static native void delete_VectorPointFVectors(long jarg1);
  public final static native long new_VectorPointFVectors__SWIG_0();
  public final static native long VectorShapeInfoVectors_size(long jarg1, VectorShapeInfoVectors jarg1_);
  public final static native long VectorShapeInfoVectors_get(long jarg1, VectorShapeInfoVectors jarg1_, int jarg2);
  public final static native void delete_VectorShapeInfoVectors(long jarg1);
  public final static native long new_VectorShapeInfoVectors__SWIG_0();
}
