/*
 * Static helpers that read length-prefixed Latin-1 strings and runs of floats from a ByteBuffer.
 * Each read advances the buffer's position and follows its current byte order.
 */
package com.dordefen.io;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class Input
{	
	public static String ReadString(ByteBuffer buf) throws BufferUnderflowException, IndexOutOfBoundsException
	{		
		// The 4-byte length is consumed even when too few bytes follow, and a negative length
		// throws NegativeArraySizeException at the allocation.
		int nSize = buf.getInt();
		byte byteString[] = new byte[nSize];
		buf.get(byteString, 0, nSize);
		return new String(byteString, Charset.forName("latin1"));
	}
	
	// Read in the floats.
	public static void ReadFloatArray(ByteBuffer buf, final float aValues[], final int nValues) throws BufferUnderflowException
	{			
		// aValues must hold at least nValues entries; on underflow, the entries read before the
		// failure are already written.
		for (int i = 0; i < nValues; i++)
		{
			aValues[i] = buf.getFloat();
		}
	}	
}
