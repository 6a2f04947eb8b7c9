package com.android.email.event

/**
 * 键盘事件管理器
 */
interface KeyEventController {
    /**
     * 注销键盘事件监听器
     *
     * @param observer 要注销的监听器
     */
    fun unregisterKeyEventObserver(observer: KeyEventObserverListener)

    /**
     * 注册键盘事件监听器
     *
     * @param observer 要注册的监听器
     */
    fun registerKeyEventObserver(observer: KeyEventObserverListener)
}
