/*
 * Declares an empty marker interface with no members to implement.
 */
package com.email.sdk.customUtil.io

internal interface Flushable {
}
