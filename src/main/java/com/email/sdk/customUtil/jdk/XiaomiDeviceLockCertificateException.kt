/*
 * A CertificateException subtype that also carries a deviceUnlockUrl string, which stays empty
 * unless the two-argument constructor sets it.
 */
package com.email.sdk.customUtil.jdk

/**
 * 解决小米设备锁定账号问题
 */
class XiaomiDeviceLockCertificateException : CertificateException {

    var deviceUnlockUrl = ""

    constructor(message: String?) : super(message) {

    }

    constructor(message: String?,deviceUnlockUrl:String) : super(message) {
        this.deviceUnlockUrl = deviceUnlockUrl
    }

}
