package com.android.email.utils.uiconfig.type

/**
 * 屏幕方向信息
 *
 * @param1 [Configuration.ORIENTATION_PORTRAIT]: 横竖屏状态变化
 */
data class ScreenOrientationConfig(var orientation: Int) : IUIConfig
