/*
 * Loads a single attachment that matches a selection at a fixed Uri2. The provider cursor is
 * converted to an AccountCursor, and an AttachmentBean is built from its first row.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.AttachmentBean
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection
import com.email.sdk.utils.CursorUtils

/**
 * 通过uri和selection条件获取单个附件
 */
class AttachmentLiveData(
    queryUri: String,
    tagUri: String,
    private val generatedUri: Uri2,
    private val selection: String
) : WpsLiveData(queryUri, tagUri) {

  /**
   * Returns null both when there is no cursor and when no row matches; rows after the first are
   * ignored.
   */
  override suspend fun loadData(): AttachmentBean? {
    val cursor = EmailProvider.getInstance().query(
        generatedUri, Projection.attachmentBeanProjection(), selection, null, null
    )?.let {
      CursorUtils.toAccountCursor(it)
    }
    cursor ?: return null
    try {
      return if (cursor.moveToFirst()) {
        AttachmentBean(cursor)
      } else null
    } finally {
      cursor.close()
    }
  }
}
