/*
 * Gives read access to a native list of shape paths, the form ShapeRecognizerExternal.recognize
 * returns. size reports the element count, and get wraps one element.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ShapePathVector {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected ShapePathVector(long cPtr, boolean cMemoryOwn) {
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
            RecognitionEngineJNI.delete_ShapePathVector(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public ShapePathVector() {
      this(RecognitionEngineJNI.new_ShapePathVector__SWIG_0(), true);
   }

   public long size() {
      return RecognitionEngineJNI.ShapePathVector_size(this.swigCPtr, this);
   }

   /**
    * The element wrapper is built without ownership, so its delete or finalize never frees it. The
    * index goes to native code with no Java-side bounds check.
    */
   public ShapePath get(int index) {
      return new ShapePath(RecognitionEngineJNI.ShapePathVector_get(this.swigCPtr, this, index), false);
   }
}
