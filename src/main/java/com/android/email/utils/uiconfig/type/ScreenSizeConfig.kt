package com.android.email.utils.uiconfig.type

import com.garberex.responsiveui.config.UIScreenSize

/**
     * 屏幕尺寸大小信息
     *
     * @param1 [UIScreenSize]: 屏幕尺寸类型
     */
    data class ScreenSizeConfig(var screenSize: UIScreenSize) : IUIConfig
