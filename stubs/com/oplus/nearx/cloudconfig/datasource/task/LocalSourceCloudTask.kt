// Stand-in for the NearX cloud-config SDK's built-in package reader (an SDK core that no registry serves). A package
// is one text line "configId,type,version" followed by the config's content (a SQLite database for type 1, a file
// for type 2, a zip of plugin files for type 3); it is unpacked when it is newer than the device's copy.
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.ConfigData
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import java.io.ByteArrayOutputStream
import java.io.InputStream

class LocalSourceCloudTask(
    private val dirConfig: DirConfig,
    private val input: InputStream,
    private val signatureKey: String,
    private val trace: (String) -> ConfigTrace
) {
    fun process(): SourceResult = input.use {
        val header = ByteArrayOutputStream()
        var b = it.read()
        while (b != -1 && b != '\n'.code) {
            header.write(b)
            b = it.read()
        }
        val fields = header.toString(Charsets.UTF_8.name()).trim().split(',')
        val type = fields.getOrNull(1)?.toIntOrNull()
        val version = fields.getOrNull(2)?.toIntOrNull()
        if (fields.size != 3 || fields[0].isEmpty() || type == null || version == null) return SourceResult(false, null, null)
        val configData = ConfigData(fields[0], type, version)
        if (dirConfig.getConfigVersion(configData.configId) >= version) return SourceResult(false, configData, null)
        trace(configData.configId).step = 1
        val file = dirConfig.tempFile(configData.configId, version)
        file.outputStream().use { out -> it.copyTo(out) }
        SourceResult(true, configData, file)
    }
}
