package com.android.emailcommon.utility;

import com.android.emailcommon.mail.MessagingException;

/**
 * Exception to throw when we are blocked from accessing or changing an item
 */
public class DeviceAccessException extends MessagingException {
    /**
     * Only subclasses and same-package code can construct this; it passes type 0 to
     * MessagingException.
     */
    protected DeviceAccessException() {
        super(0);
    }
}
