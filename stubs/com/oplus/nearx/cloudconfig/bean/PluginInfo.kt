// Stand-in for the NearX cloud-config SDK's plugin entry (an SDK core that no registry serves): one plugin of a
// plugin-type config, and the file that holds it on the device.
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.ProtoReader
import com.oplus.nearx.protobuff.wire.ProtoWriter

data class PluginInfo(val name: String? = null, val version: Int? = null, val type: Int? = null, val path: String? = null) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(FieldEncoding.LENGTH_DELIMITED, PluginInfo::class.java) {
            override fun encodedSize(value: PluginInfo) = STRING.encodedSizeWithTag(1, value.name) +
                    INT32.encodedSizeWithTag(2, value.version) + INT32.encodedSizeWithTag(3, value.type)

            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                STRING.encodeWithTag(writer, 1, value.name)
                INT32.encodeWithTag(writer, 2, value.version)
                INT32.encodeWithTag(writer, 3, value.type)
            }

            override fun decode(reader: ProtoReader): PluginInfo {
                var name: String? = null
                var version: Int? = null
                var type: Int? = null
                reader.forEachTag { tag ->
                    when (tag) {
                        1 -> name = STRING.decode(reader)
                        2 -> version = INT32.decode(reader)
                        3 -> type = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginInfo(name, version, type)
            }

            override fun redact(value: PluginInfo) = value
        }
    }
}
