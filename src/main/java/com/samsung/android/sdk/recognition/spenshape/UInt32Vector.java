/*
 * Holds a native vector handle made by the public constructor. delete releases it only while
 * owned, and the zeroed handle makes repeat calls and finalize harmless.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class UInt32Vector {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected UInt32Vector(long cPtr, boolean cMemoryOwn) {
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
            RecognitionEngineJNI.delete_UInt32Vector(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public UInt32Vector() {
      this(RecognitionEngineJNI.new_UInt32Vector__SWIG_0(), true);
   }
}
