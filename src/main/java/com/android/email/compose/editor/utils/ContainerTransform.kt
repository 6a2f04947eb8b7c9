/*
 * Makes the Material container transform start from a separately set container view: after the
 * superclass captures start values, the bounds entry is replaced with that view's on-screen
 * rectangle. The view is held weakly; if it is null or has been collected, the captured bounds
 * stay.
 */
package com.android.email.compose.editor.utils

import android.graphics.RectF
import android.transition.TransitionValues
import android.view.View
import com.google.android.material.transition.MaterialContainerTransform
import java.lang.ref.WeakReference

/**
 * 起始边界取自指定容器视图的容器过渡
 *
 */
class ContainerTransform : MaterialContainerTransform() {
    private var containerRef: WeakReference<View>? = null

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        containerRef?.let {
            val view = it.get()
            if (null != view) {
                val locationsOnScreen = IntArray(2)
                view.getLocationOnScreen(locationsOnScreen)
                // For example, a 200x100 view at screen position (40, 300) yields RectF(40, 300,
                // 240, 400).
                transitionValues.values[PROP_BOUNDS] = RectF(
                    locationsOnScreen[0].toFloat(),
                    locationsOnScreen[1].toFloat(),
                    (locationsOnScreen[0] + view.width).toFloat(),
                    (locationsOnScreen[1] + view.height).toFloat()
                )
            }
        }
    }

    fun setContainerView(view: View?) {
        containerRef = WeakReference(view)
    }

    companion object {
        private const val PROP_BOUNDS = "materialContainerTransition:bounds"
    }
}
