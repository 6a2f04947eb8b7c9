package bottombar

import com.email.sdk.api.Folder2
import com.norvavio.multiwindow.main.viewmode.ConversationViewMode
import com.velberia.mail.mutiadapter.ISelectionTracker

/**
 * The tablet list's selection buttons. They are the items of the selection's action mode (its
 * watcher's onActionItemClicked acts on them), which the watcher's createBottomMenu puts in the
 * mode's menu; the list's own watcher puts none, so a selection change leaves nothing here to set.
 */
class BottomBarManager {

    fun update(folder: Folder2?, tracker: ISelectionTracker<*>?, viewModel: ConversationViewMode?) {
    }
}
