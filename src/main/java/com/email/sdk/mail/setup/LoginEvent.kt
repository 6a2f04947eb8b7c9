/*
 * Groups login-related marker types; EXCEPTION declares no members.
 */
package com.email.sdk.mail.setup

interface LoginEvent {

    interface EXCEPTION


}
