/*
 * Builds the menu for the bottom floating toolbar of a conversation. buildBaseMenuIds and
 * buildFilteredMenuIds remove ids that don't apply to the folder, account or conversation.
 * buildMenuVisibility and buildPopupItems then split the remaining ordered list at the same index
 * for a display mode: the front part goes in the bar and the rest goes in a popup.
 * applyMenuVisibility applies the visibility map to the toolbar items, and hideMenuItems does the
 * same job for a standard Menu. The order of ids in the list is the display order, so each removal
 * moves later items forward into the bar.
 */
@file:JvmName("NavigationMenuExtensions")

package com.android.email.utils

import android.view.Menu
import android.view.View
import androidx.annotation.VisibleForTesting
import com.android.email.R
import com.android.email.providers.Account
import com.android.email.providers.Conversation
import com.android.email.providers.Folder
import com.android.emailcommon.provider.Mailbox
import com.garberex.appcompat.bottomfloatingtoolbar.COUIBottomFloatingToolbarItem
import com.garberex.appcompat.poplist.PopupListItem

/*
 * 导航工具扩展，提供底部导航栏菜单构建和过滤的工具方法
 */

// 提取所有菜单ID
private val forwardId = R.id.navigation_forward
private val starId = R.id.navigation_layout_star
private val deletingId = R.id.navigation_deleting
private val shareId = R.id.navigation_share
private val moveId = R.id.navigation_moving
private val unreadId = R.id.navigation_unread
/**
 * These ids and forwardId are the seven entries every builder here works with. Only share, move,
 * unread and reminder-later have titles in menuTitles, so only those four can ever appear in the
 * popup.
 */
private val reminderLaterId = R.id.navigation_reminder_later

// 每种展示形式的最大数量
private val maxItemCounts = mapOf(
    0 to 4,
    1 to 5,
    2 to 5
)

// 菜单标题资源映射
private val menuTitles = mapOf(
    shareId to R.string.sharing,
    moveId to R.string.menu_move_to,
    unreadId to R.string.mark_unread,
    reminderLaterId to R.string.calendar_remind_dialog_title
)

/**
 * 判断菜单项是否应该显示
 * 对于PopupList，部分功能如"移动到"和"标记为未读"在移动电邮账号下需要隐藏
 *
 * @param itemId 菜单项ID
 * @param isMovable 当前是否为移动电邮
 * @return 是否应该显示该菜单项
 */
@VisibleForTesting
fun shouldShowMenuItem(itemId: Int, isMovable: Boolean): Boolean {
    // Returns false only when isMovable is true and the id is move or unread; every other
    // combination shows the item.
    return !(isMovable && (itemId == moveId || itemId == unreadId))
}

/**
 * 构建基础菜单ID列表
 * 根据文件夹、账户等因素，确定哪些菜单项应该显示
 *
 * @param folder 当前文件夹
 * @param item 另一个文件夹
 * @param account 当前账户
 * @param protocol 账户协议类型
 * @param conversation 当前邮件会话
 * @return 菜单ID列表
 */
@VisibleForTesting
fun buildBaseMenuIds(
    folder: Folder?,
    item: Folder?,
    account: Account?,
    protocol: String?,
    conversation: Conversation?
): ArrayList<Int> {
    val isOutbox = folder?.isOutbox() ?: false
    // Counts as drafts only when the current folder is a draft folder and the other folder is an
    // outbox; a null for either folder gives false.
    val isDrafts = folder != null && folder.isDraft() && item != null && item.isOutbox()
    val isDraftsPop3 = (conversation != null && conversation.mailboxType == Mailbox.TYPE_DRAFTS) ||
            (conversation != null && conversation.isPending())
    // Any one of these conditions removes the move entry; for example, protocol "pop3" alone
    // leaves six ids, in the order listed below.
    val isMovableAccount = isOutbox || isDrafts || isDraftsPop3 || "pop3" == protocol ||
            (account != null && "Account Id" == account.getAccountKey())

    // 创建一个新的可修改ArrayList，包含所有菜单ID
    val menuIds = arrayListOf(
        forwardId, starId, deletingId, shareId,
        moveId, unreadId, reminderLaterId
    )

    // 根据账户类型移除不适合的菜单项
    if (isMovableAccount) {
        menuIds.remove(moveId)
    }

    return menuIds
}

/**
 * 类似于Java中的getOrDefault方法
 */
fun <K, V> Map<K, V>.getOrDefaultValue(key: K, defaultValue: V): V {
    // A key mapped to null also returns defaultValue, because the elvis operator can't tell a
    // missing key from a null value.
    return this[key] ?: defaultValue
}

/**
 * 构建菜单显示状态Map
 */
fun buildMenuVisibility(initialMenuIds: ArrayList<Int>, displayMode: Int): Map<Int, Boolean> {
    // 初始化所有菜单项为不可见状态
    val menuVisibility = mutableMapOf(
        forwardId to false,
        starId to false,
        deletingId to false,
        shareId to false,
        moveId to false,
        unreadId to false,
        reminderLaterId to false
    )

    // 计算要显示的项目数量
    val totalItems = initialMenuIds.size
    val itemLimit = maxItemCounts.getOrDefaultValue(displayMode, 0)
    // Example: seven ids with displayMode 0 give a limit of 4, and 7 > 4, so only the first three
    // (forward, star, deleting) are marked visible. When the list fits within the limit, every id
    // in it is shown. An unknown displayMode falls back to a limit of 0.
    val visibleItemCount = if (totalItems > itemLimit) itemLimit - 1 else totalItems

    // 获取要显示的菜单项
    val menuIdsToShow = initialMenuIds.take(visibleItemCount)

    // 标记要显示的菜单项
    for (id in menuIdsToShow) {
        // Ids not in the list stay false, so the returned map always holds all seven ids.
        menuVisibility[id] = true
    }

    return menuVisibility
}

/**
 * 构建PopupList项目
 * @param menuIds 当前显示的菜单ID列表
 * @param displayMode 展示形式代码
 * @param isMovable 是否为移动电邮账户
 * @return PopupList项目列表
 */
fun buildPopupItems(
    menuIds: ArrayList<Int>,
    displayMode: Int,
    isMovable: Boolean
): List<PopupListItem> {
    val items = mutableListOf<PopupListItem>()

    // 计算要显示的项目数量
    val totalItems = menuIds.size
    val itemLimit = maxItemCounts.getOrDefaultValue(displayMode, 0)

    // 确定要在Popup中显示的项目（跳过已在底栏显示的项目）
    val menuIdsInPopup = when {
        // Uses the same split index as buildMenuVisibility: with seven ids and mode 0, drop(3)
        // leaves share, move, unread and reminder-later. When the list fits the limit,
        // drop(totalItems) gives an empty popup.
        totalItems > itemLimit -> menuIds.drop(itemLimit - 1)
        else -> menuIds.drop(totalItems)
    }

    // 构建PopupList项目
    for (id in menuIdsInPopup) {
        val titleResId = menuTitles[id]
        // Ids with no title (forward, star, deleting) are skipped rather than added; the flag from
        // shouldShowMenuItem is passed as the item's second argument.
        if (titleResId != null) {
            items.add(
                PopupListItem(
                    ResourcesUtils.getString(titleResId),
                    shouldShowMenuItem(id, isMovable)
                )
            )
        }
    }

    return items
}

/**
 * 获取"稍后提醒"菜单ID
 */
fun getReminderLaterId(): Int {
    return reminderLaterId
}

/**
 * 获取"分享"菜单ID
 */
fun getShareId(): Int {
    return shareId
}

/**
 * 获取"未读"菜单ID
 */
fun getUnreadId(): Int {
    return unreadId
}

/**
 * 处理菜单过滤逻辑
 * 此方法根据多种因素（文件夹、账户类型等）确定哪些菜单项应该显示
 *
 * @param folder 当前文件夹
 * @param item 另一个文件夹
 * @param account 当前账户
 * @param protocol 账户协议类型
 * @param conversation 当前邮件会话
 * @return 经过过滤的菜单ID列表
 */
fun buildFilteredMenuIds(
    folder: Folder?,
    item: Folder?,
    account: Account?,
    protocol: String?,
    conversation: Conversation?
): ArrayList<Int> {
    // 基于文件夹和账户构建基础菜单ID
    val menuIds = buildBaseMenuIds(folder, item, account, protocol, conversation)

    // 获取会话和文件夹信息
    val isTrash = folder?.isTrash() ?: false
    // Here only the conversation's own mailbox counts as outbox, and the folder is not consulted.
    val isOutBox = conversation?.isPending() ?: false

    // 移除删除菜单项
    if (isOutBox) {
        // Pending conversations lose delete; calling remove() on an id that is already gone, such
        // as one dropped by buildBaseMenuIds, just returns false.
        menuIds.remove(deletingId)
    }

    // 移除收藏菜单项
    if (conversation?.mailboxType == Mailbox.TYPE_DRAFTS ||
        conversation?.fromServer == true ||
        isOutBox) {
        // Star is removed for drafts, for conversations where fromServer is true, and for pending
        // ones; a null conversation matches none of these, so nothing is removed.
        menuIds.remove(starId)
    }

    // 回收箱特殊处理
    if (isTrash) {
        menuIds.remove(forwardId)
    }

    // 其他应该隐藏的菜单项
    if (isTrash || isOutBox) {
        // Trash or pending conversations lose share, unread and reminder-later; in trash, forward
        // is gone as well, which leaves at most star, delete and move.
        menuIds.remove(getShareId())
        menuIds.remove(getUnreadId())
        menuIds.remove(getReminderLaterId())
    }

    return menuIds
}

/**
 * 隐藏菜单项
 */
fun hideMenuItems(menuItems: Menu?, vararg items: Int) {
    // A null menu is ignored, and any id that findItem can't resolve is skipped.
    if (menuItems == null) return

    // 隐藏所有要求隐藏的菜单项
    for (item in items) {
        menuItems.findItem(item)?.isVisible = false
    }
}

/**
 * 过滤出所有启用状态的菜单项
 */
fun ArrayList<COUIBottomFloatingToolbarItem>.filterEnabledItems(): ArrayList<COUIBottomFloatingToolbarItem>? {
    // 过滤出所有启用状态的菜单项
    return filter { it.isEnabled }.toCollection(ArrayList())
}

/**
 * 根据menuVisibility设置菜单项的可见性
 * @param menuItems 底部菜单项
 * @param menuVisibility 菜单可见性映射
 */
fun applyMenuVisibility(
    menuItems: ArrayList<COUIBottomFloatingToolbarItem>?,
    menuVisibility: Map<Int, Boolean>
) {
    // Each map entry looks up the first toolbar item with the same id; items that have no entry in
    // the map are left unchanged, and a null list does nothing.
    menuItems?.let { items ->
        menuVisibility.forEach { (id, visible) ->
            items.find { it.id == id }?.apply {
                view?.visibility = if (visible) View.VISIBLE else View.GONE
                // Enabled state follows visibility, so filterEnabledItems run afterwards returns
                // the items made visible here, plus any unmapped items that were already enabled.
                isEnabled = visible
            }
        }
    }
}
