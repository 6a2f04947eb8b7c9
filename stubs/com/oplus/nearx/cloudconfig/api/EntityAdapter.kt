// Stand-in for the NearX cloud-config SDK's entity adapter (an SDK core that no registry serves): turns a service
// method call into a config query and its result into the method's return value.
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.MethodParams
import java.lang.reflect.Type

interface EntityAdapter<T, R> {
    fun execute(s: String?, methodParams: MethodParams, args: Array<Any>): R?

    interface Factory {
        /** An adapter for that return type, or null when this factory does not handle it. */
        fun create(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfigCtrl): EntityAdapter<*, *>?
    }
}
