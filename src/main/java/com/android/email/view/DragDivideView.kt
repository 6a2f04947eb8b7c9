/*
 * Divider bar whose line colour and button icon switch between drag and non-drag looks.
 * setDragMode also sets a drag flag held in the companion object. That flag is shared by all
 * instances and can be read or set through the static accessors without touching any view.
 */
package com.android.email.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.android.email.R
import com.android.email.utils.ResourcesUtils

/**
 * Email 单栏和双栏切换时使用的拖动栏View
 */
class DragDivideView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The layout must be inflated before the property initializers below run, because they look up
     * its children by id.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_drag_divide, this)
    }

    private val divideLine: View = findViewById(R.id.drag_divide_line)

    private val dragButton: View = findViewById(R.id.drag_divide_btn)

    companion object {
        // 是否在拖动状态
        private var inDrag : Boolean = false

        @JvmStatic
        fun isInDrag() = inDrag

        @JvmStatic
        fun setInDrag(isDrag: Boolean) {
            inDrag = isDrag
        }
    }

    fun setDragMode(drag: Boolean){
        inDrag = drag
        divideLine.setBackgroundColor(ResourcesUtils.getColor(
                if(drag) R.color.divide_drag_color else R.color.divide_undrag_color))
        dragButton.background = ResourcesUtils.getDrawable(
                if(drag) R.drawable.ic_drag else R.drawable.ic_undrag)
    }

}
