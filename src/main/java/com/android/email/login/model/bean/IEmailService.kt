/*
 * Contract shared by email service list rows, whose integer type tells title, provider and summary
 * rows apart.
 */
package com.android.email.login.model.bean

interface IEmailService {
    val type: Int
}
