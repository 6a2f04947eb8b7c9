/*
 * Extension that subscribes on the RxJava IO scheduler and delivers emissions on the Android main
 * thread.
 */
package com.norvavio.mail.base.provider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.transformIoMain(): Observable<T> {
    return subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
