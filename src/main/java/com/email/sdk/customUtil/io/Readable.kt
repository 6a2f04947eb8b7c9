/*
 * Declares Readable as an empty marker interface in this io package.
 */
package com.email.sdk.customUtil.io

interface Readable {
}
