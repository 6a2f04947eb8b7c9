/*
 * Shows one signature row per email account passed in through the launch intent and keeps the list
 * in sync with the signature repository's LiveData. onCreate builds the views first and then loads
 * the data, because initData attaches the adapter to the RecyclerView that initViews creates. Each
 * time the repository emits, the observer adds placeholder signatures for accounts that have none
 * and orders the list to match the account order. It then computes a DiffUtil result on an IO
 * dispatcher and pushes it to the adapter. The account list is kept in saved state, so a recreated
 * activity can rebuild without the intent extra.
 */
package com.android.email.signature

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.email.R
import com.android.email.oplusui.activity.BaseActivity
import com.android.email.oplusui.utils.NavigationBarUtil
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.providers.Account
import com.android.email.utils.EdgeToEdgeUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.android.email.utils.readParcelableListExtra
import com.android.email.utils.startFlexibleActivity

/**
 * The adapter and liveListData are assigned only when at least one account is available, which is
 * why onDestroy checks whether they are initialized.
 */
class SignatureListActivity : BaseActivity() {
    private var containerLayout: ConstraintLayout? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SignatureRecyclerViewAdapter
    private lateinit var accounts: ArrayList<Account>
    private lateinit var toolbar: COUIToolbar
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var dividerLine: View
    private lateinit var liveListData: LiveData<List<Signature>>
    private var diffJob: Job? = null

    /**
     * Returns -1 when the account, its uri or the last path segment is missing or empty. A segment
     * that is not numeric makes toLong throw NumberFormatException.
     */
    @SuppressLint("getLastPathSegmentRisk")
    private fun parseAccountId(account: Account?): Long {
        val uri = account?.uri ?: return -1
        val lastPathSegment = uri.lastPathSegment
        return if (!TextUtils.isEmpty(lastPathSegment)) lastPathSegment!!.toLong() else -1
    }

    /**
     * Must run after initRecyclerView, because the posted block and onConfigurationChanged both
     * use recyclerView.
     */
    private fun initAppBar() {
        appBarLayout = findViewById(R.id.app_bar_layout)

        appBarLayout.setBackgroundColor(ResourcesUtils.getColor(R.color.common_bg_color_card))
        // Posted so it runs after layout, when measuredHeight holds the real bar height. The
        // list's top padding becomes the bar height plus category_top_padding. Turning off
        // clipToPadding lets rows scroll under the bar. The negative scrollBy by the same amount
        // returns the first row to the top.
        appBarLayout.post {
            recyclerView.setPadding(recyclerView.paddingLeft,
                appBarLayout.measuredHeight + resources.getDimensionPixelSize(R.dimen.category_top_padding),
                recyclerView.paddingRight, recyclerView.paddingBottom)
            recyclerView.clipToPadding = false
            recyclerView.scrollBy(0, -(appBarLayout.measuredHeight + resources.getDimensionPixelSize(R.dimen.category_top_padding)))
        }

        statusBarPlaceholderHelper.apply {
            placeholderView = StatusBarUtil.createStatusBarView(this@SignatureListActivity)
            appBarLayout = this@SignatureListActivity.appBarLayout
            refreshPlaceholder()
        }

        dividerLine = appBarLayout.findViewById(R.id.divider_toolbar)
        dividerLine.visibility = View.GONE

        initToolbar()
    }

    /**
     * The "accounts" extra from start() is used first, and the saved-instance copy is used only
     * when the extra is null or empty. accounts is assigned before the empty check, so
     * onSaveInstanceState can always read it. With no accounts, the method returns without an
     * adapter or an observer.
     */
    private fun initData(savedInstanceState: Bundle?) {
        var accountList: ArrayList<Account>? = readParcelableListExtra(intent, "accounts")
        if (accountList == null || accountList.size == 0) {
            accountList = savedInstanceState?.getParcelableArrayList("accounts")
        }
        accounts = accountList ?: arrayListOf()
        if(accounts.isEmpty()) return
        adapter = SignatureRecyclerViewAdapter(this, accounts)
        recyclerView.adapter = adapter

        liveListData = ViewModelFactoryUtils.getRepository(applicationContext).getAllSignatures()
        liveListData.observe(this, observer)
    }

    private fun initContainer() {
        containerLayout = findViewById(R.id.cl_container)
        EdgeToEdgeUtils.setCutoutModeAlways(window)
        EdgeToEdgeUtils.applyEdgeToEdgeInsets(containerLayout)
    }

    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.signature_list_rv)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        ViewCompat.setNestedScrollingEnabled(recyclerView, true)

        // 大屏适配
        ViewUtils.applyIndent(this, recyclerView)
    }

    /**
     * Works in place on the list the observer receives. For example, with accounts whose ids are
     * 1, 2 and 3 and a stored signature only for 2, placeholders are added for 1 and 3. Sorting
     * then gives the order 1, 2, 3.
     */
    private fun addMissingSignatures(signatures: MutableList<Signature>) {
        // 记录有效的account
        val accountIds = arrayListOf<Long>()
        // Maps account id to email address, and ids that already have a stored signature are
        // removed from it. Duplicate ids collapse to one entry here but stay repeated in
        // accountIds.
        val missingSignature = hashMapOf<Long, String>()
        accounts.forEach {
            val accountId = parseAccountId(it)
            missingSignature[accountId] = it.emailAddress
            accountIds.add(accountId)
        }
        signatures.forEach {
            missingSignature.remove(it.accountId)
        }
        if (missingSignature.isNotEmpty()) {
            // These LiveData objects are created once and shared by every placeholder. desc alone
            // serves as name, phone, company, office and address for all of them.
            val desc = MutableLiveData("")
            val isAppend = MutableLiveData(0)
            val operations = MediatorLiveData<Int>().apply {
                this.value = 0
            }
            val avatar = MutableLiveData("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAAAXNSR0IArs4c6QAAAARzQklUCAgICHwIZIgAAAcDSURBVHic7ZztbxtFHse/v1lbG61cXKtRlSe1ocW76yJRqiJ4AQIh7oJ6tL1CqSrxDwACofL0DvECxJ2EEOLhv+gdgfZ6LUi98iAQcEApArSzdltoRRpkpTJOjFUn8vx4kdpNUtux493xJncfKYo9nvnNV1/tzszOzgxBM7lcbqRare4komGl1AiAYSIaBjDCzMMAQES/AJhg5gkhRP0zEX3tOM6ETr0UdgXMTGfPnr2jWq3uBrAbwPYuQ54BcEwIcSydTv+XiLh7lc0JzSDf9x9k5oeYeRcRbQijDma+TEQniGjccZx3w6gjUIOYmXzfP8DMLxORHWTsNvABvOC67j+DDBqYQZ7njQH4GxHtDCrmCvlaCPGsbdufBBGsa4Oy2eytSqm3AdwVgJ7AYOaThmE8b9v2mW7iiC4EkJTyZaXUaUTMHAAgoj8ppU77vv9iV3FWUujSpUvW9PT0OID7u6lcF8x8LJlMHhwaGip3WrZjg7LZ7Bal1HEATqdle4wfj8fHtm7derGTQh3dYp7njSmlvsXqMwcAnLm5ue+klPd2Uqhtg6SUjxPRBwBu6FhadFgP4JTneY+2W6CtW8zzvDEiOoEuGvWIoQD82XXdU8tlXNagc+fOpWdnZ08TUSIQadGhyMy3ZzKZbKtMLQ2SUq4D8B2AG4NUFiHOG4axI51OTzfL0PSWYWYB4AjWrjkAsKVarY4zc9MLpalBUsq3AHTU4q9S7vN9//VmPzZ0Tkp5J4BPQ5MUQYjodsdxvlqa3uwKeiNkPZFDKfVao/TrDJJS7gVwW+iKIgYR3e37/q6l6Y2uoFc16IkkzPz3pWmLDPI87xGszseIoNgupTywMKHeSDOz8H3/LDR360IIJJNJJJNJmKYJAKhUKigWiygWi1BK6ZQDAOcdx7mpNtddN+iqc4d1KrEsC8PDwxCicV+hlMLFixdRqVR0yoIQYr9t2+PA4lvsrzpFmKbZ0hxg/uratGlT/crShVLqwboGoD5q3qNTxMjISEtzagghMDg4qEHRIupeCADwff8eaJzGSCQSiMVibec3TROJhNZn5WQ2m70buHaL7dVZe19fn5Yy3aCU2gNcM2ifzspX0qbobocA7AcAkcvlbgYwqrPmlfRKunsyADdKKR2hlNL+WDE3N6elTLcw804BQHsXMTMz09EAUCmFmZmZEBU1ZVAws3aDlFKYmppqO38+n+/FiBoABgWAoV7UXCgUUCgU2spXLBY1KLoeIhqMoQe3WI18Po9yuYz+/v7reqlKpYKpqSmUSqUeqQMADPXUIAAolUoolUqIx+OIx+MA5hvkXjTKDRiMMfNGotAXmi1LhExZyMBaeREYCsxsxAD8CuCmXokQQjQdJVcqlV71XjUmY0Q0CY0GWZaFRCIB0zTR19e37BO9UgpXrlypT6JpHlFP1q6gUDFNE6lUCuvWrWtrimMhQghYlgXLspBKpeqDxkKhELpZRDQZAzAZVgWWZWHDhg2wLCuwmAunaMvlMi5fvoxyueN1Ue0yGWPmX8PoxTZu3IhUKhV43IXUrqxCoYB8Ph9GFZMCIVxBiUQidHMWkkqlwppQuyQAfBN01P7+/qBD9qROIcQ3IpPJfA/gpyAD92ByK4w6f7Zt26t1KUeDjr7aYeZ3gGtTrv83aAmGYRwFrhrkOM5HAHozpxBNpmtbGQQAEJFi5uO91RQpjtQ+1Ie1RDTeGy3Rg4jqW6vqBjmOM46Ae7PVCDNnbdt+r/Z90RBaSvkwgH9oVxUhFi5cABqsUZRSfoX/wRVmAMDMpzOZzKL9bo0erQ9p0hNFnlyacJ1Brut+xswn9eiJFO9nMpnPlyY2nJxh5qfD1xMtDMN4rlF6Q4O2bdv2Q6MFjWsVZn4pnU7/2Oi3lhNBnucdI6IHwpEVGU64rvuXZj+2nP9MpVIHAcjAJUUHf/369QdaZWhp0MDAwO9CiAewNp/TigB2DQwM/N4q07Iz6LZtnyei/ZjfhLZWUAAecl132SeHtl4xOI7zHwBPdKsqKhDRY+3sNgQ63PXs+/4updThVbz7cBrAPtd1P2y3QMevM6SUDoD3oXnZXgCcE0KM2bZ9vpNCHb+bd13XN01zBzN/3GnZHnIKwI5OzQG6OLuDmY2rO/WeWmkMTbzpOM4zRLSiTqbrN4ZXdye+gYjNADDzF4ZhHLJt+8tu4gR5PM5uInoFwC1BxVwhZ4QQL9i2/e8gggV+wFI2mz2olHqJiNJBxm6j7qwQ4kXbtg8HeWxXqEd0AdjLzPswfyREGPxGRO8BOLoqjuhqBDOLXC53V7Va3QtgT7dHdzFzFsC/DMM4mk6nP11p49su2hcnXrhwITU7OzuqlBoFMMrMo5gfU9X+GEAOwETtvxAiB2DCNM0LmzdvXn7tcID8AVbEc4k5VRD7AAAAAElFTkSuQmCC")
            // Picks the tablet or phone slogan string, each formatted with the device brand.
            val title = MutableLiveData(
                if (ScreenUtils.isTabletUiEnabled()) resources.getString(R.string.signature_slogan_brand_tablet, Build.BRAND)
                else resources.getString(R.string.signature_slogan_brand, Build.BRAND)
            )
            val isLockShow = MutableLiveData(false)
            missingSignature.forEach {
                signatures.add(
                    Signature(
                        signatureId = null,
                        accountId = it.key,
                        name = desc,
                        avatar = avatar,
                        email = MutableLiveData(it.value),
                        phone = desc,
                        company = desc,
                        office = desc,
                        address = desc,
                        style = operations,
                        background = isAppend,
                        signature = title,
                        informationSecurity = isLockShow
                    )
                )
            }
        }
        missingSignature.clear()

        // 根据Account顺序，排序Signature列表
        signatures.sortByAccountIds(accountIds)
        accountIds.clear()
    }

    private fun initViews() {
        initContainer()
        initRecyclerView()
        initAppBar()
    }

    /**
     * Builds the back-arrow toolbar inside the app bar and makes it the support action bar. Its
     * navigation click is routed to onBackPressed.
     */
    private fun initToolbar() {
        toolbar = appBarLayout.findViewById(R.id.common_toolbar)

        toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // 底部内边距设为与顶部相同
        toolbar.setPadding(toolbar.paddingLeft, toolbar.paddingTop, toolbar.paddingRight, toolbar.paddingTop)
    }

    /**
     * Moves each signature to the index of its account id in accountIds. For example, accountIds
     * [7, 3] and signatures [s3, s7] give [s7, s3]. Signatures whose id is not in accountIds (an
     * account no longer listed) leave their slot empty, and empty slots are dropped.
     */
    private fun MutableList<Signature>.sortByAccountIds(accountIds: List<Long>) {
        // Holds one null slot per signature. A signature is placed at the position of its account
        // id in accountIds.
        val sortedList = ArrayList(arrayOfNulls<Signature>(size).asList())
        var needsCompression = false

        forEach { signature ->
            val index = accountIds.indexOf(signature.accountId)

            if (index != -1) {
                sortedList[index] = signature
            } else {
                needsCompression = true
            }
        }

        if (needsCompression) {
            // 剔除空值
            sortedList.removeIf { it == null }
        }

        // Clearing and refilling the receiver, rather than returning a new list, leaves the
        // caller's list in the new order.
        this.clear()
        this.addAll(sortedList.filterNotNull())
    }

    companion object {

        @JvmStatic
        fun start(context: Context, accounts: List<Account>) {
            val intent = Intent(context, SignatureListActivity::class.java)
            intent.putParcelableArrayListExtra("accounts", ArrayList(accounts))
            startFlexibleActivity(context, intent, 0, null)
        }

    }


    /**
     * The cast lets addMissingSignatures change the emitted list directly. The adapter then
     * receives that same list object.
     */
    private val observer = Observer<List<Signature>> { signatures ->

        // 保证每个account都有一个对应的signature schema
        addMissingSignatures(signatures as MutableList<Signature>)

        // Captures the current list before the background diff starts, so the diff compares it
        // with the new list.
        val oldList = adapter.getSignatures()

        // Cancels a diff that is still running, so an older emission cannot dispatch its updates
        // after a newer one.
        diffJob?.cancel()
        diffJob = lifecycleScope.launch {
            val diffResult = withContext(Dispatchers.IO) {
                DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                    // Both callbacks use equals, so a signature whose fields changed counts as a
                    // remove plus an insert rather than a change.
                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        return oldList[oldItemPosition] == signatures[newItemPosition]
                    }

                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        return oldList[oldItemPosition] == signatures[newItemPosition]
                    }

                    override fun getNewListSize(): Int {
                        return signatures.size
                    }

                    override fun getOldListSize(): Int {
                        return oldList.size
                    }
                })
            }
            // Back on the main dispatcher. The adapter's list is replaced only after the updates
            // are dispatched.
            diffResult.dispatchUpdatesTo(adapter)
            adapter.setSignatures(signatures)
        }
    }

    /**
     * Uses the default navigation bar with contrast enabled.
     */
    override fun updateNavigationBarColor() {
        with(NavigationBarUtil) { applyDefaultNavigationBar(enableContrast = true) }
    }

    /**
     * The 50 ms delay gives the app bar time to be measured again after the change. Only the top
     * padding is recomputed, and the list is not scrolled as it is in initAppBar.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        appBarLayout.postDelayed({
            recyclerView.setPadding(recyclerView.paddingLeft,
                appBarLayout.measuredHeight + resources.getDimensionPixelSize(R.dimen.category_top_padding),
                recyclerView.paddingRight, recyclerView.paddingBottom)
        }, 50L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersiveLayout()
        setContentView(R.layout.activity_signature_list)
        initViews()
        initData(savedInstanceState)
    }

    /**
     * Clears the insets callback set in initContainer, removes the observer, and releases the
     * adapter. Each step is guarded because those fields stay unset when no accounts were found.
     */
    override fun onDestroy() {
        super.onDestroy()
        EdgeToEdgeUtils.clearInsetsCallback(containerLayout) // 清除回调
        if (::liveListData.isInitialized) {
            liveListData.removeObserver(observer)
        }
        if (::adapter.isInitialized) {
            adapter.release()
        }
    }

    /**
     * Saves the accounts so that initData can recover them when the intent extra is missing or
     * empty.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("accounts", ArrayList(accounts))
    }

    // 用于大屏适配
    override fun onUIConfigChanged(uiConfig: UIConfig, sizeChanged: Int) {
        super.onUIConfigChanged(uiConfig, sizeChanged)

        // Reapplies the large-screen indent to the list whenever the UI configuration changes.
        ViewUtils.applyConfigIndentParams(uiConfig, sizeChanged, recyclerView)
    }

}
