/*
 * An IOException subtype whose only constructor needs a non-null message.
 */
package com.email.sdk.customUtil.jdk

class Base64DataException(message: String) : IOException(message){

}
