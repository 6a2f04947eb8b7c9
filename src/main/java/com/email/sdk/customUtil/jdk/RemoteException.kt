/*
 * An Exception subtype whose only constructor takes a required message.
 */
package com.email.sdk.customUtil.jdk

class RemoteException(message: String) : Exception(message) {
}
