/*
 * Holds one update-check request as a protobuf message: a list of config items, a product id, a
 * system condition and string-to-string custom parameters. The companion ADAPTER serializes and
 * parses it, with field tags 1 to 4 fixed in that order. Wire bytes for tags the adapter does not
 * recognize are kept in unknownFields and written back out after the known fields. Instances are
 * built only through the constructor, because newBuilder always throws.
 */
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.protobuff.wire.FieldEncoding
import com.oplus.nearx.protobuff.wire.Message
import com.oplus.nearx.protobuff.wire.ProtoAdapter
import com.oplus.nearx.protobuff.wire.ProtoReader
import com.oplus.nearx.protobuff.wire.ProtoWriter
import com.oplus.nearx.protobuff.wire.WireField
import okio.ByteString

/**
 * @param product_id Product name.
 * @param system_condition System condition.
 * @param custom_params User-defined parameters.
 */
class CheckUpdateConfigRequest(
    @field:WireField
    val item_list: List<CheckUpdateConfigItem> = emptyList(),
    @field:WireField
    val product_id: String? = null,
    @field:WireField
    val system_condition: SystemCondition? = null,
    @field:WireField
    val custom_params: Map<String, String>,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {

    /**
     * Two requests are equal only when all four fields and the retained unknown bytes match.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        return unknownFields == other.unknownFields
                && item_list == other.item_list
                && product_id == other.product_id
                && system_condition == other.system_condition
                && custom_params == other.custom_params
    }

    override fun hashCode(): Int {
        // The value is cached in the inherited hashCode slot, and 0 means not computed yet. Null
        // fields hash to 0, so a request with an empty list, null id and condition and an empty
        // map gives ((1*37+0)*37+0)*37+0 = 50653. unknownFields is left out, which still keeps
        // equal objects on equal hashes.
        var result = super.hashCode
        if (result == 0) {
            result = item_list.hashCode()
            result = result * 37 + product_id.hashCode()
            result = result * 37 + system_condition.hashCode()
            result = result * 37 + custom_params.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // Null and empty fields are skipped, so an all-default request prints as
        // CheckUpdateConfigRequest{}.
        val result = ArrayList<String>()
        if (item_list.isNotEmpty()) result.add("item_list=$item_list")
        if (product_id != null) result.add("product_id=$product_id")
        if (system_condition != null) result.add("system_condition=$system_condition")
        if (custom_params.isNotEmpty()) result.add("custom_params=$custom_params")
        return result.joinToString(", ", "CheckUpdateConfigRequest{", "}")
    }

    /**
     * Calling this always throws AssertionError, so copies must be made through the constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    companion object {
        // This is exposed to Java callers as a static field.
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = object : ProtoAdapter<CheckUpdateConfigRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            // the Java type handed over is the companion object's class
            javaClass
        ) {
            // Built once per adapter and reused for tag 4 on every encode and decode.
            private val customParamsAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

            override fun encodedSize(value: CheckUpdateConfigRequest): Int {
                // This must count exactly the bytes that encode writes: the four tagged fields
                // plus the raw unknown bytes.
                return CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item_list) +
                        STRING.encodedSizeWithTag(2, value.product_id) +
                        SystemCondition.ADAPTER.encodedSizeWithTag(3, value.system_condition) +
                        customParamsAdapter.encodedSizeWithTag(4, value.custom_params) +
                        value.unknownFields.size
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                // Fields are written in tag order, and the retained unknown bytes follow them
                // unchanged.
                CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item_list)
                STRING.encodeWithTag(writer, 2, value.product_id)
                SystemCondition.ADAPTER.encodeWithTag(writer, 3, value.system_condition)
                customParamsAdapter.encodeWithTag(writer, 4, value.custom_params)
                writer.writeBytes(value.unknownFields)
            }

            // Nothing is treated as sensitive, so the same instance is returned.
            override fun redact(value: CheckUpdateConfigRequest) = value

            override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                val itemList = mutableListOf<CheckUpdateConfigItem>()
                var product_id: String? = null
                var system_condition: SystemCondition? = null
                val custom_params = mutableMapOf<String, String>()
                // forEachTag calls the block once per field read, and its return value is the
                // unknown bytes that readUnknownField collected.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag-1 occurrence appends one item, so items keep their wire order.
                        1 -> itemList.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                        // If tag 2 appears more than once, the last value wins.
                        2 -> product_id = STRING.decode(reader)
                        3 -> system_condition = SystemCondition.ADAPTER.decode(reader)
                        // Map entries are merged as they arrive, so a repeated key keeps its later
                        // value.
                        4 -> custom_params.putAll(customParamsAdapter.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigRequest(item_list = itemList, product_id = product_id, system_condition = system_condition, custom_params = custom_params, unknownFields = unknownFields)
            }
        }
    }
}
