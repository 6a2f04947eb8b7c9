/*
 * Card view that refuses to become visible when the questionnaire preference ignore_permission is
 * true; every other visibility change goes to the base class.
 */
package com.android.email.ui

import android.content.Context
import android.util.AttributeSet
import com.android.email.utils.LogUtils
import com.oplus.questionnaire.utils.PreferencesUtils

class NotificationPermissionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SpecialCardView(context, attrs, defStyle) {

    override fun setVisibility(visibility: Int) {

        // Only VISIBLE is checked, so GONE and INVISIBLE always pass through and the card can
        // still be hidden.
        if (VISIBLE == visibility) {
            val ignorePermission = PreferencesUtils.getBoolean(
                context,
                "questionnaire_preferences",
                "ignore_permission",
                false
            )
            if (ignorePermission) {
                LogUtils.debug(
                    "NotificationPermissionView",
                    "ignore notification permission, return setVisibility"
                )
                return
            }
        }
        super.setVisibility(visibility)
    }
}
