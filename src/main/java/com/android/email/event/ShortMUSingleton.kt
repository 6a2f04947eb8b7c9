/*
 * Recognises a two-step shortcut, U then A, pressed while holding Ctrl+Alt, or Ctrl+Meta when the
 * alt layout is active, and then moves the window's cursor to the end. One lazy instance keeps its
 * progress in pressedKeys and pendingShortcut across calls to handleKeyEvent, which must get each
 * key event in order.
 */
package com.android.email.event

import android.view.KeyEvent
import android.view.Window

import com.android.email.event.ShortcutManager.Companion.isExpired
import com.android.email.login.utils.LinkUtils

/**
 * 多步快捷键（修饰键 + U、A）的处理单例
 */
class ShortMUSingleton private constructor() {

    companion object {
        private val instanceLazy: Lazy<ShortMUSingleton> = lazy { ShortMUSingleton() }

        @JvmStatic
        fun getInstance(): ShortMUSingleton = instanceLazy.value
    }

    private val shortcut =
        MultiStepShortcut(listOf(NormalKey.U, NormalKey.A),
            setOf(ModifierKey.CTRL, ModifierKey.ALT),
            setOf(ModifierKey.CTRL, ModifierKey.META)
        )
    private val pressedKeys = ArrayList<NormalKey>()
    private var pendingShortcut: MultiStepShortcut? = null

    private fun reset() {
        pendingShortcut = null
        pressedKeys.clear()
    }

    fun handleKeyEvent(event: KeyEvent, window: Window?): Boolean {
        PlatformAdapter.processEvent(event).apply {
            if (modifiers.isNotEmpty() && shortcut.matchesModifiers(modifiers)) {
                // A matching modifier set arms the shortcut; if isExpired judges the previous
                // event time stale against this down time, earlier progress is dropped first.
                if (pendingShortcut?.lastEventTime.isExpired(event.downTime)) {
                    reset()
                }
                pendingShortcut = shortcut
                shortcut.lastEventTime = event.eventTime
            }
            pendingShortcut?.apply {
                if (!isKeyDown) {
                    return false
                }
                if (normalKey != null) {
                    // Trace with the modifiers held: U down gives pressedKeys [U]; A down matches
                    // sequence[1], the size 2 equals the sequence size, so the cursor moves, the
                    // state resets and true is returned. Key-up events and null keys keep
                    // progress; any other mapped key resets it.
                    if (sequence.getOrNull(pressedKeys.size) == normalKey) {
                        pressedKeys.add(normalKey)
                        if (pressedKeys.size == sequence.size) {
                            LinkUtils.moveCursorToEnd(window)
                            reset()
                            return true
                        }
                    } else {
                        reset()
                    }
                }
            }
        }
        return false
    }
}
