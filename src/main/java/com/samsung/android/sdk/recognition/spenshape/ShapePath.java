/*
 * Wraps a native shape-path handle in swigCPtr and reads its type, path segments, bounds and angle
 * through RecognitionEngineJNI. Paths built by the public constructor own their handle, while
 * those from ShapePathVector.get do not, and only owners free the handle.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class ShapePath {
   protected boolean swigCMemOwn;
   private long swigCPtr;

   protected ShapePath(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.swigCPtr = cPtr;
   }

   protected static long getCPtr(ShapePath obj) {
      return obj == null?0L:obj.swigCPtr;
   }

   protected void finalize() {
      this.delete();
   }

   /**
    * Clears ownership before the native delete and zeroes the handle after it, so a repeat call,
    * or finalize after an explicit delete, does nothing; non-owning wrappers just drop the handle.
    */
   public synchronized void delete() {
      if(this.swigCPtr != 0L) {
         if(this.swigCMemOwn) {
            this.swigCMemOwn = false;
            RecognitionEngineJNI.delete_ShapePath(this.swigCPtr);
         }

         this.swigCPtr = 0L;
      }

   }

   public ShapePath() {
      this(RecognitionEngineJNI.new_ShapePath__SWIG_0(), true);
   }

   public ShapePath.Type getType() {
      return ShapePath.Type.swigToEnum(RecognitionEngineJNI.ShapePath_getType(this.swigCPtr, this));
   }

   /**
    * Result wrappers here and in getBounds are created as owners, so their own delete or finalize
    * frees what they receive.
    */
   public PathSegmentVector getPathSegments() {
      return new PathSegmentVector(RecognitionEngineJNI.ShapePath_getPathSegments(this.swigCPtr, this), true);
   }

   public RectF getBounds() {
      return new RectF(RecognitionEngineJNI.ShapePath_getBounds(this.swigCPtr, this), true);
   }

   public float getAngleOfShape() {
      return RecognitionEngineJNI.ShapePath_getAngleOfShape(this.swigCPtr, this);
   }

   public static enum Type {
      Type_Unknown,
      Type_Line,
      Type_Arrow,
      Type_DoubleArrow,
      Type_IsoscelesTriangle,
      Type_RightTriangle,
      Type_Rectangle,
      Type_Parallelogram,
      Type_IsoscelesTrapezoid,
      Type_Diamond,
      Type_RegularPentagon,
      Type_RegularHexagon,
      Type_Star4,
      Type_Star5,
      Type_LShape,
      Type_Cross,
      Type_Ellipse,
      Type_Moon,
      Type_Donut,
      Type_Heart,
      Type_BlockArrow,
      Type_BlockDoubleArrow,
      Type_NotchedArrow,
      Type_RightPentagon,
      Type_Chevron,
      Type_RightTrapezoid,
      Type_RectCallout,
      Type_OvalCallout,
      Type_ShapeCount;

      private final int swigValue;

      /**
       * Values come from a counter starting at 0: Type_Unknown is 0, Type_Line 1, Type_Ellipse 16
       * and Type_ShapeCount 28. The counter sits in a holder class because an enum constructor
       * cannot read the enum's own non-constant static fields.
       */
      private Type() {
         this.swigValue = ShapePath.Type.SwigNext.next++;
      }

      /**
       * Code 3 takes the fast path as swigValues[3], which is Type_DoubleArrow. Codes that don't
       * match their index get a linear scan, and unmatched ones such as -1 or 29 throw
       * IllegalArgumentException.
       */
      public static ShapePath.Type swigToEnum(int swigValue) {
         ShapePath.Type[] swigValues = ShapePath.Type.class.getEnumConstants();
         if(swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
            return swigValues[swigValue];
         } else {
            ShapePath.Type[] candidates = swigValues;
            int length = swigValues.length;

            for(int index = 0; index < length; ++index) {
               ShapePath.Type swigEnum = candidates[index];
               if(swigEnum.swigValue == swigValue) {
                  return swigEnum;
               }
            }

            throw new IllegalArgumentException("No enum " + ShapePath.Type.class + " with value " + swigValue);
         }
      }

      private static class SwigNext {
         private static int next = 0;
      }
   }
}
