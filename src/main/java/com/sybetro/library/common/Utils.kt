/*
 * Declares an empty singleton object with no members or state.
 */
package com.sybetro.library.common

object Utils
