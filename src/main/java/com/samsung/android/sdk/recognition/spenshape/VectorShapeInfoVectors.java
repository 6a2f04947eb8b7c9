/*
 * Holds a native vector handle made by the public constructor. delete frees it once while the
 * wrapper owns it and then zeroes the handle, so finalize after an explicit delete does nothing.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class VectorShapeInfoVectors {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected VectorShapeInfoVectors(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.swigCPtr = cPtr;
   }

   protected void finalize() {
      this.delete();
   }

   public synchronized void delete() {
      if(this.swigCPtr != 0L) {
         if(this.swigCMemOwn) {
            this.swigCMemOwn = false;
            RecognitionEngineJNI.delete_VectorShapeInfoVectors(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public VectorShapeInfoVectors() {
      this(RecognitionEngineJNI.new_VectorShapeInfoVectors__SWIG_0(), true);
   }
}
