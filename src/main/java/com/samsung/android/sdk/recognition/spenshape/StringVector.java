/*
 * Holds a native string-vector handle made by the public constructor. delete releases it once
 * while the wrapper owns it, and finalize calls delete when the wrapper is collected.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class StringVector {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected StringVector(long cPtr, boolean cMemoryOwn) {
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
            RecognitionEngineJNI.delete_StringVector(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public StringVector() {
      this(RecognitionEngineJNI.new_StringVector__SWIG_0(), true);
   }
}
