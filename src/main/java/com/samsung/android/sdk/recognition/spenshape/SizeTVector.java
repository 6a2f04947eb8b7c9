/*
 * Wraps a native vector of index values, the kind ShapeRecognizerExternal returns for a shape
 * path. size and get read it through RecognitionEngineJNI.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class SizeTVector {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected SizeTVector(long cPtr, boolean cMemoryOwn) {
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
            RecognitionEngineJNI.delete_SizeTVector(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public SizeTVector() {
      this(RecognitionEngineJNI.new_SizeTVector__SWIG_0(), true);
   }

   public long size() {
      return RecognitionEngineJNI.SizeTVector_size(this.swigCPtr, this);
   }

   /**
    * Each element comes back as a Java long. The index is passed to native code with no Java-side
    * bounds check.
    */
   public long get(int index) {
      return RecognitionEngineJNI.SizeTVector_get(this.swigCPtr, this, index);
   }
}
