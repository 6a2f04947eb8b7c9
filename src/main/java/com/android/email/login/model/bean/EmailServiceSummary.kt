/*
 * Named summary row in the email service list, reporting type 2.
 */
package com.android.email.login.model.bean

data class EmailServiceSummary(val name: String) : IEmailService {
    override val type = 2
}
