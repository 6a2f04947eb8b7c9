/*
 * Checked exception for a cancelled operation, with or without a message.
 */
package com.norlatix.sdkcommon.exception;

public class OperationCancelledException extends Exception {

    public OperationCancelledException() {}

    public OperationCancelledException(String msg) {
        super(msg);
    }
}
