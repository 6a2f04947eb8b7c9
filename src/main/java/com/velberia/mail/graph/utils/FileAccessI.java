/*
 * Wraps one RandomAccessFile opened read-write and positioned at nPos before the first write.
 * write and getContent are synchronized and share the file pointer, so each write continues from
 * wherever the last write or getContent read left it. getContent returns a new Detail holding a
 * 100 KB buffer and the count of bytes read.
 */
package com.velberia.mail.graph.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public  class FileAccessI implements Serializable {

    RandomAccessFile oSavedFile;
    long nPos;

    public FileAccessI(File file, long nPos) throws IOException {
        this.oSavedFile = new RandomAccessFile(file, "rw");
        this.nPos = nPos;
        oSavedFile.seek(nPos);
    }

    public synchronized int write(byte[] b, int nStart, int nLen) {
        int n = -1;
        try {
            oSavedFile.write(b, nStart, nLen);
            // Reports the requested length on success and -1 if the write throws.
            n = nLen;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return n;
    }

    public synchronized Detail getContent(long nPos) {
        byte[] data = new byte[1024 * 100];
        Detail detail = new Detail();
        detail.b = data;
        try {
            oSavedFile.seek(nPos);
            // Holds the count from read, -1 at end of file, or stays 0 if the seek or read throws.
            detail.length = oSavedFile.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return detail;
    }

    public long getFileLength() {
        Long l = 0l;
        try {
            l = oSavedFile.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns 0 when the length cannot be read.
        return l;
    }

    public class Detail {
        public byte[] b;
        public int length;

    }

}
