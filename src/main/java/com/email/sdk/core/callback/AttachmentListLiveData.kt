/*
 * Loads a list of attachments from the provider and reads each row into an AttachmentBean. The
 * Uri2 comes from a shared holder, or, when the limit is positive, from queryUri with that limit
 * applied. That limited Uri2 is then stored back into the holder for anyone else who reads it.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.AttachmentBean
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection
import com.email.sdk.utils.CursorUtils
import kotlin.jvm.internal.Ref

/**
 * 获取附件列表
 */
class AttachmentListLiveData(
    private val queryUri: String,
    tagUri: String,
    private val limit: Int,
    private val generatedUri: Ref.ObjectRef<Uri2>,
    private val selection: String,
    private val sortOrder: StringBuilder
) : WpsLiveData(queryUri, tagUri) {

  override suspend fun loadData(): List<AttachmentBean>? {
    var tempUri = generatedUri.element
    // limit大于0时用带limit的uri替换并回写
    if (limit > 0) {
      // The limited Uri2 is built from queryUri, not from the holder's current value, so with a
      // limit of 20 the holder's earlier Uri2 is replaced whatever it was.
      tempUri = EmailContent.uriWithLimit(Uri2.parse(queryUri), limit)
      generatedUri.element = tempUri
    }
    val cursor: AccountCursor? =
        EmailProvider.getInstance().query(tempUri, Projection.attachmentBeanProjection(), selection, null, sortOrder.toString())?.let {
          CursorUtils.toAccountCursor(it)
        }
    // Gives null only when the provider returns no cursor; a query with no rows gives an empty
    // list instead.
    cursor ?: return null
    return mutableListOf<AttachmentBean>().apply {
      try {
        // The cursor is closed in finally even if building an AttachmentBean throws partway
        // through.
        while (cursor.moveToNext()) {
          add(AttachmentBean(cursor))
        }
      } finally {
        cursor.close()
      }
    }
  }
}
