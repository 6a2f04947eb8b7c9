package com.velberia.mail.graph.http;

import android.content.Context;

import com.velberia.mail.graph.graph.api.send.BaseSendApi;
import com.velberia.mail.graph.graph.api.send.FileAttachmentExtra;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body that streams a whole attachment, as application/octet-stream, from its cached file or else from
 * its content uri (the order FileAttachmentExtra reads them in). Each write opens the stream again, so the body can
 * be sent once more on a retry.
 */
public class StreamAttachmentRequestBody extends RequestBody {
    private final Context context;
    private final FileAttachmentExtra extra;
    private final long totalSize;

    public StreamAttachmentRequestBody(Context context, FileAttachmentExtra extra, long totalSize) {
        this.context = context;
        this.extra = extra;
        this.totalSize = totalSize;
    }

    @Override
    public MediaType contentType() {
        return MediaType.get("application/octet-stream");
    }

    @Override
    public long contentLength() {
        return totalSize;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        InputStream input = BaseSendApi.getAttachmentInputStream(context, extra);
        if (input == null) {
            throw new IOException("attachment has no content: " + extra.name);
        }
        try (Source source = Okio.source(input)) {
            sink.writeAll(source);
        }
    }
}
