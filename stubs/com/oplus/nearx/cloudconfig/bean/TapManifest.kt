// Stand-in for the NearX cloud-config SDK's plugin manifest (an SDK core that no registry serves): the plugins of a
// plugin-type config, read from its TapManifest file; isReady and stateCode say whether its files are there.
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.ProtoReader
import com.oplus.nearx.protobuff.wire.ProtoWriter

data class TapManifest(
    val configCode: String = "",
    val version: Int = -1,
    val plugins: List<PluginInfo> = emptyList(),
    val extra: String? = null,
    val isReady: Boolean = false,
    val stateCode: Int = 0
) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> = object : ProtoAdapter<TapManifest>(FieldEncoding.LENGTH_DELIMITED, TapManifest::class.java) {
            override fun encodedSize(value: TapManifest) = STRING.encodedSizeWithTag(1, value.configCode) +
                    INT32.encodedSizeWithTag(2, value.version) + PluginInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.plugins) +
                    STRING.encodedSizeWithTag(4, value.extra)

            override fun encode(writer: ProtoWriter, value: TapManifest) {
                STRING.encodeWithTag(writer, 1, value.configCode)
                INT32.encodeWithTag(writer, 2, value.version)
                PluginInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.plugins)
                STRING.encodeWithTag(writer, 4, value.extra)
            }

            override fun decode(reader: ProtoReader): TapManifest {
                var configCode = ""
                var version = -1
                val plugins = ArrayList<PluginInfo>()
                var extra: String? = null
                reader.forEachTag { tag ->
                    when (tag) {
                        1 -> configCode = STRING.decode(reader)
                        2 -> version = INT32.decode(reader)
                        3 -> plugins.add(PluginInfo.ADAPTER.decode(reader))
                        4 -> extra = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TapManifest(configCode, version, plugins, extra)
            }

            override fun redact(value: TapManifest) = value
        }
    }
}
