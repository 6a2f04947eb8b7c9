/*
 * Creates ViewModels by reflection through their public single-Context constructor, passing the
 * stored context; a class lacking one makes getConstructor throw NoSuchMethodException.
 */
package com.android.email.login.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 自定义ViewModelFactory，子类ViewModel必须含有一个参数:Context的构造器
 *
 */

open class ContextViewModelFactory(
    private val context: Context,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val constructor = modelClass.getConstructor(Context::class.java)
        return constructor.newInstance(context)
    }
}
