/*
 * Declares an empty singleton object with no members.
 */
package com.android.email.signature

object SignatureConstants
