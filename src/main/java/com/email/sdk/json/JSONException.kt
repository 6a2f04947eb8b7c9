/*
 * Wraps another throwable as the cause of a JSON error; this class takes no message of its own.
 */
package com.email.sdk.json

class JSONException : Exception {
    constructor(throwable: Throwable?) : super(throwable)
}
