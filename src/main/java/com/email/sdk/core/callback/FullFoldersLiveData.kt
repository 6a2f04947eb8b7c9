/*
 * Loads every folder row at a fixed Uri2 into a list of Folder2 objects, with the folder
 * projection and no selection or sort order, the same way FoldersLiveData does.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.Folder2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection

/**
 * 查询uri对应的全部文件夹
 */
class FullFoldersLiveData(
    queryUri: String,
    tagUri: String,
    private val generatedUri: Uri2
) : WpsLiveData(queryUri, tagUri) {

  override suspend fun loadData(): List<Folder2> {
    return mutableListOf<Folder2>().apply {
      val cursor = EmailProvider.getInstance().query(
          generatedUri, Projection.folderProjection(), null, null, null
      )
      // With no cursor, the empty list from inside apply is returned, so callers never receive
      // null.
      cursor ?: return this
      try {
        while (cursor.next()) {
          add(Folder2(cursor))
        }
      } finally {
        cursor.close()
      }
    }
  }
}
