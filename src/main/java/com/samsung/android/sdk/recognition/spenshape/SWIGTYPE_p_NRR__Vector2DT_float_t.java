/*
 * Opaque handle type with no operations, whose only constructor sets the handle to zero.
 */
package com.samsung.android.sdk.recognition.spenshape;

public class SWIGTYPE_p_NRR__Vector2DT_float_t {
  private long swigCPtr;

  protected SWIGTYPE_p_NRR__Vector2DT_float_t() {
    swigCPtr = 0;
  }
}
