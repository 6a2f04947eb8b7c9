package com.velberia.mail.graph.graph.request;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.http.IHttpStreamRequest;

import java.io.InputStream;

/**
 * The interface for Stream Request
 */
public interface IStreamRequest extends IHttpStreamRequest {

    /**
     * Gets the stream
     *
     * @param callback the callback to be called after success or failure
     */
    void get(final ICallback<InputStream> callback);

    /**
     * Gets the stream
     *
     * @return the InputStream response from the service
     * @throws ClientException an exception occurs if there was an error while the request was sent
     */
    InputStream get() throws ClientException;
}
