// Stand-in for the NearX cloud-config SDK's entity converter (an SDK core that no registry serves): turns a stored
// config row into the entity a service asks for.
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import java.lang.reflect.Type

interface EntityConverter<In, Out> {
    fun convert(value: In): Out?

    open class ConverterFactory {
        /** A converter from inType to outType, or null when this factory does not handle them. */
        open fun <In, Out : Any> entityConverter(retrofit: CloudConfigCtrl, inType: Type, outType: Type): EntityConverter<In, Out>? = null

        @Suppress("UNCHECKED_CAST")
        fun <In, Out> create(retrofit: CloudConfigCtrl, inType: Type, outType: Type): EntityConverter<In, Out>? =
            entityConverter<In, Any>(retrofit, inType, outType) as EntityConverter<In, Out>?
    }

    abstract class Factory : ConverterFactory()
}
