/*
 * Binds a fixed account Uri2 into a function of two strings that builds a new AccountLiveData on
 * each call.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

/**
 * 使用LiveData模式需要传递条件和工厂,获取需要数据
 */
internal class AccountLiveDataFactory(private val accountUri: Uri2) :
    (String, String) -> WpsLiveData {
  override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData {
    return AccountLiveData(queryUriStr, tagUriStr, accountUri)
  }
}
