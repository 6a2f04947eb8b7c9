/*
 * Draws a drag shadow from a ShadowContent: the main content with a blurred shadow under it and,
 * when the content reports more than one item, up to two shrunk, shifted cards behind it to
 * suggest a stack. bindShadowContent must run first. It stores the content, derives the scaled
 * size, sets the shadow layer on the shared paint and builds the card view, and onMeasure and
 * onDraw read those values. The cards take their size from gridView's width and height, which are
 * set only once layoutGridView has laid it out. Every shape is drawn inside a layoutPadding
 * margin.
 */
package com.android.email.drag

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.android.email.R
import com.garberex.appcompat.imageview.COUIRoundImageView

import kotlin.math.min
import kotlin.math.pow

internal class ShadowWrapperView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var shadowContent: ShadowContent? = null
    private var gridView: COUIRoundImageView? = null
    private var stackCount: Int = 0

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * This is the scaled size including the stack's extra height; it stays -1 until a content is
     * bound.
     */
    private var contentWidth: Float = -1f
    private var contentHeight: Float = -1f

    //重叠列表（堆叠列表）中的Item之间的间隔
    private val itemMarginTop: Float =
        resources.getDimensionPixelOffset(R.dimen.drag_shadow_item_marginTop).toFloat()

    //阴影padding
    private var layoutPadding: Float =
        resources.getDimensionPixelOffset(R.dimen.drag_shadow_item_layout_padding).toFloat()

    private val shadowDy =
        resources.getDimensionPixelOffset(R.dimen.drag_shadow_dy).toFloat()

    private fun drawShadowContent(canvas: Canvas, content: ShadowContent) {
        canvas.save()
        canvas.scale(content.scale, content.scale)
        content.apply {
            // Inside apply, contentWidth and contentHeight resolve to the content's own unscaled
            // values, not this view's fields, and the canvas scale then resizes them.
            canvas.drawRoundRect(
                0f, 0f, contentWidth, contentHeight,
                cornerRadius, cornerRadius, shadowPaint
            )
            //绘制Content
            drawContent(canvas)
        }
        canvas.restore()
    }

    /**
     * 绘制阴影内容
     */
    private fun drawStackedItem(canvas: Canvas?, i: Int, content: ShadowContent) {
        if (canvas == null) {
            return
        }

        val count = canvas.save()

        // 绘制下面两层的时候，对叠显示
        val scale: Double = 0.96.pow(i)
        val gridView = gridView
        if (gridView != null) {
            // temp is half the shrink, in scaled units. The x shift centers the smaller card,
            // while the y shift uses twice that plus i * itemMarginTop so deeper cards sit lower.
            // Example: scale 1, i 1, width 300 gives temp 0.02 and an x shift of 6.
            val temp = (1.0 - scale) * content.scale / 2

            // 移动画布
            canvas.translate(
                (gridView.width * temp).toFloat(), i * itemMarginTop +
                        (gridView.height * temp).toFloat() * 2
            )
            val pair = (content.scale * scale).toFloat()
            canvas.scale(pair, pair)

            // 绘制背景
            canvas.drawRoundRect(
                0f, 0f, gridView.width.toFloat(), gridView.height.toFloat(),
                content.cornerRadius, content.cornerRadius, shadowPaint
            )

            gridView.draw(canvas)
        }

        // Restoring to the saved count undoes both the translate and the scale before the next
        // card.
        canvas.restoreToCount(count)
    }

    // 当显示单个Item时就不需要gridView布局了
    fun layoutGridView() {
        // Returns without work when nothing is bound or gridView was never built, which happens
        // when fewer than two items were bound.
        val content = shadowContent ?: return
        val listView = gridView ?: return

        val widthSpec =
            MeasureSpec.makeMeasureSpec(content.contentWidth.toInt(), MeasureSpec.EXACTLY)
        val heightSpec =
            MeasureSpec.makeMeasureSpec(content.contentHeight.toInt(), MeasureSpec.EXACTLY)

        listView.measure(widthSpec, heightSpec)
        listView.layout(0, 0, content.contentWidth.toInt(), content.contentHeight.toInt())
    }


    fun bindShadowContent(content: ShadowContent) {
        // 绑定content
        shadowContent = content
        // At most three cards are drawn, so itemCount is capped: 5 items give stackCount 3.
        stackCount = min(content.itemCount, 3)

        contentWidth = content.contentWidth * content.scale
        // itemsExtraHeight reads the stackCount set just above, so this line must follow it. Three
        // cards with itemMarginTop 8 add 16.
        contentHeight = content.contentHeight * content.scale + itemsExtraHeight

        shadowPaint.run {
            // The blur and downward offset scale with the content: scale 0.5 gives radius 10 and
            // offset 5.
            setShadowLayer(
                20f * content.scale,
                0f,
                10f * content.scale,
                content.shadowColor
            )
        }

        if (stackCount > 1) {
            val gridAdapter = COUIRoundImageView(content.context)

            gridAdapter.apply {
                measure(
                    MeasureSpec.makeMeasureSpec(content.contentWidth.toInt(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(content.contentHeight.toInt(), MeasureSpec.EXACTLY)
                )
                setType(2)
                background = null
                background = ContextCompat.getDrawable(context, R.drawable.bg_grid_item) as GradientDrawable
                setImageDrawable(null)
                gridView = this
            }
        }

        if (content.scale > 1f) {
            //放大时，需要增大padding
            layoutPadding *= content.scale
        }

        // postInvalidate schedules a redraw with the new values and may be called from a thread
        // other than the UI thread.
        postInvalidate()
    }

    val itemsExtraHeight: Float
        get() {
            // With no content bound, stackCount is 0 and nothing is added; each card beyond the
            // first adds one itemMarginTop.
            if (stackCount < 1) {
                return 0F
            }

            return itemMarginTop * (stackCount - 1)
        }


    override fun onDraw(canvas: Canvas) {
        val content = shadowContent
        if (content != null) {
            canvas.save()

            // Shifting by the padding leaves room on the top and left for the blurred shadow, and
            // onMeasure adds the same padding on the far sides.
            canvas.translate(layoutPadding, layoutPadding)
            shadowPaint.color = content.color

            //绘制多个item,第一个不要显示
            for (i in stackCount - 1 downTo 1) {
                // Deeper cards are drawn first, so shallower ones and finally the main content
                // paint over them; with one item the loop does not run.
                drawStackedItem(canvas, i, content)
            }

            // 绘制主view, 核心view
            drawShadowContent(canvas, content)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (shadowContent == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        // The measured size is the scaled content plus layoutPadding on each side.
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(
                (contentWidth + layoutPadding * 2).toInt(),
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                (contentHeight + layoutPadding * 2).toInt(),
                MeasureSpec.EXACTLY
            )
        )
    }

    /**
     * Supplies what the wrapper draws: the unscaled size, colors, corner radius and scale the
     * wrapper applies, plus itemCount, which sets how many stacked cards appear. drawContent
     * receives a canvas the wrapper has already translated and scaled.
     */
    interface ShadowContent {
        val context: Context
        val contentWidth: Float
        val contentHeight: Float
        val color: Int
        val shadowColor: Int
        val cornerRadius: Float
        val scale: Float
        val itemCount: Int

        /**
         * 释放资源
         */
        fun release() {}

        fun drawContent(canvas: Canvas)
    }

    companion object

}
