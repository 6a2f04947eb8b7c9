/*
 * Discards every byte written and keeps a running total of how many arrived, readable through
 * getCount.
 */
package com.velberia.emailcommon.utility;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    private long mCount;

    public long getCount() {
        return mCount;
    }

    @Override
    public void write(int oneByte) throws IOException {
        mCount++;
    }
}
