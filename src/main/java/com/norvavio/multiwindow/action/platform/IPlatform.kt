package com.norvavio.multiwindow.action.platform

interface IPlatform {
    val platformType: PlatformType
    val anim: Anims
    val graphResId: Int
    val graphRootId: Int

    /**
     * The orientation to request; it may depend on multi-window mode.
     */
    fun getRequestedOrientation(isMultiWindow: Boolean): Int
}
