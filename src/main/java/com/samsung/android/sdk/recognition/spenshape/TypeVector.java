/*
 * Holds a native vector handle made by the public constructor. delete frees it once if owned and
 * zeroes the handle, so later calls and finalize do nothing.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class TypeVector {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected TypeVector(long cPtr, boolean cMemoryOwn) {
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
            RecognitionEngineJNI.delete_TypeVector(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public TypeVector() {
      this(RecognitionEngineJNI.new_TypeVector__SWIG_0(), true);
   }
}
