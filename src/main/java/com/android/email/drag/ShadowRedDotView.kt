/*
 * Draws a two-tone background under the parent red dot. First an edge-colored shape is filled,
 * then the primary color is drawn over it, inset by edgeWidth on every side, so a ring of edge
 * color shows around it. A square view gets circles. Any other size gets rounded-rectangle paths
 * from COUIRoundRectUtil, using the radius read from the COUIHintRedDot styleable.
 */
package com.android.email.drag

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet

import com.garberex.appcompat.reddot.COUIHintRedDot
import com.garberex.appcompat.roundRect.COUIRoundRectUtil
import com.oplus.sauaar.R

class ShadowRedDotView(context: Context, attrs: AttributeSet?) : COUIHintRedDot(context, attrs) {

    private var primaryColor: Int = resources.getColor(R.color.coui_color_primary_green)
    private var edgeColor: Int = resources.getColor(com.android.email.R.color.drag_shadow_dot_edge_color)
    private var rect: RectF
    private var edgeWidth: Int = resources.getDimensionPixelOffset(com.android.email.R.dimen.drag_shadow_stroke)
    private val radius:Int
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = primaryColor
        style = Paint.Style.FILL
    }

    init {
        rect = RectF()
        val typedArray = context.obtainStyledAttributes(
            attrs,
            com.support.reddot.R.styleable.COUIHintRedDot, 0, 0
        )
        // Index 0 is the first attribute of that styleable; the radius falls back to 0 when the
        // attribute is absent.
        radius = typedArray.getDimensionPixelSize(0, 0)
        typedArray.recycle()
    }

    private fun drawCircleDot(canvas: Canvas?) {
        paint.color = edgeColor
        // Both circles share one center, and the inner radius is the outer radius minus edgeWidth.
        // Example: width 20 and edgeWidth 2 leave a ring 2 px wide.
        canvas?.drawCircle(width / 2f, height / 2f, width / 2f, paint)

        paint.color = primaryColor
        canvas?.drawCircle(width / 2f, height / 2f, width / 2f - edgeWidth, paint)
    }

    private fun drawRoundRectDot(canvas: Canvas){
        rect.left = 0f
        rect.top = 0f
        rect.right = width.toFloat()
        rect.bottom = height.toFloat()
        var path = COUIRoundRectUtil.getInstance().getPath(rect, radius.toFloat())
        paint.color = edgeColor
        canvas.drawPath(path, paint)

        // The shared rect is reused for the inner shape: it is inset by edgeWidth on all four
        // sides, and the corner radius is reduced by the same amount so the ring keeps an even
        // width.
        rect.left = edgeWidth.toFloat()
        rect.top = edgeWidth.toFloat()
        rect.right = width - rect.left
        rect.bottom = height - rect.left
        path = COUIRoundRectUtil.getInstance().getPath(rect, (radius - rect.left))
        paint.color = primaryColor
        canvas.drawPath(path, paint)
    }

    override fun onDraw(canvas: Canvas) {

       if(width == height){
           drawCircleDot(canvas)
       }else{
           drawRoundRectDot(canvas)
       }

        // super.onDraw runs last, so the parent's dot is painted above the two-tone background.
        super.onDraw(canvas)
    }

}
