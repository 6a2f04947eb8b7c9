package com.android.email.utils.uiconfig

import com.garberex.responsiveui.config.UIConfig

/**
 * An interface for classes that need to react to UI configuration changes.
 */
interface OnUIConfigChangeListener {

    /**
     * Called when the [com.garberex.responsiveui.config.UIConfig] changes.
     *
     * @param uiConfig The new configuration object.
     */
    fun onUIConfigChanged(uiConfig: UIConfig, activityHashCode: Int)
}
