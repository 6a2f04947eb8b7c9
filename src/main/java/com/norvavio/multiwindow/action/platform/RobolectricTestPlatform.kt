/*
 * Inherits all phone behavior but reports ROBOLECTRIC_TEST, so isPhone returns false.
 */
package com.norvavio.multiwindow.action.platform

class RobolectricTestPlatform : PhonePlatform() {
    override val platformType: PlatformType
        get() = PlatformType.ROBOLECTRIC_TEST
}
