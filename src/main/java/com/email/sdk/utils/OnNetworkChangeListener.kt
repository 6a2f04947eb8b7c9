/*
 * Declares a callback that receives a network state as an Int.
 */
package com.email.sdk.utils

/**
 * 网络变化监听接口
 *
 */
interface OnNetworkChangeListener {
    fun onNetworkChanged(state: Int)
}
