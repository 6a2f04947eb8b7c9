/*
 * Service registry keyed by class name; registering a class again replaces its instance, and
 * getService returns null when nothing is registered.
 */
package com.oplus.nearx.cloudconfig

import com.oplus.nearx.cloudconfig.api.ServiceProvider
import java.util.concurrent.ConcurrentHashMap

internal class NearXServiceManager : ServiceProvider {
    override fun <T> getService(clazz: Class<T>): T? {
        return services[clazz.name] as? T
    }

    fun <T : Any> register(clazz: Class<T>, service: T) {
        services[clazz.name] = service
    }

    private val services = ConcurrentHashMap<String, Any>()
}
