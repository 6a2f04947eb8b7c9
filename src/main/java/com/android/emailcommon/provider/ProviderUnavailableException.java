package com.android.emailcommon.provider;

/**
 * Thrown where the email provider answers a query with no cursor at all: the provider is not there to ask.
 */
public class ProviderUnavailableException extends RuntimeException {
    private static final long serialVersionUID = 1;

    public ProviderUnavailableException() {
        super();
    }
}
