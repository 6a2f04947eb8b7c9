/*
 * Carries a numeric type read back by the processor service, which broadcasts an error for any
 * type except 0; the message-only constructor uses type 1, and every constructor sets
 * mExceptionData to null.
 */
package com.android.email.voiceaction;

/**
 * VoiceActionException class defines send command exception type.
 */
public class VoiceActionException extends Exception {

    protected int mExceptionType;
    protected Object mExceptionData;

    public VoiceActionException(int exceptionType, String msg, Throwable t) {
        super(msg, t);
        this.mExceptionType = exceptionType;
        this.mExceptionData = null;
    }

    public VoiceActionException(int exceptionType) {
        this(exceptionType, null, null);
    }

    public VoiceActionException(String msg) {
        this(1, msg, null);
    }

    public int getExceptionType() {
        return mExceptionType;
    }
}
