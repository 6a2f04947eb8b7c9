/*
 * Holds a native vector handle created by the no-argument constructor. delete frees it only while
 * the wrapper owns it, then zeroes the handle so that finalize or a repeat call does nothing.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ShapeTypeVector {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected ShapeTypeVector(long cPtr, boolean cMemoryOwn) {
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
            RecognitionEngineJNI.delete_ShapeTypeVector(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public ShapeTypeVector() {
      this(RecognitionEngineJNI.new_ShapeTypeVector__SWIG_0(), true);
   }
}
