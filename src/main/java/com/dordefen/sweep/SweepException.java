/*
 * A checked exception with no fields or constructors of its own besides the serial version id.
 */
package com.dordefen.sweep;

public final class SweepException extends Exception
{
	/* ------------------------------------------------------------------------
	 * Private attributes
	 * ---------------------------------------------------------------------- */

	private static final long serialVersionUID = 1;
}
