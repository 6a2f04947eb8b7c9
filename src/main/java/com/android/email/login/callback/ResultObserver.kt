/*
 * Forwards every LiveData change to its callback through AbsLifCycleCallback.deliverResult.
 * callback must be assigned before the first onChanged, or the lateinit access throws.
 */
package com.android.email.login.callback

import androidx.lifecycle.Observer
import com.android.email.login.model.bean.ResponseResult

internal class ResultObserver<T> : Observer<ResponseResult<T>> {

    lateinit var callback: AbsLifCycleCallback<T>

    /**
     * 所有改变值的回调
     */
    override fun onChanged(result: ResponseResult<T>?) {
        AbsLifCycleCallback.deliverResult(callback, result)
    }
}
