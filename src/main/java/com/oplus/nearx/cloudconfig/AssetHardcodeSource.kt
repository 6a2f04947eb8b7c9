/*
 * Supplies a built-in config as raw bytes read whole from an app asset; context and assetName must
 * be set before load is called.
 */
package com.oplus.nearx.cloudconfig

import android.content.Context
import com.oplus.nearx.cloudconfig.api.IHardcodeSources

class AssetHardcodeSource : IHardcodeSources {

    lateinit var context: Context
    lateinit var assetName: String
    override fun load(): ByteArray {
        val assetManager = context.applicationContext.assets
        val open = assetManager.open(assetName)
        val bytes = open.readBytes()
        open.close()
        return bytes
    }



}
