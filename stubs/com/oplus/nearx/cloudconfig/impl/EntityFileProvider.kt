// Stand-in for the NearX cloud-config SDK's file-config provider (an SDK core that no registry serves): serves the
// file of a file-type config and reports it to one file listener.
package com.oplus.nearx.cloudconfig.impl

import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.bean.EntityQueryParams
import com.oplus.nearx.cloudconfig.bean.isLoaded
import java.io.File

internal class EntityFileProvider(private val configTrace: ConfigTrace) : EntityProvider<File> {
    private var fileListener: ((String, File) -> Unit)? = null

    private fun file() = File(configTrace.path)

    fun setFileListener(fileListener: (String, File) -> Unit) {
        this.fileListener = fileListener
        if (isLoaded(configTrace.status)) fileListener(configTrace.configId, file())
    }

    override fun updateConfig(configId: String, type: Int, path: String) {
        if (configId == configTrace.configId && File(path).exists()) fileListener?.invoke(configId, File(path))
    }

    fun queryEntities(queryParams: EntityQueryParams): List<File> = file().let { if (it.isFile) listOf(it) else emptyList() }
}
