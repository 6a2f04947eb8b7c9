/*
 * Adapter for the account history popup, mixing a title row with account rows. View type 1 gets
 * the item layout and ItemViewHolder, and any other type gets the title layout and
 * TitleViewHolder. Account rows report both a row tap and a tap on the delete icon through the
 * same listener callback, so the listener tells them apart by the view id passed along.
 * selectAccount removes the first row whose content equals the given account.
 */
package com.android.email.login.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.email.R
import com.android.email.login.model.bean.AccountAssociateBean
import com.android.email.utils.LogUtils
import java.lang.ref.WeakReference

class AccountHistoricalRecordAdapter :
        RecyclerItemBaseAdapter<AccountAssociateBean, BaseViewHolder<*>>() {

    override fun getLayoutId(viewType: Int): Int {
        return if (VIEW_TYPE_ITEM == viewType) R.layout.login_historical_record_popupwindow_recycle_item
        else R.layout.login_historical_record_popupwindow_recycle_title_item
    }

    override fun createViewHolder(viewType: Int, view: View,
                                  adapter: RecyclerItemBaseAdapter<*, *>?): BaseViewHolder<*> {
        return if (VIEW_TYPE_ITEM == viewType) {
            ItemViewHolder(view, clickListener)
        } else {
            TitleViewHolder(view)
        }
    }

    fun selectAccount(account: String) {
        LogUtils.debug("AccountHistoryAdapter", "size->" + items.size)
        // Example: for rows [title, "A", "B"], selectAccount("B") finds index 2 and removes that
        // row. Title rows are compared too, and with no match -1 is passed to removeItem.
        var index = -1
        for (position in 0 until items.size) {
            val accountAssociateBean: AccountAssociateBean? = items[position]
            if (account == accountAssociateBean?.content) {
                index = position
                break
            }
        }
        removeItem(index)
    }

    class TitleViewHolder(view: View?) : BaseViewHolder<AccountAssociateBean>(view) {
        override fun bind(model: AccountAssociateBean?, position: Int) {
            (findView(R.id.tv_history_title) as TextView).text = model?.content
        }
    }

    class ItemViewHolder(view: View?, listener: OnClickViewListener<Any?>?) :
            BaseViewHolder<AccountAssociateBean>(view) {

        /**
         * Held weakly so the holder does not keep the listener alive; once the listener is
         * collected, clicks do nothing.
         */
        private val listenerRef: WeakReference<OnClickViewListener<Any?>?> = WeakReference(listener)

        override fun bind(data: AccountAssociateBean?, position: Int) {
            (findView(R.id.tv_account) as TextView).text = data?.content

            itemView.setOnClickListener { view -> onItemClick(this, data, position, view) }
            (findView(R.id.iv_delete_account) as ImageView).setOnClickListener { view ->
                onDeleteClick(this, data, position, view)
            }
        }

        private fun onItemClick(viewHolder: ItemViewHolder, data: AccountAssociateBean?,
                                position: Int, view: View) {
            val listener = viewHolder.listenerRef.get()
            listener?.onItemClick(data, position, view, view.id)
        }

        /**
         * Makes the same call as onItemClick, but here view is the delete ImageView, so view.id is
         * R.id.iv_delete_account.
         */
        private fun onDeleteClick(viewHolder: ItemViewHolder, data: AccountAssociateBean?,
                                  position: Int, view: View) {
            val listener = viewHolder.listenerRef.get()
            listener?.onItemClick(data, position, view, view.id)
        }

    }

    companion object {
        private const val VIEW_TYPE_ITEM = 1
    }

}
