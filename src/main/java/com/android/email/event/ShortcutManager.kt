/*
 * Turns raw key events into shortcut callbacks on a ShortcutHandler. dispatchKeyEvent first
 * normalizes each event through PlatformAdapter into a ProcessedEvent. It then either advances a
 * registered multi-step sequence or, when none is active, looks for a matching single-chord
 * shortcut and calls the handler. The add* methods must run before dispatch for anything to match.
 * The pressedKeys list and activeMultiStep carry a sequence's progress across calls.
 */
package com.android.email.event

import android.view.KeyEvent
import com.android.email.utils.helper.OplusKeyboardLayoutHelper

/**
 * 快捷键分发管理器
 */
class ShortcutManager(private var handler: ShortcutHandler?) {

    /** 注册的快捷键使用该类型保存 */
    sealed class Shortcut

    /** 一个组合键就可以触发的快捷键 */
    inner class SingleShortcut(
            val normalKey: NormalKey, private val winModifiers: Set<ModifierKey>
                = setOf(
            ModifierKey.CTRL
        ), private val macModifiers: Set<ModifierKey>
                    = setOf(
            ModifierKey.META
        )) : Shortcut() {

        /** 检查修饰键和常规键是否相同，同时判断当前是否为 alt 布局 */
        fun matches(event: ProcessedEvent): Boolean {
            if (event.normalKey != normalKey) {
                return false
            }
            // The alt layout selects the Mac-style modifiers (META by default); any other layout
            // uses the Windows-style ones (CTRL by default).
            val modifierSet = if (OplusKeyboardLayoutHelper.getInstance().isAltLayout) {
                macModifiers
            } else {
                winModifiers
            }
            // Set equality is exact, so extra modifiers fail: with the default set {CTRL}, an
            // event with {CTRL, SHIFT} and key F is rejected.
            return event.modifiers == modifierSet
        }
    }

    /**
     * Keys of the active sequence matched so far, in order; its size is the index of the next
     * expected key.
     */
    private val pressedKeys = mutableListOf<NormalKey>()
    /**
     * While non-null, dispatchKeyEvent returns before single-chord shortcuts are ever checked.
     */
    private var activeMultiStep: MultiStepShortcut? = null
    private val shortcuts = mutableListOf<Shortcut>()

    private fun resetSequence() {
        activeMultiStep = null
        pressedKeys.clear()
    }

    fun noOp() {
        // No operation.
    }

    /** 按键分发入口，将键事件进行处理，并调用合适的回调 */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val processedEvent = PlatformAdapter.processEvent(event)

        // A modifier chord matching a multi-step shortcut starts or refreshes that sequence. If
        // the previously active one last saw an event more than CHORD_TIMEOUT before this key's
        // down time, its partial progress is dropped first; otherwise pressedKeys is kept.
        if (processedEvent.modifiers.isNotEmpty()) {
            val multiStep = shortcuts.filterIsInstance<MultiStepShortcut>()
                .firstOrNull { it.matchesModifiers(processedEvent.modifiers) }
            if (multiStep != null) {
                if (
                    activeMultiStep?.lastEventTime.isExpired(
                            event.getDownTime(),
                        )
                ) {
                    resetSequence()
                }
                activeMultiStep = multiStep
                multiStep.lastEventTime = event.getEventTime()
            }
        }

        val activeSequence = activeMultiStep
        if (activeSequence != null) {
            // Key-up events are ignored without resetting, so releasing keys between steps does
            // not break the sequence.
            if (!processedEvent.isKeyDown) {
                return false
            }
            val normalKey = processedEvent.normalKey
            if (normalKey != null) {
                // Example with sequence [U, A]: after U, pressedKeys has size 1, so A is expected
                // next; pressing A makes size 2, equal to the sequence length, which fires
                // onCompose and resets.
                if (activeSequence.sequence.getOrNull(pressedKeys.size) == normalKey) {
                    pressedKeys.add(normalKey)
                    if (pressedKeys.size == activeSequence.sequence.size) {
                        handler?.onCompose()
                        resetSequence()
                        return true
                    }
                    return false
                }
                // A wrong normal key abandons the sequence and is reported unhandled rather than
                // tried as a single shortcut; events without a normal key leave progress intact.
                resetSequence()
            }
            return false
        }

        if (processedEvent.isKeyDown) {
            // The first registered SingleShortcut that matches wins, so registering a key twice
            // has no extra effect.
            processedEvent.normalKey?.let { key ->
                // 一个简单的快捷键，检查三部分：按键事件，修饰键和常规键
                shortcuts.filterIsInstance<SingleShortcut>()
                    .firstOrNull { it.matches(processedEvent.copy(normalKey = key)) }
                    ?.let { shortcut ->
                        when (shortcut.normalKey) {
                            // F, A, S and ENTER have dedicated callbacks; any other registered key
                            // goes to onNormalKey.
                            NormalKey.F -> handler?.onRefresh()
                            NormalKey.A -> handler?.onPrevious()
                            NormalKey.S -> handler?.onNext()
                            NormalKey.ENTER -> handler?.onSearch()
                            else -> handler?.onNormalKey(shortcut.normalKey)
                        }
                        // The event counts as consumed even when handler is null.
                        return true
                    }
            }
        }
        return false
    }

    /**
     * Uses the default modifiers: CTRL on the normal layout, META on the alt layout.
     */
    fun addSingleKey(key: NormalKey) {
        shortcuts.add(SingleShortcut(key))
    }

    fun addFShortcut() {
        shortcuts.add(SingleShortcut(normalKey = NormalKey.F))
    }

    fun addSShortcut() {
        shortcuts.add(SingleShortcut(normalKey = NormalKey.S))
    }

    fun addAShortcut() {
        shortcuts.add(SingleShortcut(normalKey = NormalKey.A))
    }

    /**
     * The only multi-step shortcut here: CTRL+ALT (CTRL+META on the alt layout), then U and A,
     * reported through onCompose.
     */
    fun addMultiStepShortcut() {
        shortcuts.add(
            MultiStepShortcut(
                sequence = listOf(
                    NormalKey.U,
                    NormalKey.A
                ), winModifiers = setOf(
                    ModifierKey.CTRL,
                    ModifierKey.ALT
                ), macModifiers = setOf(
                    ModifierKey.CTRL,
                    ModifierKey.META
                )
            )
        )
    }

    fun clearAll() {
        shortcuts.clear()
        handler = null
    }

    /** 将平台 keyevent 指标归类的数据结构 */
    data class ProcessedEvent(
        val modifiers: Set<ModifierKey>, val normalKey: NormalKey?, val isKeyDown: Boolean)

    companion object {
        /**
         * Milliseconds, like KeyEvent times, allowed between a sequence's last event and the next
         * key's down time.
         */
        private const val CHORD_TIMEOUT = 1000L

        /**
         * A null last time never expires. Example: last event 5000 and down time 6200 gives 6000 <
         * 6200, so expired; down time 5800 is not.
         */
        fun Long?.isExpired(eventTime: Long) = this != null && this + CHORD_TIMEOUT < eventTime
    }
}
