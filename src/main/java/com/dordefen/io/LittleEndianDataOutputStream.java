/*
 * Output filter that forwards each write to the wrapped stream and adds the number of bytes passed
 * on to the written counter. Each call holds the instance lock, so the write and the count update
 * together.
 */
package com.dordefen.io;

import java.io.FilterOutputStream;
import java.io.IOException;

public class LittleEndianDataOutputStream extends FilterOutputStream 
{
    protected int written;
    
    public synchronized void write(int byte1)
       throws IOException
    {
        out.write(byte1);
        written++;
    }
    
    public synchronized void write(byte data[])
        throws IOException
    {
        // Calls out directly rather than this class's three-argument write, so these bytes are
        // counted only once.
        out.write(data, 0, data.length);
        written += data.length;
    }
    
    public synchronized void write(byte data[], int offset, int length)
        throws IOException
    {
        out.write(data, offset, length);
        written += length;
    }

	protected LittleEndianDataOutputStream() 
	{
		super(null);
	}
}
