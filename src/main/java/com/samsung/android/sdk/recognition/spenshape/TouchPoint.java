/*
 * Holds a native touch-point handle made by the public constructor. delete frees it once if owned,
 * and then zeroes the handle so that finalize does nothing.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class TouchPoint {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected TouchPoint(long cPtr, boolean cMemoryOwn) {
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
            RecognitionEngineJNI.delete_TouchPoint(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public TouchPoint() {
      this(RecognitionEngineJNI.new_TouchPoint__SWIG_0(), true);
   }
}
