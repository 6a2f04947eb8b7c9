/*
 * Holds one email provider's display name, icon and label, plus an optional suffix, protocol and
 * category.
 */
package com.android.email.login.model.bean

import android.graphics.drawable.Drawable

data class CommonEmailBean(
    val name: String,
    val suffix: String?,
    val icon: Drawable,
    val protocol: String?,
    val category: String?,
    val label: String
)
