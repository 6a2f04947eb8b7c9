// Stand-in for the NearX cloud-config SDK's built-in config source (an SDK core that no registry serves): the bytes
// of a config package that ships with the app.
package com.oplus.nearx.cloudconfig.api

interface IHardcodeSources {
    fun load(): ByteArray
}
