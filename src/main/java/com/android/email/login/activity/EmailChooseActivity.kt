/*
 * Shows a grid of common email providers and opens the matching login page once one is picked.
 * Account, password, the outer-Exchange flag and the schedule source are read from intent extras
 * on create and again on each new intent. The activity implements the view model's callback. The
 * list arrives through onEmailsLoaded into the adapter, and adapter taps go to the view model.
 * Login is launched from goLoginActivity. Grid span count, span sizes and item gutters are all
 * derived from the same column value. They are recomputed together on configuration changes.
 */
package com.android.email.login.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.email.R
import com.android.email.login.LoginNavigator
import com.android.email.login.adapter.CommonEmailAdapter
import com.android.email.login.adapter.ItemGutterDecoration
import com.android.email.login.model.bean.CommonEmailBean
import com.android.email.login.model.bean.LoginParamsBean
import com.android.email.login.utils.LoginUtils
import com.android.email.login.viewmodel.EmailChooseViewModel
import com.android.email.oplusui.activity.BaseActivity
import com.android.email.oplusui.utils.NavigationBarUtil.applyNavigationBarFit
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.AccountUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.uiconfig.UIConfigMonitor
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.android.email.utils.readBooleanExtra
import com.android.email.utils.readStringExtra

@SuppressLint("ScreencaptureDetector")
class EmailChooseActivity : BaseActivity(),
    EmailChooseViewModel.EmailChooseCallback,
    CommonEmailAdapter.OnEmailSelectedListener {

    /** 是否外部 Exchange 账号 */
    private var isOuterExchange = false

    /** 登录来源 */
    private var fromSchedule: String? = null

    /**
     * Default to empty and are refilled from extras. account may be rewritten by
     * checkAccountSuffix just before a non-protocol login launch.
     */
    private var account = ""
    private var password = ""

    // 常见邮箱 RecyclerView
    private var recyclerView: COUIRecyclerView? = null

    /**
     * One adapter instance for the activity's lifetime. It is wired to this listener in
     * initRecyclerView and released in onDestroy.
     */
    private val emailAdapter by lazy { CommonEmailAdapter() }

    /**
     * Activity-scoped view model, which outlives recreation, so the callback must be detached in
     * onDestroy and reattached on init or new intent.
     */
    private val viewModel: EmailChooseViewModel by viewModels()

    companion object {
        private const val TAG = "EmailChooseActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.debug(TAG, "onCreate")
        immersiveLayout()
        setContentView(R.layout.login_activity_email_choose)
        init()
    }

    /**
     * Undoes init: unregisters the close broadcast, releases the adapter, and clears the callback
     * so the surviving view model cannot call into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.debug(TAG, "onDestroy")
        unregisterCloseBroadcast()
        emailAdapter.release()
        viewModel.clearCallback()
    }

    /**
     * setIntent must come first so loadIntentExtras reads the new extras. The views are not
     * rebuilt here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        loadIntentExtras()
        viewModel.attachCallback(this)
    }

    /**
     * Order matters: extras are loaded before initView, which logs their emptiness, and the
     * callback is attached last, once the adapter exists to receive data.
     */
    fun init() {
        registerCloseBroadcast()
        loadIntentExtras()
        initView()
        viewModel.attachCallback(this)
    }

    override fun onEmailSelected(commonEmailBean: CommonEmailBean) {
        // 交给 ViewModel 处理选择逻辑
        viewModel.onEmailChosen(commonEmailBean)
    }

    override fun goLoginActivity(commonEmailBean: CommonEmailBean) {
        LogUtils.debug(TAG, "goLoginActivity " +
                "protocol: ${commonEmailBean.protocol}, suffix: ${commonEmailBean.suffix}")
        // Matching is exact and case-sensitive, so "Exchange" maps to 2 but "exchange" falls
        // through to null and the generic path.
        val loginType = when (commonEmailBean.protocol) {
            "Exchange" -> 2
            "imap" -> 3
            "pop3" -> 4
            else -> null
        }

        // Known protocols pass account and password unchanged plus the numeric type. Everything
        // else gets its suffix corrected first.
        if (loginType != null) {
            LoginNavigator.startLoginPageWithParams(
                activity = this,
                params = LoginParamsBean(
                    account = account,
                    password = password,
                    suffix = commonEmailBean.suffix,
                    useProtocol = true,
                    protocolType = loginType,
                    isOuterExchange = isOuterExchange,
                    fromSchedule = fromSchedule
                )
            )
        } else {
            // 其他协议：校正账号后缀后进入登录页
            checkAccountSuffix(commonEmailBean)
            LoginNavigator.startLoginPage(
                this,
                commonEmailBean.suffix,
                commonEmailBean.protocol,
                commonEmailBean.category,
                account,
                password
            )
        }
    }

    /**
     * fromSchedule is passed along with the list, and is "" rather than null once extras are
     * loaded.
     */
    override fun onEmailsLoaded(emailList: List<CommonEmailBean>) {
        emailAdapter.setData(fromSchedule, emailList)
    }

    private fun loadIntentExtras() {
        isOuterExchange =
            readBooleanExtra(intent, "IsOuterExchange", false)
        fromSchedule = readStringExtra(intent, "FROM_SCHEDULE") ?: ""
        account = readStringExtra(intent, "LoginEmailAccount") ?: ""
        password = readStringExtra(intent, "LoginEmailPassword") ?: ""
    }

    private fun initView() {
        LogUtils.debug(TAG, "initView acc isEmpty = ${account.isEmpty()}, " +
                "pass isEmpty = ${password.isEmpty()}")
        // AppBarLayout
        val appBarLayout: AppBarLayout? = findViewById(R.id.app_bar_layout)
        appBarLayout?.let { bar ->
            bar.setBackgroundColor(
                ResourcesUtils.getColor(R.color.common_bg_color_card)
            )

            val placeholderHelper = statusBarPlaceholderHelper
            placeholderHelper.setPlaceholderView(StatusBarUtil.createDefaultStatusBarView(this))
            placeholderHelper.setAppBarLayout(bar)
            placeholderHelper.refreshPlaceholder()

            val toolbar: COUIToolbar? = bar.findViewById(R.id.common_toolbar)
            toolbar?.let {
                it.title = ResourcesUtils.getString(R.string.email_services)
                it.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
                it.setNavigationOnClickListener {
                    finish()
                }
            }
        }
        // RecyclerView
        initRecyclerView(appBarLayout)
    }

    private fun initRecyclerView(appBarLayout: AppBarLayout?) {
        recyclerView = findViewById(R.id.rv_common_email)
        emailAdapter.setOnEmailSelectedListener(this)

        // The column count is looked up per activity instance by hashCode, then converted to the
        // span count used by the layout manager, the gutters and the span lookup alike.
        val spanCount = UIConfigMonitor.getColumnSpan(
            UIConfigMonitor.sharedInstance.getColumnCount(this.hashCode())
        )
        recyclerView?.layoutManager = GridLayoutManager(this, spanCount)

        recyclerView?.adapter = emailAdapter

        resetItemDecoration(ItemGutterDecoration(spanCount))
        updateGridLayout(spanCount)

        recyclerView?.let { rv ->
            rv.postDelayed({
                refreshRecyclerView(this, rv)
            }, 50)

            // Posted so the app bar has been measured before its height is read as top padding.
            appBarLayout?.post {
                applyRecyclerPadding(rv, appBarLayout)
            }
        }
    }

    private fun refreshRecyclerView(context: EmailChooseActivity, rv: COUIRecyclerView) {
        ViewUtils.setRecyclerInsets(context, rv)
    }

    private fun applyRecyclerPadding(rv: COUIRecyclerView, appBarLayout: AppBarLayout) {
        // Top padding equals the app bar height and the bottom gains one common margin. With
        // clipToPadding off, rows still draw in the padded area while scrolling, and the list is
        // scrolled back by the same height.
        val paddingTop = appBarLayout.measuredHeight
        rv.setPadding(
            rv.paddingLeft,
            paddingTop,
            rv.paddingRight,
            rv.paddingBottom + ResourcesUtils.getDimensionPixelSize(R.dimen.common_margin)
        )
        rv.clipToPadding = false
        rv.scrollBy(0, -paddingTop)
    }

    /**
     * 横竖屏切换
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Runs only when the activity handles the change itself. The lookup and the decoration
        // both capture spanCount, so both are rebuilt after the layout manager's count changes.
        recyclerView?.let { recyclerView ->
            val columnCount = UIConfigMonitor.sharedInstance.getColumnCount(this.hashCode())
            ViewUtils.setRecyclerInsets(this, recyclerView)
            val spanCount = UIConfigMonitor.getColumnSpan(columnCount)

            (recyclerView.layoutManager as GridLayoutManager).setSpanCount(spanCount)
            updateGridLayout(spanCount)
            resetItemDecoration(ItemGutterDecoration(spanCount))
        }
    }

    private fun updateGridLayout(spanCount: Int) {
        recyclerView?.run {
            val layoutManager = layoutManager as GridLayoutManager

            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = adapter?.getItemViewType(position)
                    // View types 0 and 2 take the whole row and all others take one cell. With
                    // spanCount 3, a type-0 item fills the row and three type-1 items share one.
                    return if (viewType == 0 || viewType == 2) {
                        spanCount
                    } else {
                        1
                    }
                }
            })
        }
    }

    /**
     * 后缀一致
     */
    private fun checkAccountSuffix(commonEmailBean: CommonEmailBean) {
        // With no typed account there is nothing to correct, so the login page gets an empty
        // account.
        if (account.isEmpty()) {
            return
        }
        val category = commonEmailBean.category ?: ""
        val oldSuffix: String = getAccountSuffix(account)
        LogUtils.debug(TAG, "checkAccountSuffix old account = $account")
        // For office365 the old suffix is stripped unless LoginUtils.isOtherDomain accepts it, and
        // no new suffix is appended.
        if (category == "office365") {
            if (!LoginUtils.isOtherDomain(oldSuffix)) {
                account = account.replace(oldSuffix, "")
            }
        } else {
            val newSuffix = commonEmailBean.suffix ?: ""
            if (newSuffix.isNotEmpty() && newSuffix != oldSuffix) {
                account = account.replace(oldSuffix, "")
                account += newSuffix
            }
        }
        LogUtils.debug(TAG, "checkAccountSuffix new account = $account")
    }

    private fun getAccountSuffix(account: String): String {
        var result = AccountUtils.getAtDomain(account)
        // Falls back to everything from the first "@" inclusive. With no "@", the result stays
        // whatever getAtDomain returned.
        if (result.isEmpty()) {
            val index = account.indexOf("@")
            if (index >= 0) {
                result = account.subSequence(index, account.length).toString()
            }
        }
        return result
    }

    override fun updateNavigationBarColor() {
        applyNavigationBarFit(false, true)
    }

    /**
     * Existing decorations are removed before the new one is added, so gutters built for an old
     * span count do not stack with the new ones.
     */
    private fun resetItemDecoration(decoration: RecyclerView.ItemDecoration) {
        recyclerView?.let { rv ->
            for (i in 0 until rv.itemDecorationCount) {
                rv.removeItemDecorationAt(i)
            }
        }
        recyclerView?.addItemDecoration(decoration)
    }
}
