package com.android.email.utils.uiconfig.type

/**
 * 小窗模式信息
 *
 * @param1 [ ]: 是否为小窗模式
 * @param2 [ ]: 是否为竖屏小窗
 */
data class ZoomWindowConfig(var windowShow: Boolean, var windowPortrait: Boolean) : IUIConfig
