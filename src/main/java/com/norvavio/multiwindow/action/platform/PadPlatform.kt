/*
 * Tablet-style platform that supplies slide animations, the nav_graph navigation resources and an
 * unlocked orientation. G18Platform extends it, inherits its animations and graph, and overrides
 * only the type and orientation.
 */
package com.norvavio.multiwindow.action.platform

import android.content.pm.ActivityInfo
import androidx.annotation.IdRes
import androidx.annotation.NavigationRes
import com.android.email.R

open class PadPlatform : IPlatform {
    override val platformType: PlatformType
        get() = PlatformType.PAD

    /**
     * A new Anims is built on every read, so callers should not cache by identity. leftAnim
     * mirrors the other two: it enters from the left and exits to the right, and its pop pair
     * reverses that.
     */
    override val anim: Anims
        get() = Anims(
            hostAnim = Anim(
                enterAnim = R.anim.slide_in_right,
                exitAnim = R.anim.slide_out_left,
                popEnterAnim = R.anim.slide_in_left,
                popExitAnim = R.anim.slide_out_right
            ),
            leftAnim = Anim(
                enterAnim = R.anim.slide_in_left,
                exitAnim = R.anim.slide_out_right,
                popEnterAnim = R.anim.slide_in_right,
                popExitAnim = R.anim.slide_out_left
            ),
            rightAnim = Anim(
                enterAnim = R.anim.slide_in_right,
                exitAnim = R.anim.slide_out_left,
                popEnterAnim = R.anim.slide_in_left,
                popExitAnim = R.anim.slide_out_right
            )
        )

    /**
     * Resource and root IDs both point at nav_graph, so they must change together.
     */
    @get:NavigationRes
    override val graphResId: Int
        get() = R.navigation.nav_graph

    @get:IdRes
    override val graphRootId: Int
        get() = R.id.nav_graph

    /**
     * Orientation is unlocked whatever isMultiWindow says.
     */
    override fun getRequestedOrientation(isMultiWindow: Boolean): Int {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
