package com.email.sdk.customUtil.jdk

/**
 * Extends IOException, so any IOException handler also catches this.
 */
actual class Base64DataException(message: String) : IOException(message){

}
