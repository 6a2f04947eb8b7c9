/*
 * Runs a full-screen activity that shows one conversation. onCreate reads the account, folder,
 * conversation, protocol and search flag from the saved state or the launching intent. It then
 * starts a loader for the conversation cursor and registers the conversation, task and account
 * with ConversationViewManager, and onDestroy removes those registrations using the same ids. The
 * loader callbacks replace mConversationListCursor, moving the activity's conversation listener
 * onto the new cursor before onConversationLoaded runs. showConversation shows or adds a single
 * pager fragment under a fixed tag. A back press, a null conversation or leaving conversation mode
 * all finish the activity.
 */
package com.android.email.ui

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.browse.ConversationCursor
import com.android.email.event.KeyEventController
import com.android.email.event.KeyEventObservable
import com.android.email.providers.Account
import com.android.email.providers.Conversation
import com.android.email.providers.Folder
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector

class ConversationViewController(
    activity: ConversationViewActivity,
    viewMode: ViewMode
) :
    BaseActivityController(activity, viewMode), AccountDeletedCallback {
    private var fromSearch: Boolean = false
    private var protocolName: String? = null
    /**
     * Holds the conversation id recorded in onCreate, so onDestroy removes the matching task and
     * identifier entries. It stays null when no conversation was available.
     */
    private var registeredConversationId: String? = null

    override fun getProtocol(): String? = protocolName

    /**
     * Destroys the list loader only if one exists under LOADER_CONVERSATION_LIST, so the call does
     * nothing when no loader was started.
     */
    private fun destroyConversationLoader() {
        LoaderManager.getInstance(mActivity.activity).let {
            if (it.getLoader<ConversationCursor>(LOADER_CONVERSATION_LIST) != null) {
                it.destroyLoader(LOADER_CONVERSATION_LIST)
            }
        }
    }

    /**
     * Notifies helpers with the current conversation id and the hash of viewKey(), and does
     * nothing when no conversation is current. onStart runs this after UPDATE_CONVERSATION_DELAY,
     * while onStop sends the same notification at once.
     */
    private fun updateConversationViewed() {
        currentConversation()?.let { conversation ->
            ConversationViewManager.notifyHelpersChanged(
                conversation.id.toString(), viewKey().hashCode()
            )
        }
    }

    override fun onViewModeChanged(oldMode: Int, newMode: Int) {
        super.onViewModeChanged(oldMode, newMode)
        // Any mode other than CONVERSATION finishes the activity. getListFragment returns null
        // here, so there is no list to switch to.
        if (newMode != ViewMode.CONVERSATION) {
            mActivity.finish()
        }
    }

    override fun canShowConversation(): Boolean {
        return true
    }

    override fun onAccountDeleted() {
        // Ends the split-screen task that holds this activity. The callback is registered in
        // onCreate under the account key.
        EmailApplication.getAppContext().finishSplitScreenTask(mActivity.activity.taskId)
    }

    override fun getSearchController(): ColorSearchController? {
        return null
    }

    override fun onDataSetChanged() {
        super.onDataSetChanged()
        LogUtils.debug(TAG, "onDataSetChanged")
        // Passes data-set changes on to the conversation list observers after the base class has
        // handled them.
        mConversationListObservable.notifyChanged()
    }

    override fun getLogTag(): String {
        return TAG
    }

    override fun onRefreshRequired() {
        super.onRefreshRequired()
        LogUtils.debug(TAG, "onRefreshRequired")
        // Refreshes only when the cursor reports that it needs one. A null cursor, before the
        // first load or after a reset, skips the refresh.
        mConversationListCursor?.takeIf {
            it.isRefreshRequired()
        }?.refresh()
    }

    override fun getListFragment(): ConversationListFragment? {
        return null
    }

    override fun isFromSearch(): Boolean {
        return fromSearch
    }

    override fun onConversationClosed() {
    }

    override fun handleBackPress(): Boolean {
        return onBackPressed()
    }

    override fun onFolderChanged(
        newFolder: Folder?,
        isInitial: Boolean,
        isRefresh: Boolean,
        isForced: Boolean
    ) {
    }

    override fun onRefreshReady() {
        super.onRefreshReady()
        LogUtils.debug(TAG, "onRefreshReady")
        mConversationListCursor?.let {
            // Applies the pending refresh to the loaded cursor. It is skipped while no cursor is
            // held.
            it.applyRefresh()
        }
    }

    override fun getKeyEventController(): KeyEventController {
        return keyEventObservable
    }

    override fun hasDetailPane(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun showConversation(conversation: Conversation?, animate: Boolean) {
        // A null conversation closes the activity instead of leaving the pane empty.
        if (conversation == null) {
            mActivity.finish()
            return
        }
        viewMode.reset()

        // After this call, currentConversation() returns this conversation, which is then marked
        // as viewed.
        setCurrentConversation(conversation)
        currentConversation().setViewed(true)

        val fragmentManager = mActivity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Reuses an existing pager fragment found by tag, so repeated calls only show it.
        // Otherwise a new pager is built for the account, folder and conversation.
        var fragment: Fragment? = fragmentManager.findFragmentByTag(TAG_CONVERSATION_PAGER)
        if (fragment != null) {
            transaction.show(fragment)
            transaction.commit()
        } else {
            fragment = ConversationPagerFragment.newInstance(
                mAccount,
                mFolder,
                conversation
            )
            transaction.add(R.id.conversation_content_pane, fragment, TAG_CONVERSATION_PAGER)
            transaction.commit()
            // Runs the add at once, so the pager exists when this method returns and a later call
            // finds it by tag.
            fragmentManager.executePendingTransactions()
        }
        LogUtils.debug(TAG, "showConversation tag: %s conversation: %s", TAG_CONVERSATION_PAGER, conversation.toString())
    }

    /**
     * Backs getKeyEventController, which returns this same instance on every call.
     */
    private val keyEventObservable = KeyEventObservable()

    override fun onBackPressed(): Boolean {
        mActivity.finish()
        return true
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        val intent = mActivity.intent
        // A saved bundle takes priority over intent extras. Each key is read only if present, so a
        // missing key leaves its field unchanged.
        if (savedState != null) {
            savedState.takeIf { it.containsKey(SAVED_CONVERSATION) }?.run {
                mSavedConversation = getParcelable(SAVED_CONVERSATION)
            }
            savedState.takeIf { it.containsKey(SAVED_ACCOUNT) }?.run {
                mAccount = getParcelable(SAVED_ACCOUNT)
            }
            savedState.takeIf { it.containsKey(SAVED_FOLDER) }?.run {
                mFolder = getParcelable(SAVED_FOLDER)
            }
            savedState.takeIf { it.containsKey(SAVED_PROTOCOL) }?.run {
                protocolName = getString(SAVED_PROTOCOL)
            }
            savedState.takeIf { it.containsKey(EXTRA_FROM_SEARCH) }?.run {
                fromSearch = getBoolean(EXTRA_FROM_SEARCH)
            }

            // Restores the view mode from the bundle, whereas the intent path resets it.
            viewMode.restoreState(savedState)
        } else {
            mAccount = intent?.extras?.getParcelable(EXTRA_ACCOUNT)
            mFolder = intent?.extras?.getParcelable(EXTRA_FOLDER)
            mSavedConversation = intent?.extras?.getParcelable(EXTRA_CONVERSATION)
            protocolName = intent?.extras?.getString(EXTRA_PROTOCOL)
            // Defaults to false when the intent or its extras are null. A missing key also reads
            // as false.
            fromSearch = intent?.extras?.getBoolean(EXTRA_FROM_SEARCH) ?: false
            viewMode.reset()
        }

        // Only a known conversation starts the loader and registers with ConversationViewManager.
        // The loader is keyed by subjectIdentifier, while the task and identifier entries use
        // conversation.id as text together with the task id.
        mSavedConversation?.let { conversation ->
            startConversationLoader(conversation.subjectIdentifier)
            registeredConversationId = conversation.id.toString()

            ConversationViewManager.addTask(conversation.id.toString(), mActivity.activity.taskId.toString())
            ConversationViewManager.putIdentifier(mActivity.activity.taskId,
                conversation.id.toString(), conversation.subjectIdentifier)
        }

        // Registers under the account key. onDestroy removes the callback using the same key.
        mAccount?.let { account ->
            ConversationViewManager.addAccountDeletedCallback(account.accountKey(), this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyConversationLoader()
        // Drops every pending post on mHandler, including the delayed update from onStart, so
        // nothing runs after destruction.
        mHandler.removeCallbacksAndMessages(null)
        // Must use the same account key as onCreate so the callback registered there is the one
        // removed.
        mAccount?.let { account ->
            ConversationViewManager.removeAccountDeletedCallback(account.accountKey(), this)
        }
        // Task and identifier entries are removed using the conversation id registered in onCreate
        // and this activity's task id.
        registeredConversationId?.let { conversationId ->
            ConversationViewManager.removeTask(conversationId,
                mActivity.activity.taskId.toString())
            ConversationViewManager.removeIdentifier(mActivity.activity.taskId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Protocol and search flag are stored only when shouldSaveState() is true. Otherwise
        // onCreate finds the keys missing and keeps the defaults, null and false.
        if (viewMode.shouldSaveState()) {
            outState?.putString(SAVED_PROTOCOL, protocolName)
            outState?.putBoolean(EXTRA_FROM_SEARCH, fromSearch)
        }
    }

    override fun onStart() {
        super.onStart()
        // Delays the viewed notification by UPDATE_CONVERSATION_DELAY. onDestroy drops this post
        // if it has not run yet.
        mHandler.postDelayed({
            updateConversationViewed()
        }, UPDATE_CONVERSATION_DELAY)
    }

    override fun onStop() {
        super.onStop()
        currentConversation()?.let { conversation ->
            ConversationViewManager.notifyHelpersChanged(
                conversation.id.toString(), viewKey().hashCode()
            )
        }
    }

    @VisibleForTesting
    fun startConversationLoader(identifier: Long) {
        val loaderManager = LoaderManager.getInstance(mActivity.activity)
        // The bundle carries the account, folder and identifier to onCreateLoader.
        val args = ObjectConstructInjector.newBundle()
        args.putParcelable(EXTRA_ACCOUNT, mAccount)
        args.putParcelable(EXTRA_FOLDER, mFolder)
        args.putLong(EXTRA_IDENTIFIER, identifier)
        // Destroys any loader already using this id, so initLoader builds a new one with these
        // args instead of reusing the old loader and ignoring them.
        loaderManager.getLoader<ConversationCursor>(LOADER_CONVERSATION_LIST)?.run { loaderManager.destroyLoader(LOADER_CONVERSATION_LIST) }
        loaderManager.initLoader(LOADER_CONVERSATION_LIST, args, listCursorCallbacks)
    }

    /**
     * Creates the cursor loader and moves the activity's conversation listener between cursors as
     * loads finish and reset.
     */
    inner class ConversationListLoaderCallbacks :
        LoaderManager.LoaderCallbacks<ConversationCursor?> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ConversationCursor?> {
            val account: Account? = args?.getParcelable(EXTRA_ACCOUNT)
            val folder: Folder? = args?.getParcelable(EXTRA_FOLDER)
            // The value is -1 only when args is null. A bundle without the key gives 0.
            val identifier: Long = args?.getLong(EXTRA_IDENTIFIER) ?: -1

            // If either the account or the folder is missing, this returns a bare Loader, whose
            // base class loads nothing, so no cursor is ever delivered.
            return if (account != null && folder != null) {
                LogUtils.debug(TAG, "start conversation list loader, uri: %s", folder.uri)
                ConversationCursorLoader(
                    mActivity.activity, account, folder,
                    null, true, false, -1,
                    true, identifier
                )
            } else {
                LogUtils.debug(TAG, "Stop create conversation list loader by invalid params.")
                Loader<ConversationCursor?>(mActivity.activity)
            }
        }

        override fun onLoadFinished(
            loader: Loader<ConversationCursor?>,
            data: ConversationCursor?
        ) {
            // Ignores results that arrive after the activity is destroyed.
            if (mActivity.activity.isDestroyed) {
                LogUtils.debug(TAG, "onLoadFinished activity is finishing")
                return
            }

            // Null or empty cursors are only logged, so the previous cursor stays in use.
            if (data != null && data.count != 0) {
                // A cursor whose hash matches the current one is treated as unchanged. It skips
                // the listener swap and onConversationLoaded.
                if (mConversationListCursor != null && data.hashCode() == mConversationListCursor?.hashCode()) {
                    LogUtils.debug(TAG, "the data is not change.")
                    return
                }

                LogUtils.debug(
                    TAG,
                    "finish load conversation list, data.count: %d",
                    data.count
                )
                LogUtils.debug(
                    TAG,
                    "finish load conversation list, cursor: %s",
                    data
                )
                KeyboardUtils.hideSoftInput(mActivity.window.decorView)
                // Removes the listener from the old cursor before storing the new one, so only the
                // current cursor notifies the activity.
                mConversationListCursor?.removeListener(mActivity.conversationListener)
                mConversationListCursor = data
                data.addListener(mActivity.conversationListener)
                onConversationLoaded(currentConversation())
            } else {
                LogUtils.debug(TAG, "failed load conversation list by invalid data.")
            }
        }

        override fun onLoaderReset(loader: Loader<ConversationCursor?>) {
            // Detaches the listener and drops the cursor when the loader resets. Nothing happens
            // if no cursor was held.
            mConversationListCursor?.let { cursor ->
                cursor.removeListener(mActivity.conversationListener)
                mConversationListCursor = null
            }
        }
    }

    /**
     * Created once on first use. The same callbacks object is passed to every initLoader call.
     */
    val listCursorCallbacks: ConversationListLoaderCallbacks by lazy {
        ConversationListLoaderCallbacks()
    }

    companion object {
        private const val TAG = "CVC"
        /**
         * Loader id shared by startConversationLoader and destroyConversationLoader.
         */
        private const val LOADER_CONVERSATION_LIST = 1
        private const val SAVED_CONVERSATION = "saved-conversation"
        private const val SAVED_ACCOUNT = "saved-account"
        private const val SAVED_FOLDER = "saved-folder"
        private const val SAVED_PROTOCOL = "saved-protocol"
        private const val EXTRA_ACCOUNT = "account"
        private const val EXTRA_FOLDER = "folder"
        private const val EXTRA_CONVERSATION = "conversation"
        private const val EXTRA_PROTOCOL = "protocol"
        private const val EXTRA_IDENTIFIER = "identifier"
        private const val EXTRA_FROM_SEARCH: String = "fromSearch"
        /**
         * In milliseconds, as used by mHandler.postDelayed in onStart.
         */
        private const val UPDATE_CONVERSATION_DELAY: Long = 300
        private const val TAG_CONVERSATION_PAGER = "tag-conversation-pager"
    }
}
