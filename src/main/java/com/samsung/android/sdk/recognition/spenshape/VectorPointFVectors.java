/*
 * Builds the native list of point vectors that ShapeRecognizerExternal.recognize takes as its
 * strokes. Each add call appends one PointFVector through RecognitionEngineJNI.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class VectorPointFVectors {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected VectorPointFVectors(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.swigCPtr = cPtr;
   }

   /**
    * Returns 0 for a null wrapper, which is how recognize passes a missing stroke list.
    */
   protected static long getCPtr(VectorPointFVectors obj) {
      return obj == null?0L:obj.swigCPtr;
   }

   protected void finalize() {
      this.delete();
   }

   public synchronized void delete() {
      if(this.swigCPtr != 0L) {
         if(this.swigCMemOwn) {
            this.swigCMemOwn = false;
            RecognitionEngineJNI.delete_VectorPointFVectors(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public VectorPointFVectors() {
      this(RecognitionEngineJNI.new_VectorPointFVectors__SWIG_0(), true);
   }

   /**
    * Passes both the handle of point and the wrapper itself, which keeps point reachable during
    * the native call.
    */
   public void add(PointFVector point) {
      RecognitionEngineJNI.VectorPointFVectors_add(this.swigCPtr, this, PointFVector.getCPtr(point), point);
   }
}
