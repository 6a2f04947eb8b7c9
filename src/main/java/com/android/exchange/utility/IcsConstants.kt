/*
 * Declares an empty singleton object with no members.
 */
package com.android.exchange.utility

object IcsConstants
