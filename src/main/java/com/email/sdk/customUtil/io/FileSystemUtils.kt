package com.email.sdk.customUtil.io

import com.email.sdk.core.AppContextProvider
import java.io.File
import java.util.UUID
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

/**
 * The SDK's places in the file system on this platform: the app's files and cache folders, the
 * temporary folder, and a path resolved to the SDK's file handle on the system file system.
 */
object FileSystemUtils {

    /** The app's own files folder. */
    @JvmStatic
    fun rootPath(): String = AppContextProvider.getContext().filesDir.path

    /** The app's cache folder. */
    @JvmStatic
    fun cacheRoot(): String = AppContextProvider.getContext().cacheDir.path

    /** The folder for temporary files: the app's cache folder. */
    @JvmStatic
    fun tempDirectory(): Path = cacheRoot().toPath()

    @JvmStatic
    fun separator(): String = File.separator

    /** A new unique id (a calendar event's uid). */
    @JvmStatic
    fun newUid(): String = UUID.randomUUID().toString()

    /** The file at [path], its path made canonical, on the system file system. */
    @JvmStatic
    fun resolve(path: String): PathFileSystem = PathFileSystem(File(path).canonicalPath, FileSystem.SYSTEM)
}
