package com.email.sdk.customUtil.sdk

/**
 * Thrown for a bad cursor row; the two-int constructor gives a message such as "Index 5 requested,
 * with a size of 3".
 */
class CursorIndexOutOfBoundsException : IndexOutOfBoundsException {
    /**
     * Constructs a new CursorIndexOutOfBoundsException with the current stack
     * trace, the specified detail message, the index requested and the size of
     * the cursor.
     *
     * @param index
     * the index that was requested.
     * @param size
     * the size of the cursor.
     */
    constructor(index: Int, size: Int) : super("Index $index requested, with a size of $size") {}

    /**
     * Constructs a new CursorIndexOutOfBoundsException with the current stack trace
     * and the specified detail message.
     *
     * @param detailMessage
     * the detail message for this exception.
     */
    constructor(detailMessage: String?) : super(detailMessage) {}
}
