/*
 * Extends the miuix Fragment so that it hands out a LoaderManager from WpsLoaderManager keyed on
 * this fragment. It also clears a queued menu-invalidation callback before the view is destroyed.
 * The cleanup reads the private mDelegate field by reflection, then that object's
 * mInvalidateMenuRunnable, and removes the runnable from the activity window's decor view. Any
 * reflection failure is logged as a warning and ignored, so view destruction still goes on.
 */
package com.norvavio.mail.appcompat.app

import androidx.loader.app.LoaderManager
import androidx.loader.app.WpsLoaderManager
import com.velberia.emailcommon.Logging
import com.velberia.log.utils.LogUtils
import com.norvavio.multiwindow.utils.ReflectUtil

open class Fragment : miuix.appcompat.app.Fragment() {

    /**
     * 通过get lifecycle，建立与当前context的周期绑定，
     * 从而让loaderManager的周期与此fragment保持一致
     * */
    fun getLoaderManagerX(): LoaderManager = WpsLoaderManager.getInstance(this)

    /**
     * 销毁视图前，通过反射从decorView中移除mDelegate里的mInvalidateMenuRunnable
     * */
    override fun onDestroyView() {
        // Called before the superclass teardown so the queued runnable is taken off the decor view
        // first.
        removeInvalidateMenuRunnable()
        super.onDestroyView()
    }

    private fun removeInvalidateMenuRunnable() {
        try {
            // If findField gives null, the safe calls below leave the chain null and nothing is
            // removed.
            val mDelegate = ReflectUtil.findField(this, "mDelegate")
            mDelegate?.isAccessible = true
            val mFragmentActionBar = mDelegate?.get(this)
            if (mFragmentActionBar != null) {
                val mInvalidateMenuRunnable =
                    ReflectUtil.findField(mFragmentActionBar, "mInvalidateMenuRunnable")
                mInvalidateMenuRunnable?.isAccessible = true
                val runnable = mInvalidateMenuRunnable?.get(mFragmentActionBar)
                if (runnable != null) {
                    val activity = activity
                    if (activity != null) {
                        val window = activity.window
                        if (window != null) {
                            val decorView = window.decorView
                            if (decorView != null) {
                                // The cast throws ClassCastException if the field holds something
                                // other than a Runnable; the catch below handles it.
                                decorView.removeCallbacks(runnable as Runnable)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.w(Logging.LOG_TAG, "removeInvalidateMenuRunnable exception:$e")
        }
    }
}
