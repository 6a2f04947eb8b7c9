// Stand-in for the NearX cloud-config SDK's config folders (an SDK core that no registry serves): where a product's
// configs are kept on the device (database configs with the app's databases, file and plugin configs under files/)
// and which version of each it holds. A stored config's name is cc_PRODUCT_TYPE_CONFIGID_VERSION.
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.nearx.cloudconfig.bean.ConfigData
import java.io.File

class DirConfig(private val context: Context, private val productId: String) {
    private val root = File(context.filesDir, "nearx_cloudconfig/$productId").apply { mkdirs() }
    private val prefs = context.getSharedPreferences("nearx_cloudconfig_$productId", Context.MODE_PRIVATE)
    private val prefix = "cc_${productId}_"

    /** The product's config version, as the last update check gave it. */
    var version: Int
        get() = prefs.getInt(KEY_PRODUCT_VERSION, 0)
        set(value) = prefs.edit().putInt(KEY_PRODUCT_VERSION, value).apply()

    /** The version of the config held on the device, -1 when none is. */
    fun getConfigVersion(configId: String) = prefs.getInt(configId, -1)

    fun updateConfigVersion(configId: String, version: Int) {
        prefs.edit().putInt(configId, version).apply()
    }

    fun configFilePath(configId: String, version: Int, type: Int): String {
        val name = "$prefix${type}_${configId}_$version"
        return if (type == 1) context.getDatabasePath(name).path else File(root, name).path
    }

    /** Where a package is unpacked before it is stored. */
    fun tempFile(configId: String, version: Int) = File(root, "tmp_${configId}_$version")

    /** The newest stored version of each config. */
    fun loadConfigFiles(): List<ConfigData> {
        val newest = HashMap<String, ConfigData>()
        val files = root.listFiles().orEmpty().toList() + context.getDatabasePath(prefix).parentFile?.listFiles().orEmpty().toList()
        files.filter { it.name.startsWith(prefix) }.forEach {
            val rest = it.name.removePrefix(prefix)
            val type = rest.substringBefore('_').toIntOrNull()
            val version = rest.substringAfterLast('_').toIntOrNull()
            val configId = rest.substringAfter('_').substringBeforeLast('_')
            if (type != null && version != null && configId.isNotEmpty() && version > (newest[configId]?.configVersion ?: -1)) {
                newest[configId] = ConfigData(configId, type, version)
            }
        }
        return newest.values.toList()
    }

    companion object {
        private const val KEY_PRODUCT_VERSION = "product_version"
    }
}
