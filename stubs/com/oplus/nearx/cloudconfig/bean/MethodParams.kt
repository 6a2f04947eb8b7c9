// Stand-in for the NearX cloud-config SDK's parsed service method (an SDK core that no registry serves): the config
// a method reads and a handler for each of its annotated parameters.
package com.oplus.nearx.cloudconfig.bean

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.proxy.ParameterHandler
import java.lang.reflect.Method

class MethodParams(val configCode: String, val parameterHandlers: Array<ParameterHandler<Any>?>?) {
    companion object {
        fun parse(ctrl: CloudConfigCtrl, method: Method): MethodParams {
            val types = method.genericParameterTypes
            val handlers = Array(types.size) { i ->
                method.parameterAnnotations[i].firstNotNullOfOrNull { annotation ->
                    ctrl.createParameterHandler<Any>(method, i, types[i], method.parameterAnnotations[i], annotation)
                }
            }
            return MethodParams(ctrl.getServiceInfo(method.declaringClass).first, handlers)
        }
    }
}
