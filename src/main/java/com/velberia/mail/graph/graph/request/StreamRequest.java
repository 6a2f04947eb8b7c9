package com.velberia.mail.graph.graph.request;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.BaseStreamRequest;
import com.microsoft.graph.http.IRequestBuilder;
import com.microsoft.graph.options.Option;

import java.io.InputStream;
import java.util.List;

/**
 * The Stream Request
 *
 * @param <T> the model type
 */
public class StreamRequest<T> extends BaseStreamRequest<T> implements IStreamRequest {
    /**
     * Creates the Stream Request for the "$value" segment of the builder's URL
     *
     * @param builder the request builder providing the URL and the service client
     * @param options the options for this request
     * @param clazz   the class of the model type
     */
    public StreamRequest(final IRequestBuilder builder,
                         final List<? extends Option> options,
                         final Class<T> clazz) {
        // The "$value" segment makes the request target the raw content of the item the builder
        // points at, not its JSON metadata.
        super(builder.getRequestUrlWithAdditionalSegment("$value"), builder.getClient(), options, clazz);
    }

    /**
     * Gets stream
     *
     * @param callback the callback when the operation is complete
     */
    @Override
    public void get(final ICallback<InputStream> callback) {
        // Delegates to BaseStreamRequest, which sends the request and passes the InputStream or
        // the failure to the callback.
        super.send(callback);
    }

    /**
     * Gets the stream
     *
     * @return the InputStream response from the service
     * @throws ClientException an exception occurs if there was an error while the request was sent
     */
    @Override
    public InputStream get() throws ClientException {
        // Blocks until the service responds. The caller owns the returned stream and must close
        // it.
        return super.send();
    }
}
