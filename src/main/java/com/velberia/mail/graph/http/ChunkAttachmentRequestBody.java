/*
 * Streams one byte range of a file as an OkHttp request body with type application/octet-stream.
 * The range starts at `start` and holds at most `length` bytes, so each instance uploads one chunk
 * of a larger attachment.
 */
package com.velberia.mail.graph.http;

import com.velberia.mail.graph.utils.Ms365LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ChunkAttachmentRequestBody extends RequestBody {
    File file;
    long start;
    long length;


    public ChunkAttachmentRequestBody(File file, long start, long length) {
        this.file = file;
        this.start = start;
        this.length = length;
    }

    @Override
    public MediaType contentType() {
        return MediaType.get("application/octet-stream");
    }

    @Override
    public long contentLength() throws IOException {
        // The size is clamped to what remains after the start offset: a 2500-byte file with start
        // 2000 and length 1000 gives 500.
        return Math.min(file.length() - start, length);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            long totalLength = contentLength();
            randomAccessFile.seek(start);
            int p = 1024;
            byte[] bytes = new byte[p];
            int write = 0;
            Ms365LogUtils.d("start write from:" + start);
            // Whole 1024-byte blocks are copied while at least a full buffer remains; for a
            // 500-byte chunk this loop is skipped and the block below copies everything.
            while (write <= totalLength - p) {
                int len = randomAccessFile.read(bytes);
                write += len;
                sink.write(bytes, 0, len);
            }
            // write the remaining bytes of the chunk
            if (write <= totalLength) {
                int len = randomAccessFile.read(bytes, 0, (int) (totalLength - write));
                sink.write(bytes, 0, len);
                write += len;
            }
            Ms365LogUtils.d("end write to,size:" + write);
        }
    }
}
