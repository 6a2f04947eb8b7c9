/*
 * Loads one account by querying the provider at a fixed Uri2 with the account projection and
 * building an Account2 from the first row.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.Account2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection
import com.email.sdk.utils.CursorUtils

/**
 * 查询accountUri对应的账户
 */
class AccountLiveData(
    queryUri: String,
    tagUri: String,
    private val accountUri: Uri2
) : WpsLiveData(queryUri, tagUri) {

  /**
   * Returns null when the provider gives no cursor or the cursor has no rows; rows after the first
   * are ignored.
   */
  override suspend fun loadData(): Account2? {
    val cursor = EmailProvider.getInstance().query(accountUri, Projection.accountProjection(), null, null, null)
    cursor ?: return null
    return try {
      if (CursorUtils.moveToFirst(cursor)) {
        Account2(cursor)
      } else null
    } finally {
      // Closing in finally releases the cursor even if the Account2 constructor throws.
      cursor.close()
    }
  }
}
