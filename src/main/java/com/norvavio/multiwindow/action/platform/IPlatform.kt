package com.norvavio.multiwindow.action.platform

import com.norvavio.multiwindow.j18.screenMode.IScreenModeOwner
import platformconfig.PlatformConfig

interface IPlatform {
    val id: Int
    val platformType: PlatformType
    val versionCode: Int
    val config: PlatformConfig
    /**
     * The id depends on both the owner and presenter support.
     */
    fun getScreenModeId(screenModeOwner: IScreenModeOwner, isSupportPresenter: Boolean): Int
}
