/*
 * Opaque handle type whose protected constructor leaves its pointer at zero.
 */
package com.samsung.recognitionengine;

public class SWIGTYPE_p_NRR__Vector2DT_float_t {
  private long swigCPtr;

  protected SWIGTYPE_p_NRR__Vector2DT_float_t() {
    swigCPtr=0;
  }
}
