/*
 * Describes a shortcut fired by pressing the keys of sequence in order while holding a modifier
 * set. It uses macModifiers when the layout helper's isAltLayout is true and winModifiers
 * otherwise. matchesModifiers needs an exact set match, so extra held modifiers fail.
 */
package com.android.email.event

import com.android.email.utils.helper.OplusKeyboardLayoutHelper

/**
 * 多键顺序触发的快捷键声明类，在 sequence 中指定各组合热键对应的热键序列，在 winModifiers 或者 macModifiers 中指定修饰键
 * */
class MultiStepShortcut constructor(
    val sequence: List<NormalKey>,
    private val winModifiers: Set<ModifierKey>,
    private val macModifiers: Set<ModifierKey>
): ShortcutManager.Shortcut() {
    var lastEventTime: Long = 0L
    private val modifiers: Set<ModifierKey>
        get() {
            return if (!OplusKeyboardLayoutHelper.getInstance().isAltLayout()) {
                winModifiers
            } else {
                macModifiers
            }
        }

    fun matchesModifiers(modifiers: Set<ModifierKey>): Boolean = modifiers == this.modifiers
}
