package com.android.email.ui

import android.database.DataSetObserver
import com.android.email.providers.Folder

/**
 * An interface providing a way to access and detect changes to the current
 * Folder for when viewing conversations out of the Inbox.
 */
interface OutFolderController {

    /**
     * Return the current Folder being viewed Out of the Inbox.
     *
     * @return the Folder
     */
    val outFolder: Folder?

    /**
     * Registers an observer to be notified of changes to the Out of Inbox Selector.
     *
     * @param observer the observer to register
     */
    fun registerObserver(observer: DataSetObserver?)

    /**
     * Unregisters a previously-registered observer.
     *
     * @param observer the observer to unregister
     */
    fun unregisterObserver(observer: DataSetObserver?)
}
