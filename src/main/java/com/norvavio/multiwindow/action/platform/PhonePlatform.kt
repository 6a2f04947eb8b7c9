/*
 * Handset platform that supplies one slide direction for every transition, the nav_graph_mobile
 * navigation resources and a portrait lock. RobolectricTestPlatform extends it and keeps all of
 * this except the type.
 */
package com.norvavio.multiwindow.action.platform

import android.content.pm.ActivityInfo
import androidx.annotation.IdRes
import androidx.annotation.NavigationRes
import com.android.email.R

open class PhonePlatform : IPlatform {
    override val platformType: PlatformType
        get() = PlatformType.PHONE

    /**
     * All three sets are identical, entering from the right and popping back from the left. The
     * left set differs here from PadPlatform, where it is mirrored. A fresh instance is built on
     * every read.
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
                enterAnim = R.anim.slide_in_right,
                exitAnim = R.anim.slide_out_left,
                popEnterAnim = R.anim.slide_in_left,
                popExitAnim = R.anim.slide_out_right
            ),
            rightAnim = Anim(
                enterAnim = R.anim.slide_in_right,
                exitAnim = R.anim.slide_out_left,
                popEnterAnim = R.anim.slide_in_left,
                popExitAnim = R.anim.slide_out_right
            )
        )

    /**
     * Paired with nav_graph_mobile as the root ID. Changing one without the other would mismatch
     * the graph and its root.
     */
    @get:NavigationRes
    override val graphResId: Int
        get() = R.navigation.nav_graph_mobile

    @get:IdRes
    override val graphRootId: Int
        get() = R.id.nav_graph_mobile

    /**
     * Locks portrait even in multi-window, because the argument is ignored.
     */
    override fun getRequestedOrientation(isMultiWindow: Boolean): Int {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
