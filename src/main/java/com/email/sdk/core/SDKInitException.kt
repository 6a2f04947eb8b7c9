/*
 * Defines a plain Exception subclass whose message is empty when not given.
 */
package com.email.sdk.core

class SDKInitException(message: String? = "") : Exception(message)
