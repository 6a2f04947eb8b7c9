package com.norvavio.multiwindow.arch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

/**
 * Reads and writes the values of a view model's [SavedStateHandle] by key, so that they outlive
 * the process.
 */
class SavedStateHandleDelegateWrapper(val handle: SavedStateHandle) {
    operator fun <T> get(key: String): T? = handle.get<T>(key)

    operator fun <T> set(key: String, value: T) {
        handle[key] = value
    }

    fun <T> getLiveData(key: String): MutableLiveData<T> = handle.getLiveData(key)

    fun <T> remove(key: String): T? = handle.remove<T>(key)
}
