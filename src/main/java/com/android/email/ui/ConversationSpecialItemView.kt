package com.android.email.ui

import com.android.email.browse.ConversationCursor
import com.android.email.providers.Folder

/**
 * A view shown among the conversation list's rows (a tip, a card, a guide). It is told when the
 * list's folder or cursor changes and when the list's modes change.
 */
interface ConversationSpecialItemView {
    /** Whether the list shows it now. */
    val shouldDisplayInList: Boolean

    /** Its place among the list's special items. */
    val position: Int

    /** The list shows the folder with the cursor's conversations. */
    fun onUpdate(folder: Folder?, cursor: ConversationCursor?)

    fun setAdapter(adapter: AdapterCallback?)

    fun onConversationSelected() {}

    fun onConversationListVisibilityChanged(visible: Boolean) {}

    fun onCabModeEntered() {}

    fun onCabModeExited() {}

    /** The list stops showing it. */
    fun cleanup() {}

    /** The list goes away. */
    fun destroy() {}
}
