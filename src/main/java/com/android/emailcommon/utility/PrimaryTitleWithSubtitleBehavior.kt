/*
 * Drives a collapsing title from how far a list inside an AppBarLayout has scrolled. When a nested
 * scroll starts, the behavior binds to the app bar and the scroll target. On each list scroll it
 * measures how far the first visible row sits above its resting top in window coordinates. That
 * distance becomes four fractions, each clamped to 0..1. applyScrollProgress uses them to resize
 * and reweight the title, pull the content up, fade and widen the divider, and move or hide the
 * subtitle. When isEnabled is false, most properties jump straight to their collapsed values.
 */
package com.android.emailcommon.utility

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.android.email.R
import com.android.email.utils.ToolbarUtils
import com.google.android.material.appbar.AppBarLayout
import java.util.Locale
import kotlin.math.roundToInt

class PrimaryTitleWithSubtitleBehavior(
    context: Context,
    attrs: AttributeSet?,
) : BaseTitleBehavior(context, attrs) {

    /**
     * Share of the full scroll range travelled, clamped to 0..1; e.g. y 150 with a scrollRange of
     * 300 gives 0.5.
     */
    private fun titleScrollFraction(y: Float) =
        (y / scrollRange).let { if (it > 1) 1f else if (it < 0) 0f else it }

    private fun collapseFraction(y: Float) =
        (y / lineAlphaRangeChangeOffset).let { if (it > 1) 1f else if (it < 0) 0f else it }

    /**
     * Inverse fraction within the combined offsets; e.g. a combined range of 100 and y 25 gives
     * 0.75. A y beyond the range yields 1 and a negative y yields 0. Always 0 while the subtitle
     * is hidden.
     */
    private fun subtitleFadeFraction(y: Float): Float = if (subtitleVisible) {
        (y / (lineAlphaRangeChangeOffset + dividerWidthChangeOffset))
            .let { if (it > 1) 1f else if (it < 0) 0f else 1f - it }
    } else {
        0f
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int,
    ): Boolean {
        // Only captures the app bar and scroll target; returning false means this behavior does
        // not take part in the nested scroll itself.
        bindTo(child, target)
        return false
    }

    /**
     * Divider widening starts after dividerWidthChangeOffset when enabled, or after
     * lineAlphaRangeChangeOffset otherwise, and spans dividerWidthChangeOffset; e.g. enabled,
     * offset 40 and y 60 gives (60 - 40) / 40 = 0.5.
     */
    private fun offsetFraction(y: Float): Float {
        val offset =
            (if (isEnabled) y - dividerWidthChangeOffset else y - lineAlphaRangeChangeOffset) /
                dividerWidthChangeOffset
        return offset.let { if (it > 1) 1f else if (it < 0) 0f else it }
    }

    override fun onListScroll() {
        // Reset on each call so that a view found on an earlier scroll is never measured again.
        contentView = null
        if (recyclerView?.childCount ?: 0 > 0) {
            val numChildren = recyclerView?.childCount ?: 0
            // Takes the first child in layout order that is VISIBLE; its window position stands
            // for the list's scroll position.
            for (i in 0..<numChildren) {
                if (recyclerView?.getChildAt(i)?.visibility == View.VISIBLE) {
                    contentView = recyclerView?.getChildAt(i)
                    break
                }
            }
        }

        // With no children, or none visible, the RecyclerView itself is measured instead.
        if (contentView == null) {
            contentView = recyclerView
        }
        contentView?.getLocationInWindow(location)

        // How far the content has moved up from its resting top, less the divider height; e.g.
        // contentTopOffset 400, window y 250 and divider 2 give 148. The value is negative while
        // the content sits below rest, and the fraction helpers clamp that to 0.
        val contentOffset = (contentTopOffset - location[1] - dividerHeight).toFloat()
        val titleFraction = titleScrollFraction(contentOffset)
        val alpha = collapseFraction(contentOffset)
        val widthFraction = offsetFraction(contentOffset)
        val subtitleAlpha = subtitleFadeFraction(contentOffset)

        applyScrollProgress(titleFraction, alpha, widthFraction, subtitleAlpha)
    }

    @VisibleForTesting
    fun updateToolbarTextColors(twC_widthFraction: Float) {
        if (isEnabled) {
            toolbar?.setTitleTextColor(
                if (twC_widthFraction == 1f) {
                    Color.argb(
                        255,
                        Color.red(primaryColor),
                        Color.green(primaryColor),
                        Color.blue(primaryColor),
                    )
                } else {
                    Color.argb(0, 0, 0, 0)
                },
            )

            toolbar?.setSubtitleTextColor(
                if (twC_widthFraction == 1f) {
                    Color.argb(
                        140,
                        Color.red(secondaryColor),
                        Color.green(secondaryColor),
                        Color.blue(secondaryColor),
                    )
                } else {
                    Color.argb(0, 0, 0, 0)
                },
            )
        } else {
            toolbar?.setTitleTextColor(
                Color.argb(
                    255,
                    Color.red(primaryColor),
                    Color.green(primaryColor),
                    Color.blue(primaryColor),
                ),
            )

            toolbar?.setSubtitleTextColor(
                Color.argb(
                    140,
                    Color.red(secondaryColor),
                    Color.green(secondaryColor),
                    Color.blue(secondaryColor),
                ),
            )
        }
        ToolbarUtils.setTitleAccessibility(toolbar, twC_widthFraction == 0f)
    }

    private fun applyScrollProgress(
        y: Float,
        collapseFraction: Float,
        offsetFraction: Float,
        subtitleAlphaFraction: Float,
    ) {
        // Receives the title scroll fraction, so the toolbar's own title appears exactly when the
        // large title hides at y 1.
        updateToolbarTextColors(y)

        // Divider side margins shrink from margin to 0 as offsetFraction goes from 0 to 1; e.g.
        // margin 24 at 0.25 leaves 18 on each side. Reassigning layoutParams makes the change take
        // effect.
        dividerLine?.let { dt ->
            dividerLineParams?.let { lp ->
                lp.marginStart = (margin * (1 - offsetFraction)).toInt()
                lp.marginEnd = (margin * (1 - offsetFraction)).toInt()
            }
            dt.alpha = collapseFraction

            dt.layoutParams = dividerLineParams
        }

        contentLayout?.let { contentLayout ->
            val lp = contentLayout.layoutParams as AppBarLayout.LayoutParams
            // Content is pulled up by the top margin that matches the subtitle state: in
            // proportion to y when enabled, fully when not. E.g. titleMarginTop 40 at y 0.5 gives
            // -20.
            lp.topMargin = if (subtitleVisible) {
                if (isEnabled) {
                    (-(titleWithSubtitleMarginTop * y)).toInt()
                } else {
                    -titleWithSubtitleMarginTop.toInt()
                }
            } else {
                if (isEnabled) {
                    (-(titleMarginTop * y)).toInt()
                } else {
                    -titleMarginTop.toInt()
                }
            }
            contentLayout.layoutParams = lp
        }

        titleText?.let {
            if (isEnabled) {
                // Font weight is stepped in units of 50 so it matches a cached typeface
                val fontVariationFraction =
                    if (y == 0f) {
                        titleInitFontVariation
                    } else {
                        // With an initial weight of 750, a final weight of 350 and y of 0.3, 400 *
                        // 0.3 = 120 rounds down to 100, giving 650.
                        titleInitFontVariation -
                            ((titleInitFontVariation - titleFinalFontVariation) * y).toInt() / 50 * 50
                    }
                val fontVariationWeightFraction =
                    TitleTypeface.getTypefaceForWeight(fontVariationFraction)

                // The typeface and text size are written only when they differ, which skips
                // redundant writes on every scroll event.
                if (fontVariationWeightFraction != it.paint.typeface) {
                    it.paint.typeface = fontVariationWeightFraction
                }

                // Text size moves linearly from titleInitTextSize at y 0 to titleFinalTextSize at
                // y 1, rounded to whole pixels; e.g. 32 to 20 at y 0.5 gives 26.
                val fractionOfFinalLineHeightChange =
                    (titleFinalTextSize + ((1 - y) * (titleInitTextSize - titleFinalTextSize))).roundToInt()

                if (fractionOfFinalLineHeightChange != it.paint.textSize.toInt()) {
                    it.paint.textSize = fractionOfFinalLineHeightChange.toFloat()
                }

                // The large title stays opaque until full collapse, when it hides and the toolbar
                // title takes over.
                it.alpha = if (y == 1f) {
                    0f
                } else {
                    1f
                }

                val lp = it.layoutParams as LinearLayout.LayoutParams

                // Height and width shrink linearly toward titleFinalHeight and titleWidthDiff as y
                // reaches 1.
                lp.height =
                    (titleInitHeight - ((titleInitHeight - titleFinalHeight) * y)).toInt()

                // With stateFlag set, the title is indented by up to titleEditModeMargin as it
                // collapses; otherwise it has no start margin.
                if (stateFlag) {
                    lp.marginStart = (titleEditModeMargin * y).toInt()
                } else {
                    lp.marginStart = 0
                }

                // With a subtitle shown, the title has no bottom margin; otherwise its current
                // margin is kept.
                lp.bottomMargin =
                    if (subtitleVisible) {
                        0
                    } else {
                        lp.bottomMargin
                    }

                lp.width = (
                    appBarWidth - ((appBarWidth - titleWidthDiff) * y)
                    ).toInt()

                it.layoutParams = lp
            } else {
                // Disabled: the large title is hidden and set to its collapsed height at once.
                it.alpha = 0f

                val lp = it.layoutParams as LinearLayout.LayoutParams

                lp.height = titleFinalHeight

                lp.bottomMargin = if (subtitleVisible) {
                    0
                } else {
                    lp.bottomMargin
                }

                it.layoutParams = lp
            }

            // Only for English locales, the medium style is reapplied, then the colour is set
            // after it so the colour wins. Text alpha is 255 at y 0; otherwise it is max(140, 255
            // * y). E.g. y 0.3 gives 140 and y 0.8 gives 204.
            val locale = it.resources.configuration.locales.get(0)
            if (Locale.ENGLISH.language == locale.language) {
                it.setTextAppearance(R.style.FontMediumStyle)
                it.setTextColor(
                    Color.argb(
                        if (y != 0f) {
                            maxOf(140, (255 * y).toInt())
                        } else {
                            255
                        },
                        Color.red(primaryColor),
                        Color.green(primaryColor),
                        Color.blue(primaryColor),
                    ),
                )
            }
        }

        // The subtitle's bottom margin moves from titleInitMarginBottom toward
        // subtitleFinalMarginBottom with y, and the subtitle hides at full collapse; when
        // disabled, the final values apply directly.
        subtitleText?.let {
            if (subtitleVisible) {
                if (isEnabled) {
                    val lp = it.layoutParams as LinearLayout.LayoutParams

                    if (stateFlag) {
                        lp.marginStart = (titleEditModeMargin * y).toInt()
                    } else {
                        lp.marginStart = 0
                    }

                    lp.bottomMargin = (
                        titleInitMarginBottom -
                            ((titleInitMarginBottom - subtitleFinalMarginBottom) * y)
                        ).toInt()
                    lp.topMargin = 0
                    it.layoutParams = lp

                    it.alpha = if (y == 1f) {
                        0f
                    } else {
                        1f
                    }
                } else {
                    val lp = it.layoutParams as LinearLayout.LayoutParams
                    lp.bottomMargin = subtitleFinalMarginBottom
                    lp.topMargin = 0
                    it.layoutParams = lp

                    it.alpha = 0f
                }
            }
            // Visibility is set on every call, so a hidden subtitle is GONE and takes no space,
            // whatever the branches above did.
            it.visibility = if (subtitleVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
