/*
 * Checked exception for an unknown DAV error that carries either a detail message or an HTTP
 * status line; getStatusLine returns null when it was built from a message.
 */
package com.amazon.syncadapter;

import org.apache.http.StatusLine;

/**
 * GenericDavException thrown when there is an unknown error.
 */
public class GenericDavException extends Exception
{

    private StatusLine mStatusLine;

    public GenericDavException(String detailMessage)
    {
        super(detailMessage);
    }

    public GenericDavException(StatusLine status)
    {
        this.mStatusLine = status;
    }

    public StatusLine getStatusLine()
    {
        return this.mStatusLine;
    }
}
