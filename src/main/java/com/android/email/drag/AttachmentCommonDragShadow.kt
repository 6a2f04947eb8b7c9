/*
 * Builds the drag shadow for one or more attachments. The constructor picks and scales the
 * content, inflates a wrapper layout around it and fixes the shadow's pixel size in advance. The
 * content is either a scaled live view (ViewDefaultShadowContent) or a bitmap snapshot
 * (BitmapDefaultShadowContent), bound into ShadowWrapperView, and a count badge is set up for
 * multi-item drags. The drag framework then takes the stored size from onProvideShadowMetrics and
 * calls onDrawShadow, which lays out the inflated layout to the canvas bounds, draws it and
 * releases the content.
 */
package com.android.email.drag

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.garberex.appcompat.reddot.COUIHintRedDot
import java.lang.ref.WeakReference

@SuppressLint("InflateParams")
class AttachmentCommonDragShadow(
    view: View,
    private val attachmentCount: Int,
    preferView: Boolean,
    radius: Float?,
    backgroundColor: Int?,
    compact: Boolean,
) : View.DragShadowBuilder(view) {
    /**
     * Multiplier applied to the source view's size and to the computed scale; at 1 it leaves both
     * unchanged.
     */
    private val baseScale = 1f
    private var padding: Float
    private val marginEnd: Float
    private val marginTop: Int
    private val contentScale: Float
    private val shadowWidth: Int
    private val shadowHeight: Int
    /**
     * A weak reference to the inflated layout; the layout is also held strongly by rootView so it
     * stays alive until the shadow is drawn.
     */
    private val rootViewRef: WeakReference<View>
    private val rootView: View
    /**
     * Shows the badge only for drags of two or more items: 3 attachments show 3, and a single one
     * hides the badge. A layout without the badge view is left untouched.
     */
    private fun setupCountDot(root: View) {
        val countDot =
            root.findViewById<COUIHintRedDot>(R.id.dragshadow_item_count)
                ?: return
        countDot.setPointMode(2)
        if (attachmentCount > 1) {
            countDot.setPointNumber(attachmentCount)
            countDot.visibility = View.VISIBLE
        } else {
            countDot.visibility = View.GONE
        }
    }

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
        // Kotlin's index-set syntax calls Point.set(x, y), so the shadow is shadowWidth by
        // shadowHeight and the touch point sits at its centre.
        outShadowSize[shadowWidth] = shadowHeight
        outShadowTouchPoint[shadowWidth / 2] = shadowHeight / 2
    }

    /**
     * Measures the layout with EXACTLY specs equal to the clip bounds, so it fills the size
     * reported in onProvideShadowMetrics. If the weak reference has been cleared, nothing is
     * drawn.
     */
    override fun onDrawShadow(canvas: Canvas) {
        val bounds = canvas.clipBounds
        val root = rootViewRef.get() ?: return
        val widthMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(bounds.right - bounds.left, View.MeasureSpec.EXACTLY)
        val heightMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(bounds.bottom - bounds.top, View.MeasureSpec.EXACTLY)
        root.measure(widthMeasureSpec, heightMeasureSpec)
        val wrapperView = root.findViewById<ShadowWrapperView>(R.id.shadow_content)
        wrapperView.layoutGridView()
        root.layout(bounds.left, bounds.top, bounds.right, bounds.bottom)
        root.draw(canvas)
        val shadowContent = wrapperView.shadowContent
        // Release follows the draw; for bitmap content this recycles the snapshot.
        shadowContent?.release()
    }

    companion object {
    }

    init {
        val context = view.context

        // compute content scale
        val (scale, isMax) = ShadowContentHelper.computeScale(
            context, (view.width * baseScale).toInt(), (view.height * baseScale).toInt()
        )
        contentScale = scale * baseScale
        padding = ResourcesUtils.getDimensionPixelOffset(R.dimen.drag_shadow_item_layout_padding).toFloat()
        // Padding grows only with enlarging scales: 8px at scale 1.5 becomes 12px, while at scale
        // 0.8 it stays 8px.
        padding = if (contentScale > 1.0f) {
            padding * contentScale
        } else {
            padding
        }

        marginEnd =
            ResourcesUtils.getDimensionPixelOffset(R.dimen.drag_shadow_item_layout_margin_end)
                .toFloat()
        marginTop = ResourcesUtils.getDimensionPixelOffset(R.dimen.drag_shadow_item_layout_margin_top)

        val layoutView =
            LayoutInflater.from(view.context).inflate(R.layout.drawshadow_item_layout, null)
        val wrapperView: ShadowWrapperView = layoutView.findViewById(R.id.shadow_content)

        // compute and create the drag content view
        val shadowContent: DefaultShadowContent = if (preferView && !isMax) {
            // draw the view itself, scaled
            LogUtils.debug("AttachmentCommonDragShadow", "ViewDefaultShadowContent")
            ViewDefaultShadowContent(view, contentScale, attachmentCount, compact)
        } else {
            // draw a bitmap snapshot of the view
            LogUtils.debug("AttachmentCommonDragShadow", "BitmapDefaultShadowContent")
            val contentBitmap = if (compact) {
                ShadowContentHelper.createListShadowBitmap(
                    view,
                    contentScale,
                    ShadowContentHelper.getVisibleRect(view, baseScale),
                    radius ?: ResourcesUtils.getDimensionPixelOffset(
                        R.dimen.grid_item_bg_radius
                    ).toFloat()
                )
            } else {
                ShadowContentHelper.createShadowBitmap(
                    view,
                    contentScale,
                    ShadowContentHelper.getVisibleRect(view, baseScale),
                    radius ?: ResourcesUtils.getDimensionPixelOffset(
                        R.dimen.grid_item_bg_radius
                    ).toFloat()
                )
            }
            BitmapDefaultShadowContent(
                view.context,
                contentBitmap,
                attachmentCount,
                compact
            )
        }
        // Caller-supplied colour and radius replace the resource defaults set by
        // DefaultShadowContent.
        if (backgroundColor != null) {
            shadowContent.backgroundColor = backgroundColor
        }
        if (radius != null) {
            shadowContent.cornerRadius = radius
        }

        wrapperView.bindShadowContent(shadowContent)

        // Width is the scaled content plus padding on both sides plus the end margin: 200px
        // content at scale 1 with 8px padding and a 10px margin gives 226px. Height adds the top
        // margin and the wrapper's extra item height instead.
        shadowWidth = (shadowContent.contentWidth * shadowContent.scale + 2 * padding + marginEnd).toInt()
        shadowHeight =
            (shadowContent.contentHeight * shadowContent.scale + 2 * padding + marginTop + wrapperView.itemsExtraHeight).toInt()
        rootView = layoutView
        rootViewRef = WeakReference(layoutView)
        setupCountDot(layoutView)
        layoutView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
}
