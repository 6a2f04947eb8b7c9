/*
 * Runs shape recognition through a native handle. PPI is set with setPPI, strokes collected in a
 * VectorPointFVectors go to recognize, and a SizeTVector of stroke indexes can then be queried for
 * any returned ShapePath.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ShapeRecognizerExternal {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected ShapeRecognizerExternal(long cPtr, boolean cMemoryOwn) {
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
            RecognitionEngineJNI.delete_ShapeRecognizerExternal(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public ShapeRecognizerExternal() {
      this(RecognitionEngineJNI.new_ShapeRecognizerExternal(), true);
   }

   public void setPPI(float ppi) {
      RecognitionEngineJNI.ShapeRecognizerExternal_setPPI(this.swigCPtr, this, ppi);
   }

   /**
    * Each wrapper is passed next to its handle, which keeps it reachable for the native call; a
    * null argument is sent as handle 0. The result wrapper owns its handle and frees it on delete.
    */
   public ShapePathVector recognize(VectorPointFVectors strokes) {
      return new ShapePathVector(RecognitionEngineJNI.ShapeRecognizerExternal_recognize(this.swigCPtr, this, VectorPointFVectors.getCPtr(strokes), strokes), true);
   }

   public SizeTVector getIndexesOfStrokesForShapePath(ShapePath path) {
      return new SizeTVector(RecognitionEngineJNI.ShapeRecognizerExternal_getIndexesOfStrokesForShapePath(this.swigCPtr, this, ShapePath.getCPtr(path), path), true);
   }
}
