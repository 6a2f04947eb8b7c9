// Stand-in for the NearX SDKs' constants (an SDK core that no registry serves): the key that config packages are
// signed with. The packages this build reads ship with the app or stay on the device, unsigned: no key.
package com.oplus.nearx.env

import com.oplus.nearx.cloudconfig.api.ICloudConfig

object ConstEnv {
    fun getSignatureKey(cloudConfig: ICloudConfig): String = ""
}
