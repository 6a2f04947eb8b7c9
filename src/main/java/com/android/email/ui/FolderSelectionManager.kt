/*
 * Loads the account's folder list through a LoaderManager cursor loader, splits it into system
 * folders and user folders with two selector adapters, and hands the names and Folder objects to a
 * listener; it can then move the held conversations to a chosen folder. show() must run first: it
 * stores a weak reference to the activity and registers a LoaderCallback, whose onLoadFinished
 * feeds handleLoadedCursor. The callback keeps the manager only until detach(), which release()
 * calls; release() also drops the activity, adapter, conversations, account and current folder.
 */
package com.android.email.ui

import android.annotation.SuppressLint
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.annotation.VisibleForTesting
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.providers.Account
import com.android.email.providers.Conversation
import com.android.email.providers.Folder
import com.android.email.providers.UIProvider
import com.android.email.utils.LogUtils
import com.android.email.utils.Utils
import com.garberex.appcompat.poplist.PopupListItem
import java.lang.ref.WeakReference

class FolderSelectionManager(
    private var account: Account?,
    @field:VisibleForTesting
    private var conversations: Collection<Conversation>?,
    private val batchOperation: Boolean,
    private var currentFolder: Folder?,
    private val ignoreErrors: Boolean,
    listener: SelectFolderManagerListener?,
    mode: Int
) {
    /**
     * Same as the primary constructor with mode 0, which later reaches
     * ConversationUpdater.assignFolder as its last argument.
     */
    @SuppressLint("ParameterListWrapping")
    constructor(
        account: Account?,
        conversations: Collection<Conversation>?,
        batchOperation: Boolean,
        currentFolder: Folder?,
        ignoreErrors: Boolean,
        listener: SelectFolderManagerListener?
    ) : this(account, conversations, batchOperation, currentFolder, ignoreErrors, listener, 0)

    /**
     * Held weakly, so the activity getter returns null once the activity is collected or after
     * release().
     */
    private var activityRef: WeakReference<ComponentActivity>? = null

    private var loaderCallback: LoaderCallback? = null
    /**
     * Index-aligned with folders: each loop step adds a name here and the matching Folder there,
     * and both lists are cleared together before each rebuild.
     */
    private val folderItems = ArrayList<PopupListItem>()
    private val folders = ArrayList<Folder>()
    /**
     * Set to null by release(), which is why most uses go through a safe call.
     */
    private var adapter: SeparatedFolderListAdapter? = SeparatedFolderListAdapter()
    private val cachedListener = listener
    private val initialMode = mode
    val activity: ComponentActivity?
        @VisibleForTesting
        get() = activityRef?.get()

    /**
     * Called from LoaderCallback.onLoaderReset; does nothing once release() has nulled the
     * adapter.
     */
    private fun clearFolderAdapter() {
        adapter?.clearAdapters()

    }

    @VisibleForTesting
    fun release() {
        // Detaching first means a load that finishes later reaches a callback with no manager and
        // does nothing.
        loaderCallback?.detach()
        loaderCallback = null
        activityRef?.clear()
        activityRef = null
        adapter = null
        conversations = null
        account = null
        currentFolder = null
    }

    /**
     * Returns without loading when account is null, or when activity is null or finishing.
     */
    fun show(activity: ComponentActivity?) {
        val args = Bundle(1)
        account?.let {
            if (activity == null) {
                LogUtils.info(TAG, "show activity is null")
                return
            }
            // An empty fullFolderListUri falls back to folderListUri.
            val folderQueryUri = if (Utils.isEmpty(it.fullFolderListUri)) it.folderListUri else it.fullFolderListUri
            args.putParcelable(ARG_KEY_FOLDER_QUERY_URI, folderQueryUri)
            if (isActivityFinishing(activity)) {
                LogUtils.info(TAG, "show isActivityFinishing")
                return
            }
            activityRef = WeakReference(activity)
            loaderCallback = LoaderCallback(this@FolderSelectionManager)
            LoaderManager.getInstance(activity).run {
                // Destroying first forces a fresh query, because initLoader alone would reuse an
                // existing loader with this ID and deliver its earlier cursor.
                destroyLoader(LOADER_ID)
                initLoader(LOADER_ID, args, loaderCallback!!)
            }

        } ?: run {
            LogUtils.info(TAG, "show account is null")
            return
        }
    }

    @VisibleForTesting
    fun getConversationUpdater(activity: ComponentActivity): ConversationUpdater {
        // Precondition: the activity must implement ControllableActivity, or this cast throws
        // ClassCastException.
        return (activity as ControllableActivity).conversationUpdater
    }

    @VisibleForTesting
    fun isActivityFinishing(activity: ComponentActivity?): Boolean {
        return activity == null || activity.isFinishing

    }

    @VisibleForTesting
    fun handleLoadedCursor(data: Cursor?) {
        activity?.let {
            data?.let { nonNullData ->
                if (!isActivityFinishing(it)) {
                    adapter?.clearAdapters()
                    folderItems.clear()
                    folders.clear()
                    val systemAdapter =
                        SystemFolderSelectorAdapter(it, nonNullData, R.layout.single_folders_view, currentFolder)
                    for (folder in systemAdapter.folderRows) {
                        folderItems.add(PopupListItem(folder.folder.name, true))
                        folders.add(folder.folder)
                    }
                    if (systemAdapter.count > 0) {
                        adapter?.addAdapter(systemAdapter)
                    }
                    // The derived user-folder cursor is closed as soon as the adapter is
                    // constructed; folderRows is read afterward from what the adapter built.
                    val userFolderCursor = AddableFolderSelectorAdapter.getAddableFolders(nonNullData)
                    val userAdapter = UserFolderHierarchicalFolderSelectorAdapter(
                        it,
                        userFolderCursor,
                        R.layout.single_folders_view,
                        currentFolder
                    )
                    userFolderCursor.close()
                    for (folder in userAdapter.folderRows) {
                        folderItems.add(PopupListItem(folder.folder.name, true))
                        folders.add(folder.folder)
                    }
                    if (userAdapter.count > 0) {
                        adapter!!.addAdapter(userAdapter)
                    }
                    // On success the loader is destroyed so later data changes do not call back
                    // again; an empty result releases the manager instead.
                    if (adapter!!.count > 0) {
                        cachedListener?.onFoldersLoaded(
                            folderItems,
                            folders
                        )
                        LoaderManager.getInstance(it).destroyLoader(LOADER_ID)
                        return
                    } else {
                        LogUtils.error(TAG, "No folder available.")
                        release()
                        return
                    }

                }
            }
            // Reached when the cursor is null or the activity is finishing.
            LogUtils.debug(TAG, "onLoadFinish   data == null   or isActivityFinishing ")
            release()
            return

        }
        LogUtils.debug(TAG, "onLoadFinish   activity is  null ")
    }

    /**
     * Removes the conversations from currentFolder and adds them to targetFolder through the
     * activity's ConversationUpdater, then ends the folder change; does nothing if the activity is
     * gone or finishing.
     */
    fun moveConversationsToFolder(targetFolder: Folder) {
        val activity = activity
        if (isActivityFinishing(activity)) {
            LogUtils.debug(TAG, "isActivityFinishing isActivityFinishing")
            return
        }
        LogUtils.debug(TAG, "setOnItemClickListenerToMove -> 点击item:" + targetFolder.name)
        val operations = ArrayList<FolderOperation>()
        operations.add(FolderOperation(currentFolder, false))
        operations.add(FolderOperation(targetFolder, true))
        val updater = getConversationUpdater(activity!!)
        updater.assignFolder(operations, conversations, batchOperation, true, ignoreErrors, initialMode)
        updater.finishFolderChange()
    }

    /**
     * Holds the manager in a nullable field so detach() can cut the link while the LoaderManager
     * still keeps this callback.
     */
    internal class LoaderCallback(private var folderManager: FolderSelectionManager?) :
        LoaderManager.LoaderCallbacks<Cursor?> {
        fun detach() {
            folderManager = null
        }

        override fun onLoadFinished(loader: Loader<Cursor?>, data: Cursor?) {
            folderManager?.handleLoadedCursor(data)
        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
            // show() always stores the URI under this key; if it is missing, uri!! throws.
            val uri = args?.getParcelable<Uri>(ARG_KEY_FOLDER_QUERY_URI)
            return CursorLoader(
                EmailApplication.getInstance(), uri!!, UIProvider.FOLDERS_PROJECTION, null, null, null
            )
        }

        override fun onLoaderReset(loader: Loader<Cursor?>) {
            folderManager?.clearFolderAdapter()
        }

    }

    /**
     * Receives the two index-aligned lists built in handleLoadedCursor, only when at least one
     * folder was found.
     */
    interface SelectFolderManagerListener {
        fun onFoldersLoaded(folderItems: ArrayList<PopupListItem>, folders: ArrayList<Folder>)
    }

    companion object {
        private const val LOADER_ID = 101
        private const val TAG = "FolderSelectionManager"
        private const val ARG_KEY_FOLDER_QUERY_URI = "folderQueryUri"
    }

}
