/*
 * Checks a service method's declared return type and turns the method into an invocable
 * ServiceMethod. Generic placeholders and void are rejected with IllegalArgumentException.
 * Accepted methods are delegated to ServiceMethodInvoker with their parsed parameters.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.bean.MethodParams
import com.oplus.nearx.cloudconfig.util.hasUnresolvableType

import java.lang.reflect.Method

abstract class ServiceMethod<out T> {
    companion object {
        fun <T> create(cloudConfigCtrl: CloudConfigCtrl, method: Method): ServiceMethod<T> {
            val returnType = method.genericReturnType
            if (hasUnresolvableType(returnType)) {
                throw IllegalArgumentException(
                    ("Method "
                            + method
                            + " return type must not include a type variable or wildcard: "
                            + returnType)
                )
            }
            // Void.TYPE is primitive void, so a method declared to return void fails here before
            // any adapter lookup.
            if (returnType == Void.TYPE) {
                throw IllegalArgumentException(method.toString() + " : Service methods cannot return void.")
            }
            return ServiceMethodInvoker.create<Any, T>(cloudConfigCtrl, method, MethodParams.parse(cloudConfigCtrl, method))
        }
    }

    /**
     * Implementations may return null.
     */
    abstract fun invoke(serviceName: String?, args: Array<Any>): T?
}
