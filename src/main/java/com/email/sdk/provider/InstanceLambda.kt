/*
 * Function object that constructs a new EmailProvider on every invocation.
 */
package com.email.sdk.provider

internal object InstanceLambda : () -> EmailProvider {
    override fun invoke() = EmailProvider()
}
