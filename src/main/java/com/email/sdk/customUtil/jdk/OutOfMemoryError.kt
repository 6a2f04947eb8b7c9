/*
 * An Error subtype that needs a non-null message string.
 */
package com.email.sdk.customUtil.jdk

class OutOfMemoryError(msg: String) : Error(msg) {

}
