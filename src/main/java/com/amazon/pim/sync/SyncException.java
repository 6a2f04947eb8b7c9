package com.amazon.pim.sync;

import com.amazon.syncadapter.GenericDavException;

import org.apache.http.StatusLine;

/**
 * A failed request of a sync adapter: the server's status line when it answered with an error
 * status (the adapters' SyncExceptionHandler looks at it, e.g. 401 for expired credentials), or
 * a message. The WebDAV layer's GenericDavException under the name the sync adapters use.
 */
public class SyncException extends GenericDavException {

    public SyncException(String detailMessage) {
        super(detailMessage);
    }

    public SyncException(StatusLine status) {
        super(status);
    }
}
