/*
 * Holds eleven optional device and app attributes as an immutable protobuf message and converts it
 * to and from the wire format. The companion ADAPTER is the single codec. Its decode reads tagged
 * fields into local variables and then builds one instance, its encode writes each field under the
 * same tag numbers, and its encodedSize must add up to exactly what encode writes. Fields missing
 * from the input stay null. Tags this class does not know are kept in unknownFields and written
 * back on encode. equals, hashCode and toString all work over the same eleven fields, and hashCode
 * caches its result in the base Message.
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
 * Every field is nullable and defaults to null, which means not present on the wire. Each
 * WireField tag must match the number used in the adapter's decode, encode and encodedSize, or
 * values would land in the wrong field or end up in unknownFields.
 */
class SystemCondition(
    @field:WireField(tag = 1, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING") val packageName: String? = null,
    @field:WireField(tag = 2, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32") val versionCode: Int? = null,
    @field:WireField(tag = 3, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING") val buildNumber: String? = null,
    @field:WireField(tag = 4, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING") val channelId: String? = null,
    @field:WireField(tag = 5, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING") val platformBrand: String? = null,
    @field:WireField(tag = 6, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING") val platformOsVersion: String? = null,
    @field:WireField(tag = 7, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32") val platformAndroidVersion: Int? = null,
    @field:WireField(tag = 8, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING") val model: String? = null,
    @field:WireField(tag = 9, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#STRING") val regionCode: String? = null,
    @field:WireField(tag = 10, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32") val adgModel: Int? = null,
    @field:WireField(tag = 11, adapter = "com.oplus.nearx.protobuff.wire.ProtoAdapter#INT32") val preview: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<SystemCondition, Nothing>(ADAPTER, unknownFields) {

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SystemCondition) return false
        // Two messages are equal only when all eleven fields and the retained unknown bytes match.
        // hashCode leaves unknownFields out, so equal objects still hash alike, while messages
        // that differ only in unknown bytes collide.
        return unknownFields == other.unknownFields
                && packageName == other.packageName
                && versionCode == other.versionCode
                && buildNumber == other.buildNumber
                && channelId == other.channelId
                && platformBrand == other.platformBrand
                && platformOsVersion == other.platformOsVersion
                && platformAndroidVersion == other.platformAndroidVersion
                && model == other.model
                && regionCode == other.regionCode
                && adgModel == other.adgModel
                && preview == other.preview
    }

    override fun hashCode(): Int {

        // computed once and cached; unknown fields are not part of the hash
        var result = super.hashCode
        // Zero doubles as the not-yet-computed marker, so a message whose fields all hash to 0,
        // such as one with every field null, is rehashed on each call.
        if (result == 0) {
            result = packageName?.hashCode() ?: 0
            // Each step multiplies the running value by 37 before adding the next field. With only
            // preview = 7 set, every earlier step stays 0 and the result is 7. Larger values wrap
            // silently on Int overflow.
            result = result * 37 + (versionCode?.hashCode() ?: 0)
            result = result * 37 + (buildNumber?.hashCode() ?: 0)
            result = result * 37 + (channelId?.hashCode() ?: 0)
            result = result * 37 + (platformBrand?.hashCode() ?: 0)
            result = result * 37 + (platformOsVersion?.hashCode() ?: 0)
            result = result * 37 + (platformAndroidVersion?.hashCode() ?: 0)
            result = result * 37 + (model?.hashCode() ?: 0)
            result = result * 37 + (regionCode?.hashCode() ?: 0)
            result = result * 37 + (adgModel?.hashCode() ?: 0)
            result = result * 37 + (preview?.hashCode() ?: 0)
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val arrayList: ArrayList<String> = arrayListOf()
        // Null fields are left out, and the labels use snake_case rather than the property names.
        // For example, packageName = "a" with versionCode = 3 gives
        // SystemCondition{package_name=a, version_code=3}, and an all-null message gives
        // SystemCondition{}.
        packageName?.let { arrayList.add("package_name=$it") }
        versionCode?.let { arrayList.add("version_code=$it") }
        buildNumber?.let { arrayList.add("build_number=$it") }
        channelId?.let { arrayList.add("channel_id=$it") }
        platformBrand?.let { arrayList.add("platform_brand=$it") }
        platformOsVersion?.let { arrayList.add("platform_os_version=$it") }
        platformAndroidVersion?.let { arrayList.add("platform_android_version=$it") }
        model?.let { arrayList.add("model=$it") }
        regionCode?.let { arrayList.add("region_code=$it") }
        adgModel?.let { arrayList.add("adg_model=$it") }
        preview?.let { arrayList.add("preview=$it") }
        return arrayList.joinToString(", ", "SystemCondition{", "}")
    }

    // The builder type is Nothing, so this can never return a builder and always throws. Instances
    // are made through the constructor, as decode does.
    override fun newBuilder(): Nothing = throw AssertionError()

    companion object {
        // ADAPTER is handed to the Message base constructor by every instance, and JvmField
        // exposes it as a plain static field to Java callers. LENGTH_DELIMITED is the encoding
        // used when this message is nested inside another one.
        @JvmField
        val ADAPTER = object : ProtoAdapter<SystemCondition>(
            FieldEncoding.LENGTH_DELIMITED,
            javaClass
        ) {

            // No field is treated as sensitive, so redaction returns the same instance untouched.
            override fun redact(value: SystemCondition) = value

            override fun decode(reader: ProtoReader): SystemCondition {
                var packageName: String? = null
                var versionCode: Int? = null
                var buildNumber: String? = null
                var channelId: String? = null
                var platformBrand: String? = null
                var platformOsVersion: String? = null
                var platformAndroidVersion: Int? = null
                var model: String? = null
                var regionCode: String? = null
                var adgModel: Int? = null
                var preview: Int? = null
                // forEachTag walks the tags until the message ends and returns the bytes collected
                // by readUnknownField for any tag not matched below. A tag repeated in the input
                // overwrites the earlier value, so the last one wins; tags that never appear leave
                // their variable null.
                val unknownFields = reader.forEachTag { fieldNumber ->
                    when (fieldNumber) {
                        1 -> packageName = STRING.decode(reader)
                        2 -> versionCode = INT32.decode(reader)
                        3 -> buildNumber = STRING.decode(reader)
                        4 -> channelId = STRING.decode(reader)
                        5 -> platformBrand = STRING.decode(reader)
                        6 -> platformOsVersion = STRING.decode(reader)
                        7 -> platformAndroidVersion = INT32.decode(reader)
                        8 -> model = STRING.decode(reader)
                        9 -> regionCode = STRING.decode(reader)
                        10 -> adgModel = INT32.decode(reader)
                        11 -> preview = INT32.decode(reader)
                        else -> reader.readUnknownField(fieldNumber)
                    }
                }
                // The message is built only after the whole input has been read, so a failure
                // partway through decoding produces no instance.
                return SystemCondition(
                    packageName = packageName,
                    versionCode = versionCode,
                    buildNumber = buildNumber,
                    channelId = channelId,
                    platformBrand = platformBrand,
                    platformOsVersion = platformOsVersion,
                    platformAndroidVersion = platformAndroidVersion,
                    model = model,
                    regionCode = regionCode,
                    adgModel = adgModel,
                    preview = preview,
                    unknownFields = unknownFields
                )
            }

            override fun encode(writer: ProtoWriter, value: SystemCondition) {
                // Fields are written in tag order, and a null value produces no bytes for its tag.
                // Absent fields therefore stay absent after a decode and encode round trip.
                STRING.encodeWithTag(writer, 1, value.packageName)
                INT32.encodeWithTag(writer, 2, value.versionCode)
                STRING.encodeWithTag(writer, 3, value.buildNumber)
                STRING.encodeWithTag(writer, 4, value.channelId)
                STRING.encodeWithTag(writer, 5, value.platformBrand)
                STRING.encodeWithTag(writer, 6, value.platformOsVersion)
                INT32.encodeWithTag(writer, 7, value.platformAndroidVersion)
                STRING.encodeWithTag(writer, 8, value.model)
                STRING.encodeWithTag(writer, 9, value.regionCode)
                INT32.encodeWithTag(writer, 10, value.adgModel)
                INT32.encodeWithTag(writer, 11, value.preview)
                // Unknown fields are appended raw after the known ones, so tags this class cannot
                // read survive re-encoding.
                writer.writeBytes(value.unknownFields)
            }

            override fun encodedSize(value: SystemCondition): Int {
                // The sum must equal, byte for byte, what encode writes, including the raw unknown
                // bytes, because it sets the length prefix when this message is nested. Any field
                // added to encode has to be added here too.
                return (STRING.encodedSizeWithTag(1, value.packageName)
                        + INT32.encodedSizeWithTag(2, value.versionCode)
                        + STRING.encodedSizeWithTag(3, value.buildNumber)
                        + STRING.encodedSizeWithTag(4, value.channelId)
                        + STRING.encodedSizeWithTag(5, value.platformBrand)
                        + STRING.encodedSizeWithTag(6, value.platformOsVersion)
                        + INT32.encodedSizeWithTag(7, value.platformAndroidVersion)
                        + STRING.encodedSizeWithTag(8, value.model)
                        + STRING.encodedSizeWithTag(9, value.regionCode)
                        + INT32.encodedSizeWithTag(10, value.adgModel)
                        + INT32.encodedSizeWithTag(11, value.preview)
                        + value.unknownFields.size)
            }

        }
    }
}
