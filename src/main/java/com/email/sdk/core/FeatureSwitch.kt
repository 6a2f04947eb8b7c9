package com.email.sdk.core

/**
 * The SDK's optional features in this build: the contact database (the app's recipient suggestions
 * and contact screens read it) is on.
 */
object FeatureSwitch {
    @JvmStatic
    fun isContactEnabled(): Boolean = true
}
