/*
 * Holds nine typeface slots for the collapsing title, looked up by weight during scroll updates.
 * applyTitleTypeface fills each empty slot by writing a 'wght' variation string to the view's
 * paint and then creating a typeface from the view's typeface. The weights used depend on the
 * platform version. getTypefaceForWeight maps nine weight keys onto the slots and returns null
 * until they are filled.
 */
package com.android.emailcommon.utility

import android.graphics.Typeface
import android.os.Build
import android.widget.TextView

object TitleTypeface {
    /**
     * Slots are in ascending weight order. Each is filled at most once and never cleared, so the
     * first caller's view and platform decide what they hold.
     */
    private var weightTypeface1: Typeface? = null
    private var weightTypeface2: Typeface? = null
    private var weightTypeface3: Typeface? = null
    private var weightTypeface4: Typeface? = null
    private var weightTypeface5: Typeface? = null
    private var weightTypeface6: Typeface? = null
    private var weightTypeface7: Typeface? = null
    private var weightTypeface8: Typeface? = null
    private var weightTypeface9: Typeface? = null

    /**
     * Creates and caches one typeface per title weight step from the given view's typeface,
     * using the weight range that fits the running platform version.
     *
     * @param textView The TextView whose typeface and paint are used to create the typefaces.
     */
    fun applyTitleTypeface(textView: TextView) {
        // Platforms above UPSIDE_DOWN_CAKE get a lower, finer set of weights, 266 to 533. Older
        // ones get 350 to 750 in steps of 50.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            loadModernWeights(textView)
        } else {
            loadLegacyWeights(textView)
        }
    }

    /**
     * Each slot is filled only while it is null, so repeat calls change nothing. When all slots
     * were empty, the paint is left with the last string written, 'wght' 533.
     */
    private fun loadModernWeights(textView: TextView) {
        if (weightTypeface1 == null) {
            textView.paint.fontVariationSettings = "'wght' 266"
            weightTypeface1 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface2 == null) {
            textView.paint.fontVariationSettings = "'wght' 300"
            weightTypeface2 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface3 == null) {
            textView.paint.fontVariationSettings = "'wght' 333"
            weightTypeface3 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface4 == null) {
            textView.paint.fontVariationSettings = "'wght' 366"
            weightTypeface4 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface5 == null) {
            textView.paint.fontVariationSettings = "'wght' 400"
            weightTypeface5 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface6 == null) {
            textView.paint.fontVariationSettings = "'wght' 433"
            weightTypeface6 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface7 == null) {
            textView.paint.fontVariationSettings = "'wght' 466"
            weightTypeface7 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface8 == null) {
            textView.paint.fontVariationSettings = "'wght' 500"
            weightTypeface8 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface9 == null) {
            textView.paint.fontVariationSettings = "'wght' 533"
            weightTypeface9 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
    }

    /**
     * Same pattern with weights 350 to 750 in steps of 50, which are the same numbers
     * getTypefaceForWeight uses as keys; the paint keeps 'wght' 750 afterwards.
     */
    private fun loadLegacyWeights(textView: TextView) {
        if (weightTypeface1 == null) {
            textView.paint.fontVariationSettings = "'wght' 350"
            weightTypeface1 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface2 == null) {
            textView.paint.fontVariationSettings = "'wght' 400"
            weightTypeface2 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface3 == null) {
            textView.paint.fontVariationSettings = "'wght' 450"
            weightTypeface3 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface4 == null) {
            textView.paint.fontVariationSettings = "'wght' 500"
            weightTypeface4 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface5 == null) {
            textView.paint.fontVariationSettings = "'wght' 550"
            weightTypeface5 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface6 == null) {
            textView.paint.fontVariationSettings = "'wght' 600"
            weightTypeface6 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface7 == null) {
            textView.paint.fontVariationSettings = "'wght' 650"
            weightTypeface7 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface8 == null) {
            textView.paint.fontVariationSettings = "'wght' 700"
            weightTypeface8 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }

        if (weightTypeface9 == null) {
            textView.paint.fontVariationSettings = "'wght' 750"
            weightTypeface9 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
    }

    /**
     * Maps weights 350 to 750, in steps of 50, to slots one to nine in order, whichever platform
     * filled them. On newer platforms, 350 therefore returns the slot created after 'wght' 266 was
     * set. Any other weight, or a slot not yet filled, gives null.
     */
    fun getTypefaceForWeight(weight: Int): Typeface? =
        when (weight) {
            350 -> weightTypeface1
            400 -> weightTypeface2
            450 -> weightTypeface3
            500 -> weightTypeface4
            550 -> weightTypeface5
            600 -> weightTypeface6
            650 -> weightTypeface7
            700 -> weightTypeface8
            750 -> weightTypeface9
            else -> null
        }
}
