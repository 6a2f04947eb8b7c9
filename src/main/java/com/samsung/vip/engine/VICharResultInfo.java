/*
 * Declares an empty result type with no fields or behaviour.
 */
package com.samsung.vip.engine;

public class VICharResultInfo {}
