package com.email.sdk.customUtil.sdk

/**
 * Extends Exception, not IndexOutOfBoundsException, so catching that type misses this one; index 7
 * gives "String index out of range: 7".
 */
class StringIndexOutOfBoundsException : Exception {
    /**
     * Constructs a new StringIndexOutOfBoundsException with the current stack
     * trace and a detail message describing the position of the index that was
     * out of range.
     *
     * @param index
     * the index of the character.
     */
    constructor(index: Int) : super("String index out of range: $index") {}

    /**
     * Constructs a new StringIndexOutOfBoundsException with the current stack
     * trace.
     */
    constructor() {}

    /**
     * Constructs a new StringIndexOutOfBoundsException with the current stack
     * trace and the specified detail message.
     *
     * @param str
     * the detail message for this exception.
     */
    constructor(str: String) : super(str) {}

}
