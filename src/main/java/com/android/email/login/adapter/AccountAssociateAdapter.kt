/*
 * Adapter for the account suggestion list. Every row uses one layout, shows the item's content and
 * hides its divider on the last row. Row clicks go to the adapter's click listener, held through a
 * weak reference so a holder does not keep it alive. If the listener has been collected, the click
 * is ignored.
 */
package com.android.email.login.adapter

import android.view.View
import android.widget.TextView
import com.android.email.R
import com.android.email.login.model.bean.AccountAssociateBean
import java.lang.ref.WeakReference

class AccountAssociateAdapter : RecyclerItemBaseAdapter<IRecyclerType, BaseViewHolder<*>>() {

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.login_associate_popupwindow_recycle_item
    }

    override fun createViewHolder(viewType: Int, view: View,
                                  adapter: RecyclerItemBaseAdapter<*, *>?): BaseViewHolder<*> {
        return ItemViewHolder(view, clickListener)
    }

    class ItemViewHolder(view: View?, listener: OnClickViewListener<Any?>?) :
            BaseViewHolder<AccountAssociateBean>(view) {

        private val listenerRef: WeakReference<OnClickViewListener<Any?>?> = WeakReference(listener)

        override fun bind(data: AccountAssociateBean?, position: Int) {
            // 最后一项不显示分割线
            val adapter = bindingAdapter
            // The divider is set in both branches because holders are recycled. With 3 items only
            // position 2 hides it, and a holder with no bindingAdapter always shows it.
            if (adapter != null && (adapter.itemCount - 1) == position) {
                findView<View>(R.id.divider).visibility = View.GONE
            } else {
                findView<View>(R.id.divider).visibility = View.VISIBLE
            }

            (findView(R.id.tv_account) as TextView).text = data?.content
            itemView.setOnClickListener { view -> onItemClick(this, data, position, view) }
        }

        private fun onItemClick(viewHolder: ItemViewHolder, data: AccountAssociateBean?,
                                position: Int, view: View) {
            val listener = viewHolder.listenerRef.get()
            listener?.onItemClick(data, position, view, view.id)
        }

    }

}
