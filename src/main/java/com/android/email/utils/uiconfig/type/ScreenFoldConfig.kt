package com.android.email.utils.uiconfig.type

import com.garberex.responsiveui.config.UIConfig

/**
 * 屏幕折叠信息
 *
 * @param1 [UIConfig.Status]: 折叠状态类型
 */
data class ScreenFoldConfig(var foldStatus: UIConfig.Status) : IUIConfig
