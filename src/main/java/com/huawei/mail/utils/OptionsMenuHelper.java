/*
 * Static helpers that change an Android options Menu passed in by the caller, keeping no state of
 * their own. One caps how many visible items stay in the action bar, one hides every item, and one
 * decides from a Folder whether read/unread actions apply. The rest show or hide items by resource
 * id through Utils.setMenuItemVisibility.
 */
package com.huawei.mail.utils;

import android.view.Menu;
import android.view.MenuItem;

import com.android.baseutils.LogUtils;
import com.android.email.providers.Folder;
import com.android.email.ui.ViewMode;
import com.android.email.utils.Utils;

public class OptionsMenuHelper {
    /**
     * Only items after the fourth visible one are changed, and they are never set back to show, so
     * the first four keep whatever placement they already had. iCount ends as the total of visible
     * items, and that total is what gets logged.
     */
    public static void rebuildOptionsMenu(Menu menu) {
        int size = menu.size();
        int iCount = 0;
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                iCount++;
                // Only the first four visible items keep their action-bar placement; each later
                // visible item is set to SHOW_AS_ACTION_NEVER and moves to overflow. Hidden
                // items are not counted, so with six items and the second hidden, only the sixth
                // moves.
                if (iCount > 4) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        }
        LogUtils.d("OptionsMenuHelper", "rebuildOptionsMenu->OptionsMenu size = " + size + ", Show in action size = " + iCount);
    }

    /**
     * All three items get the same flag, so reply, reply-all and forward are shown or hidden
     * together.
     */
    public static void setReplyOrForwardVisibility(Menu menu, boolean show) {
        LogUtils.d("OptionsMenuHelper", "setReplyOrForwardVisibility->reply, reply_all, forward in OptionsMenu set visible = " + show);
        Utils.setMenuItemVisibility(menu, R.id.reply, show);
        Utils.setMenuItemVisibility(menu, R.id.reply_all, show);
        Utils.setMenuItemVisibility(menu, R.id.forward, show);
    }

    /**
     * In any other mode move_to is left as it is, so this method can only hide the item.
     */
    public static void updateMoveVisibilityByMode(Menu menu, int mode) {
        if (ViewMode.isSearchResultConversationMode(mode)) {
            LogUtils.d("OptionsMenuHelper", "updateMoveVisibilityByMode->hide move menu in search result conversation!");
            Utils.setMenuItemVisibility(menu, R.id.move_to, false);
        }
    }

    public static void setSortVisibility(Menu menu, boolean show) {
        Utils.setMenuItemVisibility(menu, R.id.sort_menu_item, show);
    }

    /**
     * The flag picks which single item is changed, and the other item is left untouched.
     */
    public static void setReadOrUnreadVisibility(Menu menu, boolean isUnReadFolder, boolean isVisible) {
        if (isUnReadFolder) {
            Utils.setMenuItemVisibility(menu, R.id.mark_unread, isVisible);
        } else {
            Utils.setMenuItemVisibility(menu, R.id.mark_read, isVisible);
        }
    }

    /**
     * A null folder gives false. Otherwise the result is true unless the folder is of type 8 or
     * type 4.
     */
    public static boolean isReadOrUnreadVisibility(Folder curFolder) {
        if (curFolder == null) {
            return false;
        }
        return (!curFolder.isType(8)) && (!curFolder.isType(4));
    }

    /**
     * A null menu only logs a warning. Items that are already hidden are skipped.
     */
    public static void setAllMenuItemInvisible(Menu menu) {
        if (menu == null) {
            LogUtils.w("OptionsMenuHelper", "setAllMenuItemInvisible->menu is null");
            return;
        }
        int size = menu.size();
        for (int index = 0; index < size; index++) {
            MenuItem item = menu.getItem(index);
            if (item.isVisible()) {
                item.setVisible(false);
            }
        }
    }

    public static void setSearchMenuVisibility(Menu menu, boolean show) {
        Utils.setMenuItemVisibility(menu, R.id.search_menu_item, show);
    }
}
