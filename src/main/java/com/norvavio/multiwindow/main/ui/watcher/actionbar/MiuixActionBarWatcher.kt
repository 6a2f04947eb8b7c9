/*
 * Keeps a MIUIX action bar and its edit action mode in step with a mail conversation list.
 * watch(ActionBar) takes the bar's themed context and creates a BottomBarManager. It then observes
 * the current folder, the account list and the current account in AppViewModel, which drive the
 * title, subtitle and filter item, and it registers a back-press callback. The selectable and
 * selection tracker are attached from outside. Selection events refresh the bottom bar, the
 * selected-count title and the select-all button, and they turn the back callback on or off.
 * Bottom-menu actions hand the current selection to the MailOperation given through
 * setMailOperation.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar

import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import bottombar.BottomBarManager
import com.android.email.R
import com.email.sdk.api.Account2
import com.android.email.providers.Conversation
import com.android.email.providers.Folder
import com.email.sdk.api.Folder2
import com.velberia.mail.mutiadapter.IItem
import com.velberia.mail.mutiadapter.ISelectable
import com.velberia.mail.mutiadapter.ISelectionTracker
import com.velberia.mail.ui.FolderSelectionDialog
import com.velberia.mail.utils.Utils
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner
import com.norvavio.multiwindow.main.ui.selection.SelectionListener
import com.norvavio.multiwindow.main.ui.watcher.OwnerWatcher
import com.norvavio.multiwindow.main.ui.toast.ToastWatcher
import com.velberia.mail.ui.cascadeanim.TopToastView
import com.norvavio.multiwindow.action.platform.isPadOrJ18
import miuix.appcompat.app.ActionBar
import miuix.appcompat.app.TextViewDrawableConfig
import miuix.view.EditActionMode
import com.norvavio.multiwindow.main.operation.MailOperation
import utils.FolderTitleFormatter
import com.norvavio.multiwindow.utils.NavigationUtils
import com.norvavio.multiwindow.utils.ViewModelUtils as ViewModelLoader
import viewmodel.AppViewModel
import com.norvavio.multiwindow.main.viewmode.ConversationViewMode
import com.norvavio.multiwindow.main.viewmode.ListViewMode as OpenedConversationViewModel

/**
 * The open hooks here (clearFilterFlag, createBottomMenu, dismiss, onCustomClick, onTitleClick)
 * have empty bodies, and isSimpleStyle returns true, so subclasses override them to change what
 * the bar shows and does.
 */
open class MiuixActionBarWatcher(owner: LifecycleStoreOwner?) : OwnerWatcher<Any?>(owner),
    SelectionListener, ActionMode.Callback,
    View.OnClickListener {

    /**
     * Set by watch and cleared by unwatch; updateFilter and updateTitle return early while it is
     * null.
     */
    protected open var mActionBar: ActionBar? = null
    /**
     * Comes from the action bar's themed context in watch, so getString and the plural titles
     * yield null until watch has run.
     */
    private var mContext: Context? = null

    /**
     * Held from onCreateActionMode until onDestroyActionMode; it is cast to EditActionMode before
     * its buttons are set.
     */
    protected open var mEditActionMode: ActionMode? = null

    /**
     * Looked up in onCreateOptionsMenu and null before that call.
     */
    protected open var actionCustomItem: MenuItem? = null

    /**
     * updateFilter sets whether this item is visible.
     */
    protected open var actionFilterItem: MenuItem? = null

    protected open var bottomBarManager: BottomBarManager? = null

    /**
     * Last account that onAccountChanged accepted; it lets the method tell the first account from
     * a later switch.
     */
    private var mCurrentAccount: Account2? = null

    /**
     * Null until setMailOperation is called; while it is null, read, star and delete do nothing.
     */
    private var mOperation: MailOperation? = null

    /**
     * Kept after the move action opens the dialog so that dismissDialog can close it.
     */
    private var dialog: FolderSelectionDialog? = null

    /**
     * Last folder passed to onFolderChanged; a folder counts as new only when its id differs from
     * this one.
     */
    protected var mFolder: Folder2? = null

    protected open var conversationViewMode: ConversationViewMode? = null

    protected open var appModel: AppViewModel? = null

    protected var mSelectable: ISelectable<IItem>? = null

    protected var mTracker: ISelectionTracker<Conversation>? = null

    protected var mOpenedConversationVM: OpenedConversationViewModel? = null

    // Back press leaves select mode while it is active.
    private val callback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (mTracker?.isSelectMode() == true) {
                mTracker?.clearSelection()
            }
        }
    }

    /**
     * The three view models are fetched once from the owner, and the list-mode model is requested
     * with false where the others pass true. Every later use reaches them through ?., so a null
     * result disables those paths.
     */
    init {
        conversationViewMode = ViewModelLoader.getViewModel(
            owner, ConversationViewMode::class.java, true
        )
        appModel = ViewModelLoader.getViewModel(owner, AppViewModel::class.java, true)
        mOpenedConversationVM = ViewModelLoader.getViewModel(
            owner,
            OpenedConversationViewModel::class.java, false
        )
    }

    /**
     * Chooses a format string by filter type and inserts the formatted folder name. For type 1 it
     * uses filter_title_unread with the name filled in. An unknown type such as 0 uses "%s", so
     * the result is just the name. With no context the format becomes "", which gives an empty
     * title.
     */
    private fun getFilterTitle(
        filterType: Int,
        folder: Folder2?
    ): String {
        var formatStr: String? = ""
        when (filterType) {
            FILTER_TYPE_UNREAD -> formatStr =
                getContext()?.resources?.getString(R.string.filter_title_unread)
            FILTER_TYPE_CC -> formatStr =
                getContext()?.resources?.getString(R.string.filter_title_cc)
            FILTER_TYPE_ME -> formatStr =
                getContext()?.resources?.getString(R.string.filter_title_me)
            else -> formatStr = "%s"
        }

        val name = folder?.getName() ?: ""
        return String.format(formatStr ?: "", FolderTitleFormatter.formatFolderName(name))
    }

    private fun getString(res: Int): String? {
        return mContext?.getString(res)
    }

    // True when at least as many items are selected as the list holds.
    private val isSelectAll: Boolean
        get() {
            // An empty list with nothing selected gives 0 >= 0, so it counts as all selected.
            val items = mSelectable?.getSelectableKeys()
            return (mTracker?.getSelection()?.size ?: 0) >= (items?.size ?: 0)
        }

    protected open fun getContext(): Context? = mContext

    protected open fun clearFilterFlag() {}

    protected open fun createBottomMenu(menu: Menu?) {

    }

    open fun dismiss() {

    }

    /**
     * Acts only when the inner dialog is showing. It calls onDismiss(null) before dismiss and then
     * drops both references, so a second call does nothing. A dialog that is not showing keeps its
     * reference.
     */
    fun dismissDialog() {
        val isShowing = dialog?.dialog?.isShowing == true
        if (isShowing) {
            dialog?.onDismiss(null)
            dialog?.dialog?.dismiss()
            dialog?.dialog = null
            dialog = null
        }
    }

    protected fun getAccount(): Account2? = appModel?.getCurrentAccount()?.value

    protected open fun getSimpleStyleTitle(): Int = R.string.app_name

    protected open fun isSimpleStyle() = true

    protected fun getFolder(): Folder2? = appModel?.getCurrentFolder()?.value

    protected fun isSelectMode() = mTracker?.isSelectMode() ?: false

    /**
     * Null and repeated accounts are ignored. On a switch from one non-null account to another, a
     * pad-or-J18 owner navigates its right pane back to nav_right, and the opened list is asked to
     * scroll to the top. The first account only updates the view mode and the title.
     */
    protected open fun onAccountChanged(account: Account2?) {
        if (account != null && account != mCurrentAccount) {
            conversationViewMode?.setAccount(account)
            updateTitle()
            if (mCurrentAccount != null && mCurrentAccount != account && mOwner.isPadOrJ18()) {
                mOwner.getRightNavController().navigate(R.id.nav_right, null, NavigationUtils.getPopupToRightOptions())
            }
            mCurrentAccount?.let {
                mOpenedConversationVM?.setScrollTop(true)
            }
            mCurrentAccount = account
        }
    }

    /**
     * button2 is the select-all toggle and button1 is the close button set in onCreateActionMode.
     * The method returns true for every id, including ids it does not handle.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.button2 -> {
                onFilterClick(item?.actionView)
            }
            android.R.id.button1 -> {
                mTracker?.clearSelection()
            }
            R.id.bottom_btn_read -> {
                onReadMenuSelected(true)
            }
            R.id.bottom_btn_unread -> {
                onReadMenuSelected(false)
            }
            R.id.bottom_btn_star -> {
                onStarMenuSelected(true)
            }
            R.id.bottom_btn_cancel_star -> {
                onStarMenuSelected(false)
            }
            R.id.bottom_btn_moveto -> {
                onMoveToMenuSelected()
            }
            R.id.bottom_btn_delete -> {
                onDeleteMenuSelected()
            }
        }
        return true
    }

    override fun onClick(view: View?) {
        onTitleClick()
    }

    /**
     * The field is stored before the cast because the cast reads it. button1 gets the back label
     * and the close icon, and the bottom menu comes from the subclass hook.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mEditActionMode = mode
        val actionMode = mEditActionMode as? EditActionMode
        actionMode?.setButton(
            android.R.id.button1, getString(R.string.back), null, R.drawable.ic_close_normal
        )
        createBottomMenu(menu)
        return true
    }

    /**
     * Only caches the two items; returning false leaves menu creation to the caller.
     */
    open fun onCreateOptionsMenu(menu: Menu?): Boolean {
        actionCustomItem = menu?.findItem(R.id.action_custom)
        actionFilterItem = menu?.findItem(R.id.action_filter)
        return false
    }

    protected open fun onCustomClick() {

    }

    /**
     * Clearing here empties the selection however the mode was closed, whether by button1, by back
     * or by onExitSelectMode.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        mEditActionMode = null
        mTracker?.clearSelection()
    }

    /**
     * The tracker cast is unchecked. Enabling the callback makes back clear the selection instead
     * of its default handling.
     */
    override fun onEnterSelectMode(tracker: ISelectionTracker<Any?>) {
        mTracker = tracker as ISelectionTracker<Conversation>
        bottomBarManager?.update(getFolder(), tracker, conversationViewMode)
        updateFilterTitle()
        updateFilterButton()
        callback.isEnabled = true
    }

    /**
     * The callback is disabled first so back returns to its default handling; finish then leads to
     * onDestroyActionMode.
     */
    override fun onExitSelectMode(tracker: ISelectionTracker<Any?>) {
        callback.isEnabled = false
        mEditActionMode?.finish()
    }

    /**
     * With 3 keys and 1 selected, isSelectAll is false, so all 3 are set selected. When every key
     * is selected, all of them are deselected.
     */
    protected open fun onFilterClick(item: View?) {
        if (isSelectMode()) {
            val allIds = mSelectable?.getSelectableKeys()
            mTracker?.setItemsSelected(allIds, !isSelectAll)
        }
    }

    /**
     * Only an id change clears an active filter, scrolls to the top when a previous folder
     * existed, and pushes the folder to the view mode. The title and filter are refreshed for
     * every non-null value, even when the id is the same.
     */
    protected open fun onFolderChanged(folder: Folder2?) {
        if (folder != null) {
            if (mFolder == null || mFolder?.getId() != folder.getId()) {
                conversationViewMode?.getLiveFilter()?.value?.let {
                    if (it != FILTER_TYPE_NONE) {
                        clearFilterFlag()
                    }
                }
                if (mFolder != null) {
                    mOpenedConversationVM?.setScrollTop(true)
                }
                conversationViewMode?.setFolder(folder)
            }
            mFolder = folder
            updateTitle()
            updateFilter()
        }
    }

    /**
     * In select mode the nav button only clears the selection. Otherwise it calls dismiss before
     * starting the owner's icon click.
     */
    protected open fun onNavClick() {
        if (isSelectMode()) {
            mTracker?.clearSelection()
        } else {
            dismiss()
            mOwner.startIconClick(null)
        }
    }

    /**
     * Unhandled ids return false so the host can process them.
     */
    open fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.title -> {
                onTitleClick()
            }
            android.R.id.home -> {
                onNavClick()
            }
            R.id.action_custom -> {
                onCustomClick()
            }
            R.id.action_filter -> {
                onFilterClick(item?.actionView)
            }
            else -> return false
        }
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = true

    /**
     * Calls the interface's default implementation before refreshing the bar's own views.
     */
    override fun onSelectionChanged(tracker: ISelectionTracker<Any?>) {
        super<SelectionListener>.onSelectionChanged(tracker)
        bottomBarManager?.update(getFolder(), tracker, conversationViewMode)
        updateFilterTitle()
        updateFilterButton()
    }

    protected open fun onTitleClick() {}

    fun setMailOperation(operation: MailOperation?) {
        mOperation = operation
    }

    /**
     * Drops the view and selection references and closes any open folder dialog before the base
     * class unwatches.
     */
    override fun unwatch() {
        mActionBar = null
        mTracker = null
        mSelectable = null
        bottomBarManager = null
        mOperation = null
        bottomBarManager = null
        dismissDialog()
        super.unwatch()
    }

    /**
     * In select mode only the count title changes. In a non-simple style the filter item shows
     * when filtering is allowed, and otherwise only when isFilterDisabled returns false. The
     * simple style leaves the item untouched.
     */
    protected fun updateFilter() {
        if (mFolder == null || mActionBar == null) {
            return
        }

        if (isSelectMode()) {
            updateFilterTitle()
        } else if (!isSimpleStyle()) {
            if (mFolder?.isFilterAllowed() == true) {
                actionFilterItem?.isVisible = true
            } else {
                actionFilterItem?.isVisible = mFolder?.isFilterDisabled() == false
            }
        }
    }

    /**
     * The label and icon follow isSelectAll: the select-none text with the ic_select_all icon when
     * everything is selected, otherwise the select-all text with ic_select_all_normal.
     */
    private fun updateFilterButton() {
        (mEditActionMode as? EditActionMode)?.apply {
            val isSelectAll = isSelectAll
            setButton(
                android.R.id.button2,
                getString(if (isSelectAll) R.string.str_select_none else R.string.str_select_all),
                null,
                if (isSelectAll) R.drawable.ic_select_all else R.drawable.ic_select_all_normal
            )
        }
    }

    /**
     * Writes the selected count to the action mode, not to the bar; the Int overload below sets
     * the bar's filtered title instead.
     */
    protected fun updateFilterTitle() {
        mEditActionMode?.setTitle(
            Utils.formatPlural(
                mContext, R.plurals.num_selected, mTracker?.getSelection()?.size ?: 0
            )
        )
    }

    fun updateFilterTitle(filterType: Int) {
        val title = getFilterTitle(filterType, getFolder())
        mActionBar?.setTitle(title)
    }

    /**
     * Needs an account, a folder and a bar. In select mode the bar's title and subtitle stop
     * reacting to clicks and the mode shows the count; otherwise they become clickable with this
     * class as the subtitle listener.
     */
    protected open fun updateTitle() {

        val account: Account2? = getAccount()
        if (account == null || mFolder == null || mActionBar == null) {
            return
        }

        if (isSelectMode()) {
            mActionBar?.setTitleClickable(false)
            mActionBar?.setSubTitleClickListener(null)
            mEditActionMode?.setTitle(
                Utils.formatPlural(
                    mContext, R.plurals.num_selected, mTracker?.getSelection()?.size ?: 0
                )
            )
        } else {
            mActionBar?.setTitleClickable(true)
            mActionBar?.setSubTitleClickListener(this)
            // The simple style hides the first subtitle view and shows a fixed string resource.
            if (isSimpleStyle()) {
                val viewByInstructionId = mActionBar?.getSubTitleView(0)
                viewByInstructionId?.visibility = View.GONE
                mActionBar?.setTitle(getSimpleStyleTitle())
            } else {
                // A filter other than FILTER_TYPE_NONE gives a filtered title, otherwise the
                // folder name is used; the subtitle then shows the formatted account name.
                val filterType = conversationViewMode?.getLiveFilter()?.value
                if (filterType != null && filterType != FILTER_TYPE_NONE) {
                    updateFilterTitle(filterType)
                } else {
                    val name = mFolder?.getName() ?: ""
                    mActionBar?.setTitle(FolderTitleFormatter.formatFolderName(name))
                }
                mActionBar?.setSubtitle(FolderTitleFormatter.formatAccountName(account))
                val viewByInstructionId = mActionBar?.getSubTitleView(0)
                viewByInstructionId?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * registerObservers reads the owner's viewLifecycleOwner, so this must run once the owner's
     * view exists. Each call creates a new BottomBarManager and registers the observers again.
     */
    open fun watch(actionBar: ActionBar?) {
        mActionBar = actionBar
        mContext = mActionBar?.themedContext
        bottomBarManager = BottomBarManager()
        registerObservers()
    }

    /**
     * The cast is unchecked at compile time, so a non-null value that is not an ActionBar throws
     * ClassCastException.
     */
    override fun watch(any: Any?) {
        watch(any as ActionBar?)
    }

    /**
     * More than one account adds an expander drawable at the end of the subtitle. Null or a single
     * account applies an empty config in its place.
     */
    private fun onAccountsChanged(accounts: List<Account2>?) {
        mActionBar?.apply {
            if (accounts != null && accounts.size > 1) {
                val config = TextViewDrawableConfig.createBuilder().setDrawableEndRes(
                    R.drawable.expander_account_open_light
                ).build()
                setSubTitleDrawable(config)
            } else {
                val config = TextViewDrawableConfig.createBuilder().build()
                setSubTitleDrawable(config)
            }
        }
    }

    /**
     * Does nothing for an empty selection or when no tracker is attached.
     */
    private fun onDeleteMenuSelected() {
        mTracker?.getSelection()?.let {
            if (it.isNotEmpty()) {
                mOperation?.delete(it)
            }
        }
    }

    /**
     * The selection is captured when the dialog opens, so the chosen folder receives that list and
     * not whatever is selected later. Cancel does nothing, and if createWithTag returns null, no
     * dialog is kept.
     */
    private fun onMoveToMenuSelected() {
        val allChecked = mTracker?.getSelection()
        if (allChecked.isNullOrEmpty()) {
            return
        }
        val folder = getFolder()
        val account = getAccount()
        dialog = FolderSelectionDialog.createWithTag(
            mOwner.requireActivity(), account, allChecked, true, folder, MAIL_LIST_TAG
        )?.apply {
            setListener(object : FolderSelectionDialog.OnFolderSelectListener {
                override fun onFolderSelected(folder: Folder) {
                    mOperation!!.move(allChecked, folder)
                }

                override fun onCanceled() {

                }
            })
            loadFolders()
        }
    }

    private fun onReadMenuSelected(isRead: Boolean) {
        mTracker?.getSelection()?.let {
            if (it.isNotEmpty()) {
                mOperation?.read(it, isRead)
            }
        }
    }

    private fun onStarMenuSelected(isStar: Boolean) {
        mTracker?.getSelection()?.let {
            if (it.isNotEmpty()) {
                mOperation?.star(it, isStar)
            }
        }
    }

    /**
     * All three observers and the back callback are bound to the owner's view lifecycle, so they
     * are removed when that lifecycle is destroyed.
     */
    private fun registerObservers() {
        appModel?.getCurrentFolder()?.let { mFolderData ->
            mFolderData.observe(mOwner.viewLifecycleOwner) {
                onFolderChanged(it)
            }
        }
        appModel?.getAccounts()?.let { mAccountsData ->
            mAccountsData.observe(mOwner.viewLifecycleOwner) {
                onAccountsChanged(it)
            }
        }
        appModel?.getCurrentAccount()?.let { mAccountData ->
            mAccountData.observe(mOwner.viewLifecycleOwner) {
                onAccountChanged(it)
            }
        }
        mOwner.requireActivity().onBackPressedDispatcher.addCallback(
            mOwner.viewLifecycleOwner, callback
        )
    }

    /** The toast bar above the list: a toast watcher shows on it what the toast bar holds for the current account. */
    fun initToastWatcher(toastView: TopToastView?) {
        ToastWatcher(mOwner).watch(toastView)
    }

    /**
     * Supplies the keys that the select-all toggle and isSelectAll use.
     */
    fun attachSelectable(selectable: ISelectable<IItem>?) {
        mSelectable = selectable
    }

    /**
     * Can be replaced by onEnterSelectMode, which stores the tracker it receives.
     */
    fun attachSelectionTracker(selectionTracker: ISelectionTracker<Conversation>?) {
        mTracker = selectionTracker
    }

    /**
     * The filter types are compared with the view mode's live filter value, where 0 means no
     * filter; MAIL_LIST_TAG tags the folder selection dialog.
     */
    companion object {
        private const val FILTER_TYPE_NONE = 0
        private const val FILTER_TYPE_UNREAD = 1
        private const val FILTER_TYPE_CC = 2
        private const val FILTER_TYPE_ME = 3

        const val MAIL_LIST_TAG = "mail_list"
    }
}
