package com.email.sdk.customUtil.jdk

/**
 * Exception thrown to indicate a syntax error in a
 * regular-expression pattern.
 */

class PatternSyntaxException(message: String) : Exception(message) {
}
