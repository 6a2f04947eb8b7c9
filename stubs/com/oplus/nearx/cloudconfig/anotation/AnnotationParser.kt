// Stand-in for the NearX cloud-config SDK's parameter-annotation parser (an SDK core that no registry serves).
package com.oplus.nearx.cloudconfig.anotation

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.proxy.ParameterHandler
import java.lang.reflect.Method
import java.lang.reflect.Type

interface AnnotationParser {
    fun isSupported(annotation: Annotation): Boolean

    fun <H> parseParameter(ctrl: CloudConfigCtrl, method: Method, p: Int, type: Type, annotations: Array<out Annotation>, annotation: Annotation): ParameterHandler<H>?
}
