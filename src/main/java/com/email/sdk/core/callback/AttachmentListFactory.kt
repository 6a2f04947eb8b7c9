/*
 * Captures a limit, a shared Uri2 holder, a selection and a sort-order builder, and hands them to
 * a new AttachmentListLiveData on each call. The holder and builder are passed as references, so
 * the LiveData sees their contents as they are when it loads.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2
import kotlin.jvm.internal.Ref

/**
 * 获取附件列表
 */
internal class AttachmentListFactory(
    private val limit: Int,
    private val generatedUri: Ref.ObjectRef<Uri2>,
    private val selection: String,
    private val sortOrder: StringBuilder
) : (String, String) -> WpsLiveData {
  override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData {
    return AttachmentListLiveData(
        queryUriStr, tagUriStr, limit, generatedUri, selection, sortOrder
    )
  }
}
