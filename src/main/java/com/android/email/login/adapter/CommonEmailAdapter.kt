package com.android.email.login.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.email.R
import com.android.email.login.model.bean.CommonEmailBean
import com.android.email.login.model.bean.EmailServiceInstance
import com.android.email.login.model.bean.EmailServiceTitle
import com.android.email.login.model.bean.IEmailService
import com.android.email.utils.ResourcesUtils

/**
 * The common email services of the choose page: a title row, then one cell per service. A click
 * on a cell hands its service to the listener.
 */
class CommonEmailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnEmailSelectedListener {
        fun onEmailSelected(commonEmailBean: CommonEmailBean)
    }

    private val items = ArrayList<IEmailService>()
    private var listener: OnEmailSelectedListener? = null

    fun setOnEmailSelectedListener(listener: OnEmailSelectedListener?) {
        this.listener = listener
    }

    /** A request from the calendar lists only the Exchange services, which carry calendars. */
    fun setData(fromSchedule: String?, emailList: List<CommonEmailBean>) {
        items.clear()
        items.add(EmailServiceTitle(ResourcesUtils.getString(R.string.email_services)))
        emailList.filter { fromSchedule.isNullOrEmpty() || it.protocol == "Exchange" }
            .forEach { items.add(EmailServiceInstance(it)) }
        notifyDataSetChanged()
    }

    fun release() {
        listener = null
        items.clear()
    }

    override fun getItemViewType(position: Int) = items[position].type

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 1) R.layout.login_item_common_email else R.layout.login_title_common_email
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is EmailServiceTitle -> view.findViewById<TextView>(android.R.id.title).text = item.name
            is EmailServiceInstance -> {
                val bean = item.commonEmailBean
                view.findViewById<ImageView>(android.R.id.icon).setImageDrawable(bean.icon)
                view.findViewById<TextView>(android.R.id.text1).text = bean.label
                view.setOnClickListener { listener?.onEmailSelected(bean) }
            }
        }
    }
}
