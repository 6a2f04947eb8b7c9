/*
 * Binds a fixed Uri2 into a function of two strings that builds a new AccountListLiveData on each
 * call.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2

/**
 * 使用LiveData模式需要传递条件和工厂,获取需要数据
 */
internal class AccountListFactory(private val generatedUri: Uri2) :
    (String, String) -> WpsLiveData {
  override fun invoke(queryUriStr: String, tagUriStr: String): WpsLiveData {
    return AccountListLiveData(queryUriStr, tagUriStr, generatedUri)
  }
}
