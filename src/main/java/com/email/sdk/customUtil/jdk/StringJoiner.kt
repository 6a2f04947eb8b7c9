package com.email.sdk.customUtil.jdk

/**
 * The SDK's joiner of strings with a delimiter, prefix and suffix: on this platform the JDK's own.
 */
typealias StringJoiner = java.util.StringJoiner
