/*
 * An index exception for arrays. The Int constructor builds the message from the index, so an
 * index of 5 gives "Array index out of range: 5".
 */
package com.email.sdk.customUtil.jdk

class ArrayIndexOutOfBoundsException : IndexOutOfBoundsException {
    constructor() : super() {}
    constructor(index: Int) : super("Array index out of range: " + index) {}
    constructor(s: String?) : super(s) {}

    companion object {
        private val serialVersionUID = -5116101128118950844L
    }
}
