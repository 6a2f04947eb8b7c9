package com.android.email.event

/**
 * 普通按键，不包含组合键的按键
 * */
enum class NormalKey { F, A, S, U, ESC, ENTER, C, V }
