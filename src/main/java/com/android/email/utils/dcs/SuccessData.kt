package com.android.email.utils.dcs

import com.android.email.R
import com.android.email.utils.ResourcesUtils
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.Mailbox

/**
 * Data class for success sync action data
 */
data class SuccessData @JvmOverloads constructor(
    override val isManual: Boolean?,
    override val dataType: String,
    override val account: Account?,
    override val result: Int,
    override val message: String?,
    override val mailbox: Mailbox? = null,
    override val protocol: String = ResourcesUtils.getString(R.string.protocol_eas),
) : ISuccess, IData
