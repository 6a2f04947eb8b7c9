/*
 * Returns the text Null or NotNull, depending on whether the receiver is null.
 */
@file:JvmName("AnyExtends")

package com.android.email.utils

fun Any?.describeNullness(): String {
    return if (this == null) {
        "Null"
    } else {
        "NotNull"
    }
}
