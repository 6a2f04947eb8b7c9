/*
 * Named title row in the email service list, reporting type 0.
 */
package com.android.email.login.model.bean

data class EmailServiceTitle(val name: String) : IEmailService {
    override val type = 0
}
