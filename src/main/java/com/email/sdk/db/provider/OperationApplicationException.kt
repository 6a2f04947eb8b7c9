/*
 * An exception that carries an optional message and cause, plus a count of successful yield
 * points. The count is 0 unless one of the last two constructors sets it.
 */
package com.email.sdk.db.provider

class OperationApplicationException : Exception {
    val numSuccessfulYieldPoints: Int

    constructor() : super() {
        this.numSuccessfulYieldPoints = 0
    }

    constructor(msg: String?) : super(msg) {
        this.numSuccessfulYieldPoints = 0
    }

    constructor(msg: String?, cause: Throwable?) : super(msg, cause) {
        this.numSuccessfulYieldPoints = 0
    }

    constructor(cause: Throwable?) : super(cause) {
        this.numSuccessfulYieldPoints = 0
    }

    /**
     * This constructor sets no message or cause and only records the count.
     */
    constructor(numSuccessfulYieldPoints: Int) {
        this.numSuccessfulYieldPoints = numSuccessfulYieldPoints
    }

    constructor(msg: String?, numSuccessfulYieldPoints: Int) : super(msg) {
        this.numSuccessfulYieldPoints = numSuccessfulYieldPoints
    }
}
