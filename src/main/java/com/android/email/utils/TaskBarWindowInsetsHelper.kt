/*
 * Adjusts a view's bottom padding and the activity's navigation bar colour from window insets, but
 * only when the task bar feature is supported and the platform is below VANILLA_ICE_CREAM.
 * setupTaskBarInsets installs an inset listener that sends every inset dispatch to
 * applyTaskBarPadding. That method reads the navigation bar's bottom inset, ignoring visibility,
 * and compares it with a dimension limit. It either pads the view by that inset and paints the bar
 * white, or clears the padding and then hands the colour to the listener or makes the bar
 * transparent.
 */
package com.android.email.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Insets
import android.os.Build
import android.view.View
import android.view.WindowInsets
import com.android.email.R
import com.android.email.oplusui.utils.NavigationBarUtil
import kotlin.jvm.JvmStatic

object TaskBarWindowInsetsHelper {

   interface UpdateNavigationBarColorListener {
      fun onNavigationBarColorUpdate()
   }

   interface TaskBarUpDownFinishListener {
      fun onUpDownFinish()
   }

   @JvmStatic
   fun setupTaskBarInsets(
      activity: Activity,
      view: View,
      listener: UpdateNavigationBarColorListener?,
      finishListener: TaskBarUpDownFinishListener?
   ) {
      // Finishing or destroyed activities get no listener, and on VANILLA_ICE_CREAM and newer the
      // view's padding is never touched here.
      if (!activity.isFinishing && !activity.isDestroyed && AppFeatureHelperUtils.isSupportTaskBar(
            activity
         ) && !AndroidVersion.isAtLeast(
            Build.VERSION_CODES.VANILLA_ICE_CREAM
         )
      ) {
         view.setOnApplyWindowInsetsListener { v, insets ->
            applyTaskBarPadding(activity, v, insets, listener, finishListener)
         }
      }
   }

   @JvmStatic
   fun getBottomInset(it: Insets): Int {
      return it.bottom
   }

   @JvmStatic
   @SuppressLint("NewApi")
   fun applyTaskBarPadding(
      activity: Activity,
      view: View,
      insets: WindowInsets,
      listener: UpdateNavigationBarColorListener?,
      finishListener: TaskBarUpDownFinishListener?
   ): WindowInsets {
      // getInsetsIgnoringVisibility needs R, so on older releases the insets pass through
      // unchanged and no padding is applied.
      if (!AndroidVersion.isAtLeast(Build.VERSION_CODES.R)) return insets
      val navigationInsets = insets.getInsetsIgnoringVisibility(
         WindowInsets.Type.navigationBars()
      )

      // Because visibility is ignored, a hidden navigation bar still reports its height here; 0
      // means no bar at all.
      val bottom = getBottomInset(navigationInsets)
      val limit =
         ResourcesUtils.getDimensionPixelSize(R.dimen.navigation_gesture_taskbar_limit)
      val removeHeight = NavigationBarUtil.getScreenNavigationBarHeight()
      LogUtils.debug(
         "TaskBarWindowInsetsHelper",
         "getViewWindowInsets: bottom\uff1a$bottom ,limit: $limit ,height $removeHeight"
      )
      if (bottom == 0) {
         // reset padding if no navigation bar was found
         view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            0
         )
         return insets
      }

      // Example: with a limit of 20 px, a bottom of 48 pads the view by 48 and paints the bar
      // white, while a bottom of 16 sets the padding to 0.
      if (bottom > limit) {
            // apply padding when view could detect navigation bar
            view.setPadding(
               view.paddingLeft,
               view.paddingTop,
               view.paddingRight,
               bottom
            )
            activity.window.navigationBarColor = Color.WHITE
            activity.window.isNavigationBarContrastEnforced = false
         } else {
            // reset padding if view could not detect navigation bar
            view.setPadding(
               view.paddingLeft,
               view.paddingTop,
               view.paddingRight,
               0
            )
            // The screen navigation bar height is checked against the same limit to decide whether
            // a tall bar exists that this inset did not report.
            if (removeHeight > limit) {
               // let the listener update the navigation bar color and stop listening for insets
               listener?.onNavigationBarColorUpdate()
               // After detaching, later inset changes no longer reach this method, so the colour
               // set by the listener is not overwritten.
               view.setOnApplyWindowInsetsListener(null)
            } else {
               activity.window.navigationBarColor = Color.TRANSPARENT
               activity.window.isNavigationBarContrastEnforced = false
            }
         }
         // Notified after both the padded and the cleared branch, but not on the early return when
         // bottom is 0.
         finishListener?.onUpDownFinish()
      return insets
   }
}
