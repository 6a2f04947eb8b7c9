/*
 * Builds and caches the per-method handlers behind config service proxies, and resolves each
 * service's name-and-number info through a per-service parser or the default one. Method handlers
 * are made once under a lock and then reused from a concurrent map. Parameter handlers come from
 * the first registered annotation parser that accepts an annotation. cloudConfigCtrl must be
 * assigned before any method handler, parameter handler or fileService is first used.
 */
package com.oplus.nearx.cloudconfig.proxy

import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.anotation.AnnotationParser
import com.oplus.nearx.cloudconfig.api.ConfigParser
import com.oplus.nearx.cloudconfig.api.IConfigParserRegister
import com.oplus.nearx.cloudconfig.impl.FileServiceImpl

import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ProxyManager : ConfigParser, IConfigParserRegister {

    lateinit var cloudConfigCtrl: CloudConfigCtrl
    private val serviceMethods = ConcurrentHashMap<Method, ServiceMethod<Any>>()
    private val annotationParsers = CopyOnWriteArrayList<AnnotationParser>()
    private val parsersByService = ConcurrentHashMap<Class<*>, ConfigParser>()
    private val serviceInfoCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()
    /**
     * Built on first access from cloudConfigCtrl, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal val fileService: FileServiceImpl by lazy { FileServiceImpl(cloudConfigCtrl, cloudConfigCtrl.logger) }

    companion object {
        internal fun ProxyManager.getServiceMethod(method: Method): ServiceMethod<Any> {
            return this.getOrCreateServiceMethod(method)
        }

    }

    /**
     * The lock makes ServiceMethod.create run at most once per Method, even when several threads
     * hit the same uncached method.
     */
    @Synchronized
    private fun getOrCreateServiceMethod(method: Method): ServiceMethod<Any> {
        return serviceMethods.getOrPut(method) {
            ServiceMethod.create(cloudConfigCtrl, method)
        }
    }

    /**
     * The first call for a class asks its registered parser, or the default one if none is
     * registered, and stores the pair. Later calls return the stored pair.
     */
    override fun getServiceInfo(service: Class<*>): Pair<String, Int> {
        return if (serviceInfoCache.containsKey(service)) {
            serviceInfoCache[service]!!
        } else {
            (parsersByService[service] ?: ConfigParser.defaultParser())
                .getServiceInfo(service).apply {
                    serviceInfoCache[service] = this
                }
        }
    }

    internal fun <H> createParameterHandler(

        method: Method, p: Int, type: Type, annotations: Array<out Annotation>, annotation: Annotation
    ): ParameterHandler<H>? {
        // List order decides which parser handles an annotation. Returns null when no parser
        // accepts it.
        return annotationParsers.firstOrNull {
            it.isSupported(annotation)
        }?.parseParameter<H>(cloudConfigCtrl, method, p, type, annotations, annotation)
    }

}
