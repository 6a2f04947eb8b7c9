// Stand-in for the NearX cloud-config SDK's file service (an SDK core that no registry serves): the file of a
// file-type config, as it changes.
package com.oplus.nearx.cloudconfig.api

import com.oplus.nearx.cloudconfig.observable.Observable
import java.io.File

internal interface FileService {
    fun observeFile(configId: String): Observable<File>
}
