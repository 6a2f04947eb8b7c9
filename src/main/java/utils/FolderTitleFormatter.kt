package utils

import com.email.sdk.api.Account2

/**
 * The texts of the list's title bar: the folder's name as the title, the account as the subtitle
 * (its name, or its address when it has none).
 */
object FolderTitleFormatter {

    @JvmStatic
    fun formatFolderName(name: String): String = name

    @JvmStatic
    fun formatAccountName(account: Account2): String =
        if (account.name.isNullOrEmpty()) account.emailAddress ?: "" else account.name
}
