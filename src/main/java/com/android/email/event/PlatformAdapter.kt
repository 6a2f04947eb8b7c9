/*
 * Turns a raw KeyEvent into a ShortcutManager.ProcessedEvent holding the set of held modifiers,
 * the NormalKey for the key code (null when unmapped) and whether the action is ACTION_DOWN.
 */
package com.android.email.event

import android.view.KeyEvent

import com.android.email.utils.helper.OplusKeyboardLayoutHelper

object PlatformAdapter {

    @JvmStatic
    fun getModifierKeys(event:KeyEvent): Set<ModifierKey> = buildSet {
        if (OplusKeyboardLayoutHelper.getInstance().isCtrlShortcut(event)) add(ModifierKey.CTRL)
        if (OplusKeyboardLayoutHelper.getInstance().isAltShortcut(event)) add(ModifierKey.ALT)
        if (event.isShiftPressed) add(ModifierKey.SHIFT)
        if (OplusKeyboardLayoutHelper.getInstance().isMetaShortcut(event)) add(ModifierKey.META)
    }

    @JvmStatic
    fun toNormalKey(keyCode: Int): NormalKey? = when (keyCode) {
        KeyEvent.KEYCODE_A -> NormalKey.A
        KeyEvent.KEYCODE_C -> NormalKey.C
        KeyEvent.KEYCODE_V -> NormalKey.V
        KeyEvent.KEYCODE_F -> NormalKey.F
        KeyEvent.KEYCODE_S -> NormalKey.S
        KeyEvent.KEYCODE_U -> NormalKey.U
        KeyEvent.KEYCODE_ESCAPE -> NormalKey.ESC
        KeyEvent.KEYCODE_ENTER -> NormalKey.ENTER
        else -> null
    }

    @JvmStatic
    fun processEvent(event: KeyEvent): ShortcutManager.ProcessedEvent = ShortcutManager.ProcessedEvent(
        getModifierKeys(event = event),
        toNormalKey(keyCode = event.keyCode),
        event.action == KeyEvent.ACTION_DOWN
    )
}
