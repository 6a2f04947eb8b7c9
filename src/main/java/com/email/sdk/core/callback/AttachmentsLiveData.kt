/*
 * Loads every attachment row at a fixed list Uri2, filtered by an optional selection, into a list
 * of Attachment objects through a converted AccountCursor.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.Attachment
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection
import com.email.sdk.utils.CursorUtils

/**
 * 直接通过mailUri获取指定所有附件列表
 */
class AttachmentsLiveData(
    queryUri: String,
    tagUri: String,
    private val attachmentListUri: Uri2,
    private val selection: String?
) : WpsLiveData(queryUri, tagUri) {

  /**
   * The selection is nullable here, while the factory shown always passes a non-null string.
   */
  override suspend fun loadData(): List<Attachment>? {
    val cursor = EmailProvider.getInstance().query(
        attachmentListUri, Projection.attachmentProjection(), selection, null, null
    )?.let {
      CursorUtils.toAccountCursor(it)
    }
    // No cursor gives null, while an empty result gives an empty list, so callers can tell the two
    // apart.
    cursor ?: return null
    return mutableListOf<Attachment>().apply {
      try {
        // Rows are stepped with next(); the finally block closes the cursor even if an Attachment
        // constructor throws.
        while (cursor.next()) {
          add(Attachment(cursor))
        }
      } finally {
        cursor.close()
      }
    }
  }
}
