/*
 * Kotlin extensions that hand wait and notify on any object to a Java support helper.
 */
package com.android.email.threadpool

fun Any.notifyObject() = SynchronizedExtendsJavaSupport.notifyObject(this)

@Throws(InterruptedException::class)
fun Any.waitObject() = SynchronizedExtendsJavaSupport.waitObject(this)
