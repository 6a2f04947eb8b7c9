package com.android.email.event

import android.view.KeyEvent

import java.lang.ref.WeakReference
import java.util.LinkedList

/**
 * KeyEventObservable 类实现了 KeyEventObserverListener 和 KeyEventController 接口，
 * 用于管理键盘事件的观察者。
 */
class KeyEventObservable: KeyEventObserverListener, KeyEventController {
    // 使用 LinkedList 存储观察者的弱引用
    private val observers = LinkedList<WeakReference<KeyEventObserverListener>>()

    /**
     * 取消注册键盘事件的观察者。
     *
     * @param observer 要取消注册的观察者。
     */
    override fun unregisterKeyEventObserver(observer: KeyEventObserverListener) {
        // 删除该观察者，同时移除已被回收的观察者。
        observers.removeAll { it.get() == null || it.get() == observer }
    }

    /**
     * 注册键盘事件的观察者。
     *
     * @param observer 要注册的观察者。
     */
    override fun registerKeyEventObserver(observer: KeyEventObserverListener) {
        // 检查观察者是否已注册，如果已注册则不再添加。
        if (observers.any { it.get() == observer }) {
            // Duplicates are found with ==, so registering the same observer twice keeps one
            // entry.
            return
        }
        // 使用 WeakReference 来存储观察者，以便于垃圾回收。
        observers.add(WeakReference(observer))
    }

    /**
     * 处理键盘事件。
     *
     * @param keyCode 按下的键的码。
     * @param event 按下的键的事件。
     * @return 是否处理了键盘事件。
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 使用迭代器来遍历观察者列表，允许在遍历过程中删除元素。
        val iterator = observers.iterator()
        // Observers are asked in registration order. The first one to return true consumes the
        // event and later ones are skipped.
        while (iterator.hasNext()) {
            iterator.next().get().let {
                if (it != null) {
                    // 如果观察者处理了键盘事件，则终止遍历。
                    if (it.onKeyDown(keyCode, event)) {
                        return true
                    }
                } else {
                    // Collected observers are removed lazily, only as far as the walk gets before
                    // an observer consumes the event.
                    iterator.remove()
                }
            }
        }
        return false
    }
}
