// Stand-in for the OPLUS compat SDK's UnSupportedApiVersionException (served by no registry): thrown by a compat call
// that the host's OS version does not offer.
package com.oplus.compat.utils.util;

public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException() {
        super();
    }

    public UnSupportedApiVersionException(String message) {
        super(message);
    }

    public UnSupportedApiVersionException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnSupportedApiVersionException(Throwable cause) {
        super(cause);
    }
}
