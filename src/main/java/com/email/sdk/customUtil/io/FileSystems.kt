package com.email.sdk.customUtil.io

import java.io.File
import okio.FileSystem
import okio.Path

/**
 * Files of the SDK on the system file system: a file in a folder, a file by its path, a new
 * temporary file.
 */
object FileSystems {

    /** The file [name] in the folder [directory]. */
    @JvmStatic
    fun resolve(directory: String, name: String): PathFileSystem = fromPath(File(directory, name).path)

    @JvmStatic
    fun fromPath(path: String): PathFileSystem = PathFileSystem(path, FileSystem.SYSTEM)

    /** A new empty file in [directory] whose name starts with [prefix] and ends with [suffix]. */
    @JvmStatic
    fun createTempFile(prefix: String, suffix: String, directory: Path): PathFileSystem {
        val folder = directory.toFile().apply { mkdirs() }
        return fromPath(File.createTempFile(prefix, suffix, folder).path)
    }
}
