/*
 * Holds one path string, converted once to an okio Path, and runs each existence check, listing,
 * directory creation, deletion and stream opening on it through BlockingRunner.run against the
 * given okio FileSystem. createDirectory is the only method that acts on a path the caller passes
 * in; the rest use the stored path.
 */
package com.email.sdk.customUtil.io

import okio.FileSystem
import okio.Path
import okio.Sink
import okio.Source
import okio.Path.Companion.toPath

class PathFileSystem(val path: String, private val fileSystem: FileSystem) {

    private val canonicalPath: Path = path.toPath()

    fun createDirectory(dir: Path, mustCreate: Boolean) {
        BlockingRunner.run { fileSystem.createDirectory(dir, mustCreate) }
    }

    fun delete(mustExist: Boolean) {
        BlockingRunner.run { fileSystem.delete(canonicalPath, mustExist) }
    }


    /** The file, or the folder with all it holds. */
    fun deleteRecursively() {
        // mustExist is false, so a path that is already gone raises no error.
        BlockingRunner.run { fileSystem.deleteRecursively(canonicalPath, false) }
    }

    fun deleteOnExit() {
        // This deletes now, and mustExist is false, so a missing path is not an error.
        BlockingRunner.run { this.delete(false) }
    }

    fun exists(): Boolean {
        return BlockingRunner.run {
            fileSystem.exists(canonicalPath)
        }
    }

    fun listOrNull(): List<Path>? {
        return BlockingRunner.run {
            fileSystem.listOrNull(canonicalPath)
        }
    }

    fun createDirectories() {
        // Because mustCreate is false, directories that already exist are accepted.
        BlockingRunner.run { fileSystem.createDirectories(canonicalPath, mustCreate = false) }
    }


    fun sink(mustCreate: Boolean): Sink {
        return BlockingRunner.run { fileSystem.sink(canonicalPath, mustCreate) }
    }

    fun source(): Source {
        return BlockingRunner.run { fileSystem.source(canonicalPath) }
    }

}
