/*
 * Caches the latest file per config id and pushes file changes to per-id observables.
 * watchProvider hooks a listener into file-based providers, and each listener updates fileCache
 * and emits to the observable for that id. observeFile creates that observable on demand and
 * replays the cached file to each new subscriber.
 */
package com.oplus.nearx.cloudconfig.impl

import com.oplus.common.Logger
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.EntityProvider
import com.oplus.nearx.cloudconfig.api.FileService
import com.oplus.nearx.cloudconfig.observable.Observable
import com.oplus.nearx.cloudconfig.observable.OnSubscribe
import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal class FileServiceImpl(private val cloudConfig: CloudConfigCtrl, private val logger: Logger) : FileService {
    private val fileCache = ConcurrentHashMap<String, File>()
    /**
     * 等待订阅的observer容器
     */
    private val observers = ConcurrentHashMap<String, Observable<File>>()

    private fun log(o: Any, tag: String) {
        logger.d(tag, o.toString())
    }

    /**
     * One shared observable per config id; disposing it removes the map entry, so the next call
     * builds a fresh one.
     */
    override fun observeFile(configId: String): Observable<File> =
        observers.getOrPut(configId) {
            Observable.create(OnSubscribe<File> { subscriber ->
                fileCache[configId]?.let { subscriber(it) }
            }, {
                observers.remove(configId)
            })
        }

    fun watchProvider(provider: EntityProvider<*>) {
        if (provider is EntityFileProvider) {
            provider.setFileListener { configId, file ->
                if (fileCache[configId] != file) {
                    fileCache[configId] = file
                    observers.filter {
                        it.key == configId
                    }.forEach {
                        it.value.emit(file)
                    }
                    log("on File configChanged: $configId -> $file ..", "FileService")
                }
            }
        }
        // Both branches use the same listener body; a provider matching neither type is left
        // unwatched.
        if (provider is EntityPluginFileProvider) {
            provider.setFileListener { configId: String, file: File ->
                if (fileCache[configId] != file) {
                    fileCache[configId] = file
                    observers.filter {
                        it.key == configId
                    }.forEach {
                        it.value.emit(file)
                    }
                    log("on File configChanged: $configId -> $file ..", "FileService")
                }
            }
        }
    }
}
