/*
 * Declares an empty class that is generic over three Closeable type parameters.
 */
package com.android.email.utils

import java.io.Closeable

class TripleUseScope<T, B, C> where T : Closeable, B : Closeable, C : Closeable
