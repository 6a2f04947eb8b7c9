/*
 * Provider row in the email service list, reporting type 1; title rows use 0 and summary rows use
 * 2.
 */
package com.android.email.login.model.bean

data class EmailServiceInstance(val commonEmailBean: CommonEmailBean) : IEmailService {
    override val type = 1
}
