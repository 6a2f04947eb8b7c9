/*
 * Routes a ResponseResult to onSuccess or onFailure on the main thread instead of storing it as
 * LiveData state. Both LiveData setters are overridden. Unless directDispatch is set, the value
 * goes straight to handleResult when called on the main thread. From any other thread it is posted
 * through a main-looper Handler. setValue off the main thread defers to postValue, and the
 * companion deliverResult lets outside observers such as ResultObserver reach the private handler.
 */
package com.android.email.login.callback

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import com.android.email.login.model.bean.ResponseResult

abstract class AbsLifCycleCallback<T> : LiveData<ResponseResult<T>>(),
    IBaseReqCallback<T> {

    private fun handleResult(result: ResponseResult<T>?) {
        // A successful result passes only its data to onSuccess. A failed one passes its code and
        // message to onFailure.
        if (result != null){
            if (result.isSuccess) { //数据正常
                onSuccess(result.data)
            } else { //数据错误
                onFailure(result.code, result.message)
            }
        }else{
            // A null result is reported as failure code -100 with a fixed message, so callers
            // always get exactly one callback per value.
            onFailure(-100,"network is error")
        }

    }

    // 用来控制是直接分发到 LiveData 还是发到 Handler.
    private var directDispatch = false

    public override fun postValue(value: ResponseResult<T>?) {
        // When true, the value is stored and dispatched by LiveData itself, and
        // onSuccess/onFailure are not called here.
        if (directDispatch) {
            super.postValue(value)
        } else {
            if (Thread.currentThread() == Looper.getMainLooper().thread) { //如果是在主线程，那么之间拿到结果
                handleResult(value)
            } else {//切换到主线再调用
                // A new Handler bound to the main looper is created per call, so handleResult runs
                // later on the main thread rather than on the caller's thread.
                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        deliverResult(this@AbsLifCycleCallback, value)
                    }

                })
            }
        }
    }

    public override fun setValue(value: ResponseResult<T>?) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {//如果是在主线程，那么直接通过直接设置
            if (directDispatch) {
                super.setValue(value)
            } else {
                handleResult(value)
            }
        } else {
            // Off the main thread this goes through postValue(), which does the thread switch.
            postValue(value)
        }
    }

    abstract override fun onFailure(code: Int, message: String?)

    abstract override fun onSuccess(data: T?)

    companion object {

        fun <T> deliverResult(callback: AbsLifCycleCallback<T>, result: ResponseResult<T>?) {
           callback.handleResult(result)
        }
    }
}
