/*
 * Routes each call on a service proxy. Object methods run on the handler itself, and all other
 * methods go to the cached ServiceMethod together with serviceName.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.proxy.ProxyManager.Companion.getServiceMethod

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
* Proxy Service Callback Handler.
*/
class ServiceInvocationHandler : InvocationHandler {
    lateinit var proxyManager: ProxyManager
    var defaultArgs: Array<Any>? = null
    lateinit var serviceName: String

    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {

        // Methods declared by Object are invoked on the handler itself
        if (method.declaringClass == Any::class.java) {
            return method.invoke(this, *(args ?: defaultArgs!!))
        }
        // When args is null, defaultArgs must be set, or the !! throws NullPointerException.
        return proxyManager.getServiceMethod(method).invoke(serviceName, args ?: defaultArgs!!)
    }

}
