/*
 * An InputStream that returns the ints in data one at a time from position, and throws IOException
 * past the end instead of returning -1.
 */
package com.android.email;

import java.io.IOException;
import java.io.InputStream;

public class MockParserStream extends InputStream {
    int[] data;
    int position;

    @Override
    public int read() throws IOException {
        try {
            int[] iArr = this.data;
            int i = this.position;
            this.position = i + 1;
            return iArr[i];
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("End of stream");
        }
    }
}
