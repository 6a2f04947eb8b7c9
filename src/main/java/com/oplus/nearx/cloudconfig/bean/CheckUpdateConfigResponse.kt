/*
 * Holds a server's answer to an update check as a protobuf message: an error code, a list of items
 * to update, a product id and the product's maximum version. The companion ADAPTER encodes and
 * decodes it using tags 1 to 4, with error code and maximum version as INT32. Bytes for
 * unrecognized tags pass through in unknownFields. equals, hashCode and toString treat null and
 * empty fields as absent, and there is no builder.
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
 * @param product_max_version Product maximum version.
 */
class CheckUpdateConfigResponse(
        @field:WireField
        val error_code: Int? = null,
        @field:WireField
        val item_list: List<UpdateConfigItem> = emptyList(),
        @field:WireField
        val product_id: String? = null,
        @field:WireField
        val product_max_version: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {

    /**
     * Equality needs every field and the unknown bytes to match.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        return unknownFields == other.unknownFields
                && error_code == other.error_code
                && item_list == other.item_list
                && product_id == other.product_id
                && product_max_version == other.product_max_version
    }

    override fun hashCode(): Int {
        // The result is cached in the inherited slot, where 0 means not computed, so a hash that
        // comes out as 0 is recomputed on every call. With every field null or empty: 0, then
        // 0*37+1 = 1, then 1*37+0 = 37, then 37*37+0 = 1369.
        var result = super.hashCode
        if (result == 0) {
            result = error_code.hashCode()
            result = result * 37 + item_list.hashCode()
            result = result * 37 + product_id.hashCode()
            result = result * 37 + product_max_version.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // Only non-null and non-empty fields are listed, in tag order.
        val result = ArrayList<String>()
        if (error_code != null) result.add("error_code=$error_code")
        if (item_list.isNotEmpty()) result.add("item_list=$item_list")
        if (product_id != null) result.add("product_id=$product_id")
        if (product_max_version != null) result.add("product_max_version=$product_max_version")
        return result.joinToString(", ", "CheckUpdateConfigResponse{", "}")
    }

    /**
     * Always throws AssertionError, so a response can only be made through its constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    companion object {
        // Java code reads this as a static field.
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                // the Java type handed over is the companion object's class
                javaClass
        ) {
            override fun encodedSize(value: CheckUpdateConfigResponse): Int {
                // The total must match what encode writes, or the length prefixes written around
                // nested messages would be wrong.
                return ProtoAdapter.INT32.encodedSizeWithTag(1, value.error_code) +
                        UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list) +
                        STRING.encodedSizeWithTag(3, value.product_id) +
                        ProtoAdapter.INT32.encodedSizeWithTag(4, value.product_max_version) +
                        value.unknownFields.size
            }

            // Write order follows the tags, and the unknown bytes go last.
            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.error_code)
                UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list)
                STRING.encodeWithTag(writer, 3, value.product_id)
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.product_max_version)
                writer.writeBytes(value.unknownFields)
            }

            // Returned as is, because no field is redacted.
            override fun redact(value: CheckUpdateConfigResponse) = value

            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                var errorCode: Int? = null
                val itemList = mutableListOf<UpdateConfigItem>()
                var productId: String? = null
                var productMaxVersion: Int? = null
                // Unrecognized tags are read as unknown fields and handed back by forEachTag for
                // round-tripping.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A repeated scalar tag such as 1 or 4 overwrites the earlier value, so
                        // the last occurrence wins.
                        1 -> errorCode = ProtoAdapter.INT32.decode(reader)
                        // Each tag-2 occurrence adds one item in wire order.
                        2 -> itemList.add(UpdateConfigItem.ADAPTER.decode(reader))
                        3 -> productId = STRING.decode(reader)
                        4 -> productMaxVersion = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigResponse(
                        error_code = errorCode,
                        item_list = itemList,
                        product_id = productId,
                        product_max_version = productMaxVersion,
                        unknownFields = unknownFields
                )
            }
        }
    }
}
