/*
 * Wraps MutableLiveData with reset(), which sets the value to null directly on the main thread and
 * otherwise posts that clear through a shared main-looper Handler.
 */
package com.norvavio.multiwindow.adapter

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData

class ResetAbleLiveData<T> : MutableLiveData<T>() {
    companion object{
        var handler = Handler(Looper.getMainLooper())
    }
    fun reset() {
        if (Looper.getMainLooper() == Looper.myLooper()){
            value = null
        } else {
            handler.post(object : Runnable {
                override fun run() {
                    value = null
                }

            })
        }

    }
}
