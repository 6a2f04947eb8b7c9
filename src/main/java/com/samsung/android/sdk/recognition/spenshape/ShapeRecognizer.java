/*
 * Holds a native recognizer handle created by the no-argument constructor. delete, or finalize,
 * releases it once when the wrapper owns it; later calls see a zero handle and return.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ShapeRecognizer {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected ShapeRecognizer(long cPtr, boolean cMemoryOwn) {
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
            RecognitionEngineJNI.delete_ShapeRecognizer(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public ShapeRecognizer() {
      this(RecognitionEngineJNI.new_ShapeRecognizer__SWIG_0(), true);
   }
}
