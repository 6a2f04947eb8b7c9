/*
 * Final class with no members; it cannot be subclassed.
 */
package com.dordefen.io;

public final class Output
{	
}
