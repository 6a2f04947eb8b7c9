/*
 * Declares a generic class whose four type parameters must each be Closeable.
 */
package com.android.email.utils

import java.io.Closeable

class QuadrupleUseScope<T: Closeable, B: Closeable, C: Closeable, D: Closeable>
