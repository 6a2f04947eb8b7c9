/*
 * Shows a drop-down PopupWindow under the anchor view with account suggestions, using one
 * RecyclerView that switches between historyAdapter and associateAdapter. Typed text enters
 * through onInputChanged, which either closes the popup or sends a request to
 * AccountPopupViewModel. The view model answers through popupCallback, which passes the lists on
 * to showAccounts or refreshHistory. showAccounts attaches the right adapter, fills it, and sizes
 * the window against maxHeight before it shows or updates it. Taps on an item report the chosen
 * account to the activity callback, and delete taps ask for confirmation before the view model is
 * called.
 */
package com.android.email.login.popupwindow

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.email.R
import com.android.email.login.adapter.AccountAssociateAdapter
import com.android.email.login.adapter.AccountHistoricalRecordAdapter
import com.android.email.login.adapter.OnClickViewListener
import com.android.email.login.adapter.RecyclerItemBaseAdapter
import com.android.email.login.callback.IAccountPopupCallback
import com.android.email.login.callback.IActivityAccountPopupCallback
import com.android.email.login.model.bean.AccountAssociateBean
import com.android.email.login.viewmodel.AccountPopupViewModel
import com.android.email.utils.LogUtils
import com.android.email.utils.RegexUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.ViewUtils
import com.android.email.widget.EmailAlertDialogBuilder
import com.google.android.mail.common.base.StringUtil

/**
 * des 自动输入账号等相关推荐帐号的的管理类
 */
class AccountPopupWindowManager(private val mContext: Context, private val mAnchorView: View) {

    /**
     * Built in initPopupWindow, which runs from init, so the other methods can use it without a
     * lateinit check.
     */
    private lateinit var popupWindow: PopupWindow
    private var recyclerView: RecyclerView? = null
    private var callback: IActivityAccountPopupCallback? = null
    /**
     * Multiplied by the item count in showAccounts to estimate the list height, which treats every
     * row as this same height.
     */
    private val itemHeight by lazy {
        ResourcesUtils.getDimensionPixelSize(R.dimen.associate_popup_item_height)
    }

    private val popupViewModel = AccountPopupViewModel()
    /**
     * Results from the view model: full associate lists fill historyAdapter, filtered lists fill
     * associateAdapter, and a changed input narrows the history again.
     */
    private val popupCallback: IAccountPopupCallback = object : IAccountPopupCallback {
        override fun onAssociateAccounts(associateBeans: List<AccountAssociateBean>) {
            showAccounts(historyAdapter, associateBeans)
        }

        override fun onAccountInputChanged(account: String) {
            refreshHistory(account)
        }

        override fun onAssociateAccountsFiltered(associateBeans: List<AccountAssociateBean>) {
            showAccounts(associateAdapter, associateBeans)
        }
    }

    val historyAdapter: AccountHistoricalRecordAdapter by lazy {
        AccountHistoricalRecordAdapter()
    }

    val associateAdapter: AccountAssociateAdapter by lazy {
        AccountAssociateAdapter()
    }
    val bottomMargin: Int by lazy {
        ResourcesUtils.getDimensionPixelOffset(R.dimen.account_popup_window_bottom_margin)
    }

    val defaultMargin by lazy {
        ResourcesUtils.getDimensionPixelSize(R.dimen.account_popup_offset_y)
    }
    /**
     * Defaults to a third of the screen height, so a 2400 px screen gives 800; setMaxHeight can
     * replace it.
     */
    private var maxHeight = ScreenUtils.getScreenHeight() / 3

    /**
     * Last height mode applied to the window; showAccounts compares against it to skip redundant
     * updates while the popup is visible.
     */
    private var heightMode = WindowManager.LayoutParams.WRAP_CONTENT

    init {
        // The callback is set before the window is built, so results from the view model always
        // have a receiver.
        popupViewModel.setCallback(popupCallback)
        initPopupWindow()
    }

    private fun initPopupWindow() {
        // 获取 LayoutInflater 以从 XML 加载布局文件
        val inflater = LayoutInflater.from(mContext)
        val view: View =
            inflater.inflate(R.layout.login_related_popupwindow_container_layout, null)
        // Width is read from the anchor at construction, so it is 0 if the anchor is not measured
        // yet; showAccounts sets the width again before each show.
        popupWindow = PopupWindow(mAnchorView.measuredWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindow.apply {
            // INPUT_METHOD_NEEDED lets the popup work together with the soft keyboard while the
            // user keeps typing.
            this.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            this.contentView = view
            this.isOutsideTouchable = true
            this.animationStyle = com.oplus.sauaar.R.style.Animation_COUI_Dialog_Alpha
        }
        initView(view)
    }

    private fun dismissOnClick(view: View) {
        popupWindow.dismiss()
    }

    /**
     * 透传操作给 viewModel 进行数据变更
     */
    private fun filterAccounts(account: String) {
        popupViewModel.reqCloudAssociateAccounts(account)
    }

    private fun clearViewModel() {
        popupViewModel.reqAssociateAccountList()
    }

    @VisibleForTesting
    fun createLayoutManager() = LinearLayoutManager(mContext)

    /**
     * 根据是否显示调整列表的底部间距
     */
    fun recyclerViewApplyMargin(show: Boolean) {
        // True applies defaultMargin as the bottom margin, false applies bottomMargin.
        ViewUtils.setBottomMargin(recyclerView, if (show) {
            defaultMargin
        } else {
            bottomMargin
        })
    }

    fun getRecyclerView(): RecyclerView? = recyclerView

    @VisibleForTesting
    fun refreshHistory(account: String) {
        // Narrows the history to the account; if no items remain the popup closes, otherwise the
        // remaining items go through showAccounts so the sizing follows the new count.
        historyAdapter.selectAccount(account)
        if (historyAdapter.itemCount <= 0) {
            dismissPopup()
        } else {
            showAccounts(historyAdapter, historyAdapter.items as List<AccountAssociateBean>)
        }
    }

    fun dismissPopup() {
        // Guarded so calling it while hidden does nothing.
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    /**
     * 初始化View对象
     */
    @VisibleForTesting
    fun initView(view: View) {
        view.findViewById<View>(R.id.popup_content).apply {
            // A tap on the container outside the rows closes the popup.
            setOnClickListener { dismissOnClick(it) }
        }
        recyclerView = view.findViewById(R.id.rv_account_popup)
        recyclerView!!.layoutManager = createLayoutManager()
        // Both adapters get the same click listener; showAccounts decides which one is attached at
        // a time.
        bindAdapter(associateAdapter)
        bindAdapter(historyAdapter)
    }

    fun isShowing(): Boolean {
        return popupWindow.isShowing
    }

    fun setCallback(cb: IActivityAccountPopupCallback?) {
        callback = cb
    }

    @VisibleForTesting
    fun bindAdapter(adapterBinding: RecyclerItemBaseAdapter<*, *>) {
        adapterBinding.setClickListener(
            object : OnClickViewListener<AccountAssociateBean> {
                override fun onItemClick(
                    item1: AccountAssociateBean?,
                    pos: Int, view: View?, viewId: Int,
                ) {
                    when (viewId) {
                        // A tap on the row or its parent reports the account, or an empty string
                        // when the item or content is null, then closes the popup.
                        R.id.tv_account, R.id.clHistoryParent -> {
                            callback?.onPopupAccountSelected(item1?.content ?: "")
                            popupWindow.dismiss()
                        }

                        // Nothing happens if the item or its content is null; reqAccountCheck runs
                        // only after the positive button is pressed.
                        R.id.iv_delete_account -> {
                            // 删除账号
                            item1?.content?.let { content ->
                                // 删除Dialog
                                val deleteMessageDialog =
                                    EmailAlertDialogBuilder(mContext).apply {
                                        //  Title
                                        setTitle(R.string.login_input_dropdown_delete_doalog_mesage)

                                        setPositiveButton(R.string.confirm) { _, _ ->
                                            //    删除
                                            popupViewModel.reqAccountCheck(content)
                                        }
                                        //  取消
                                        setNegativeButton(R.string.cancel_action, null)
                                        // 能否按下返回键或者点击外部区域来取消Dialog
                                        setCancelable(true)
                                    }
                                deleteMessageDialog.show()

                            }
                        }
                    }
                }
            })
    }

    fun setRecyclerView(view: RecyclerView?) {
        recyclerView = view
    }

    fun setMaxHeight(maxH: Int) {
        LogUtils.debug(
            "AccountPopupWindowManager",
            "mPopWindowMaxHeight->$maxHeight maxH->$maxH"
        )

        // Zero leaves the current maxHeight; any other value replaces it, including a negative
        // one.
        if (maxH != 0) {
            maxHeight = maxH
        }
    }

    /**
     * 主要作用将 顺序和数量提炼出来
     * 1 把展示通知都控制到这个位置
     */
    @VisibleForTesting
    fun showAccounts(
        adapter: RecyclerItemBaseAdapter<*, *>,
        items: List<AccountAssociateBean>,
    ) {
        // An empty list closes the popup instead of showing an empty window.
        if (items.isEmpty()) {
            dismissPopup()
            return
        }

        // No window is shown for an Activity that is finishing.
        if (mContext is Activity) {
            mContext.apply {
                if (isFinishing) return
            }
        }

        // The adapter is reassigned only when it differs, so repeated results for the same list
        // don't rebind the RecyclerView.
        if (recyclerView?.adapter != adapter) {
            recyclerView?.adapter = adapter
        }
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerItemBaseAdapter<AccountAssociateBean, *>).setItems(items)

        /**
         * 高度模式 (heightMode)：
         * 如果推荐账号的总高度超过最大高度 maxHeight，则 heightMode 为 0，窗口高度固定为 maxHeight；
         * 否则 heightMode 与窗口高度都为 WRAP_CONTENT，随内容自适应。
         */

        val totalHeight = items.size * itemHeight

        val windowHeight: Int
        val currentHeightMode: Int
        // Example: with itemHeight 100 and maxHeight 800, nine items give 900 > 800, so the window
        // is fixed at 800; eight items give 800, which is not greater, so the window wraps its
        // content.
        if (totalHeight > maxHeight) {
            currentHeightMode = 0
            windowHeight = maxHeight
        } else {
            currentHeightMode = WindowManager.LayoutParams.WRAP_CONTENT
            windowHeight = WindowManager.LayoutParams.WRAP_CONTENT
        }
        val popWindowHeight = popupWindow.height
        LogUtils.debug(
            "AccountPopupWindowManager",
            "mPopupWindow.height->$popWindowHeight windowHeight->$windowHeight mPopupWindow.isShowing->${popupWindow.isShowing} mHeightMode->$heightMode heightMode->$currentHeightMode"
        )

        // On the first show, the mode, height and current anchor width are applied, then the
        // window drops down with defaultMargin as its y offset; any exception from showing is
        // ignored and leaves the popup hidden.
        if (!popupWindow.isShowing) { // 不显示就显示
            heightMode = currentHeightMode
            popupWindow.setWindowLayoutMode(0, heightMode)
            popupWindow.height = windowHeight
            popupWindow.width = mAnchorView.measuredWidth
            try {
                popupWindow.showAsDropDown(
                    mAnchorView,
                    0,
                    defaultMargin
                )
            } catch (ignored: Exception) {
            }
        } else { //已经显示了

            // While visible, the window is updated only when the height or mode changed, and it
            // takes the anchor's current width.
            if (popupWindow.height != windowHeight || heightMode != currentHeightMode) {
                heightMode = currentHeightMode
                popupWindow.setWindowLayoutMode(0, heightMode)
                popupWindow.update(mAnchorView.measuredWidth, windowHeight)
            }
        }
    }

    /**
     * 统一 文字变化 以响应多样的业务场景
     */
    fun onInputChanged(account: String) {

        // Empty text closes the popup and requests the full list; text that already matches an
        // email closes it; any other text requests filtered suggestions.
        if (StringUtil.isEmpty(account)) {
            dismissPopup()
            clearViewModel()
        } else {
            if (RegexUtils.isEmail(account)) {
                dismissPopup()
            } else {
                filterAccounts(account)
            }
        }
    }

    companion object
}
