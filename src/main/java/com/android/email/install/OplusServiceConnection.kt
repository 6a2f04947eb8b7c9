/*
 * Base service connection that records whether a binder is currently delivered; subclasses must
 * call super in onServiceConnected so that isConnected reports true.
 */
package com.android.email.install

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

/**
 * 实现ServiceConnection，这里的统一的功能是记录服务状态
 */
abstract class OplusServiceConnection : ServiceConnection {
    private var connected = false

    fun isConnected() = connected

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        connected = true
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        connected = false
    }
}
