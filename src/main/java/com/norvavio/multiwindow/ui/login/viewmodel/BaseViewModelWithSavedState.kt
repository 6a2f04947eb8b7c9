/*
 * Wraps a SavedStateHandle in SavedStateHandleDelegateWrapper and offers typed reads and writes by
 * string key, so subclasses can back their properties with saved state.
 */
package com.norvavio.multiwindow.ui.login.viewmodel

import android.app.Application

import androidx.lifecycle.SavedStateHandle

import com.velberia.mail.querylib.viewmodel.BaseViewModel
import com.norvavio.multiwindow.arch.SavedStateHandleDelegateWrapper

open class BaseViewModelWithSavedState(
    val context: Application,
    savedStateHandle: SavedStateHandle
) :BaseViewModel(context){
    @JvmField
    val savedStateHandle=SavedStateHandleDelegateWrapper(savedStateHandle)

    fun <T> saveState(key:String,t:T){
        savedStateHandle[key]=t
    }

    fun <T> getSaveState(key:String,default:T):T{
        // A missing key and a key that holds null both return default.
        return savedStateHandle.get<T>(key)?:default
    }

    fun <T> getSaveStateOrNull(key:String):T?{
        return savedStateHandle.get<T>(key)
    }
}
