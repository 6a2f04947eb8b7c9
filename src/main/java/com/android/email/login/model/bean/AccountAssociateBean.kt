/*
 * Builds account suggestions by pairing the local part of the typed input with a process-wide
 * cache of domains, each wrapped as a list item of view type 1. matchAssociateAccounts fills the
 * cache only while it is empty. Until that happens, getAssociateAccounts finds no domains and
 * returns an empty list. Equality and hashing depend on content alone, so duplicate suggestion
 * text compares equal.
 */
package com.android.email.login.model.bean

import com.android.email.login.adapter.IRecyclerType
import com.android.email.utils.LogUtils
import java.io.Serializable
import java.util.regex.Pattern

class AccountAssociateBean(val content: String) : Serializable, IRecyclerType {
    override fun getType() = 1
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountAssociateBean) return false

        if (content != other.content) return false

        return true
    }

    override fun hashCode(): Int {
        return content.hashCode()
    }

    override fun toString(): String {
        return "AccountAssociateBean(content=$content)"
    }

    companion object {
        /**
         * Shared by every caller in the process; it holds domain parts only, not full addresses.
         */
        private var cachedAccounts = ArrayList<String>()
        private const val TAG: String = "AccountAssociateBean"
        fun getAssociateAccounts(input: String): List<AccountAssociateBean> {
            return matchAssociateAccounts(cachedAccounts, input)
        }

        private fun addBean(list: MutableList<AccountAssociateBean>, name: String) {
            list.add(AccountAssociateBean(name))
        }

        fun nullToEmpty(list: List<AccountAssociateBean>?): List<AccountAssociateBean> {
            return list ?: ArrayList()
        }

        fun hasCachedAccounts(): Boolean {
            return !cachedAccounts.isEmpty()
        }

        /**
         * Suggests "account@domain" entries from the cached domains, keeping only
         * domains that start with the part typed after "@".
         */
        fun matchAssociateAccounts(
            accounts: List<String>?,
            input: String
        ): List<AccountAssociateBean> {
            val associateAccounts = ArrayList<AccountAssociateBean>()
            try {
                // Once the cache holds entries, any later list passed in is ignored rather than
                // merged or swapped in.
                if (cachedAccounts.isEmpty() && !accounts.isNullOrEmpty()) {
                    cachedAccounts.addAll(accounts)
                }

                var microsoftName = ""
                val splits = input.split("@")
                var account = input
                val splitSize = splits.size
                // Example: "bob@gm" gives account "bob" and prefix "gm", so only domains starting
                // with "gm" match; for "a@b@c", account is "a" and prefix is "c". Input without
                // "@", or ending in "@", leaves the prefix empty, so every cached domain is
                // suggested.
                if (splitSize > 1) {
                    microsoftName = splits[splitSize - 1]
                    account = splits[0]
                }

                val needMatch = microsoftName.isNotEmpty()
                LogUtils.debug(TAG, "needMatch->$needMatch splits.size->${splits.size}")
                // The typed prefix is quoted, so its characters are matched literally.
                val pattern = Pattern.compile("^${Pattern.quote(microsoftName)}.*")

                for (item in cachedAccounts) {
                    val accountName = "$account@${item}"
                    if (needMatch && !pattern.matcher(item).matches())
                        continue
                    if (accountName == input) {
                        LogUtils.debug(TAG, "matchAssociateAccounts accountName:$accountName")
                        continue
                    }
                    addBean(associateAccounts, accountName)
                }
            } catch (exception: Exception) {
                // An exception ends the scan early; suggestions already added are still returned.
                LogUtils.debug(TAG, "matchAssociateAccounts.err->${exception.message}")
            }
            return associateAccounts
        }
    }
}
