/*
 * Declared final and empty: no fields, constructors or methods.
 */
package com.dordefen.voo3d.math;

public final class PlaneMath
{
}
