/*
 * Nests an empty object and an interface companion under one login-constants namespace.
 */
package com.android.email.login

object LoginConsts {

    object ExtrasFlag

    interface AuthConstant {
        companion object
    }
}
