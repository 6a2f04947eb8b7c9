package com.android.email.utils.uiconfig.type

/**
 * @ClassName: IUIConfig
 * @Description: 当前支持的UIConfig列表
 */
sealed interface IUIConfig
