/*
 * Lists the four modifier keys that shortcuts are matched against.
 */
package com.android.email.event

enum class ModifierKey { CTRL, ALT, SHIFT, META }
