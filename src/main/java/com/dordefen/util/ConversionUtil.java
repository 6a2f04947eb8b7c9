package com.dordefen.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ConversionUtil
{
	/**
	 * Reads the stream to its end in 16 KiB chunks. On an IOException the trace is printed and the
	 * exception is passed on. The input stream is left open for the caller to close.
	 */
	public static byte[] InputStream2ByteArray(InputStream is) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		int nRead;
		byte[] data = new byte[16384];
		
		try
		{
			while ( (nRead = is.read(data, 0, data.length)) != -1)
				buffer.write(data, 0, nRead);
			
			buffer.flush();
			buffer.close();
		}
		catch (IOException e) { e.printStackTrace(); throw e; }
		
		return buffer.toByteArray();
	}
	
	public static ByteBuffer InputStream2ByteBuffer(InputStream is) throws IOException
	{
		return ByteBuffer.wrap(InputStream2ByteArray(is));
	}
	
	public static boolean IsPowerOfTwo(int x)
	{
		// Zero is excluded because 0 & -1 is 0.
		return (x != 0) && ((x & (x - 1)) == 0);
	}

	/**
	 * Copies the highest set bit into every lower bit, then adds one. 5 becomes 7, then 8. An
	 * exact power moves up: 8 becomes 15, then 16. Zero gives 1.
	 */
	public static int NextPowerOfTwo(int x)
	{
		x = x | (x >> 1);
		x = x | (x >> 2);
		x = x | (x >> 4);
		x = x | (x >> 8);
		x = x | (x >> 16);

		return x + 1;
	}
}
