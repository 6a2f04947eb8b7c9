/*
 * Renders the rows of a choose-avatar dialog list on top of the dialog library's summary adapter.
 * getView reuses or inflates a summary-item row, fills in the title and an optional summary, and
 * colours row 0 as a delete action when showDeleteHighlight is set. resetPadding then adds
 * extraPadding only at the outer edges of the list. The context is taken from each non-null parent
 * passed to getView.
 */
package com.android.email.signature

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.dialog.adapter.SummaryAdapter
import com.oplus.sauaar.R

class ChooseAvatarAdapter protected constructor() : SummaryAdapter(null, false, false, null, null, null) {
    private lateinit var context: Context
    private var showDeleteHighlight = false

    private var itemMinHeight = 0
    private var extraPadding = 0
    private var paddingTop = 0
    private var paddingLeft = 0
    private var paddingBottom = 0
    private var paddingRight = 0

    /**
     * Gives only the outermost rows the extra space: with three rows, row 0 gets extraPadding on
     * top, row 2 gets it at the bottom, and row 1 gets neither. The minimum height rises by the
     * same amount, so the content does not absorb the extra space. A single row gets it on both
     * sides, with a minimum height of itemMinHeight + 2 * extraPadding. With zero items the view
     * is left unchanged.
     */
    private fun resetPadding(pos:Int,view : View) {
        if (this.getCount() > 1) {
            if (pos == this.getCount() - 1) {
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + extraPadding)
                view.setMinimumHeight(itemMinHeight + extraPadding)
            } else if (pos == 0) {
                view.setPadding(paddingLeft, paddingTop + extraPadding, paddingRight, paddingBottom)
                view.setMinimumHeight(itemMinHeight + extraPadding)
            } else {
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                view.setMinimumHeight(itemMinHeight)
            }
        } else if (this.getCount() == 1) {
            view.setPadding(paddingLeft, paddingTop + extraPadding, paddingRight, paddingBottom + extraPadding)
            view.setMinimumHeight(itemMinHeight + extraPadding * 2)
        }
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        // context is lateinit, so the first call needs a non-null parent before inflation reads
        // it.
        if (parent != null) {
            context = parent.context
        }
        // Recycled rows carry their ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        val viewHolder = convertView?.let { it.tag as ViewHolder } ?: run {
            val view = LayoutInflater.from(context).inflate(R.layout.coui_alert_dialog_summary_item, parent, false)
            ViewHolder(view).also { view.tag = it }
        }
        val title: CharSequence? = this.getItem(position)
        val summary: CharSequence? = this.getSummary(position)
        // Both branches set a colour because a recycled row keeps whatever colour it had before,
        // including the delete colour from row 0.
        if (showDeleteHighlight && position == 0) {
            viewHolder.titleView.setTextColor(context.getColor(com.android.email.R.color.avatar_delete_text))
        } else {
            viewHolder.titleView.setTextColor(
                COUIContextUtil.getAttrColor(
                    context,
                    R.attr.couiBottomAlertDialogButtonTextColor
                )
            )
        }
        viewHolder.titleView.setText(title)
        // A null or empty summary uses GONE so the row collapses to the title alone; visibility is
        // set in both branches because rows are recycled.
        if (TextUtils.isEmpty(summary)) {
            viewHolder.summaryView.setVisibility(View.GONE)
        } else {
            viewHolder.summaryView.setVisibility(View.VISIBLE)
            viewHolder.summaryView.setText(summary)
        }
        resetPadding(position,viewHolder.itemView)
        return viewHolder.itemView
    }

    /**
     * Caches the title view (android.R.id.text1) and the summary view; the casts throw if the
     * inflated layout lacks either id.
     */
    class ViewHolder(itemView: View) {
        val summaryView: TextView
        val itemView: View
        val titleView: TextView

        init {
            this.itemView = itemView
            this.titleView = itemView.findViewById<View>(android.R.id.text1) as TextView
            this.summaryView = itemView.findViewById<View>(com.android.email.R.id.summary_text2) as TextView
        }

    }
}
