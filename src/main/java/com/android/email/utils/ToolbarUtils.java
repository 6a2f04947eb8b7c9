/*
 * Toolbar helpers for the mail screens. They pick the menu resource for a view mode and show or
 * hide conversation menu items from account and folder capability bits and conversation flags.
 * They also switch the navigation icon, hide toolbar title views from accessibility through
 * reflection, set the current account on a background task, and toggle the empty trash and empty
 * spam items. updateConversationMenu ends by calling updateSpecialViewMenu, which can hide items
 * the earlier checks made visible and may change the navigation icon, so that call order decides
 * the final menu.
 */
package com.android.email.utils;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;

import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.ViewMode;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.lang.reflect.Field;

/**
 * ToolBar 工具类
 */
public class ToolbarUtils {
    /**
     * 根据视图模式返回工具栏菜单资源
     */
    public static int getMenuForViewMode(
            final Folder folder, final int mode, boolean selection) {
        // Only CONVERSATION_LIST looks at folder and selection; every other mode maps to a fixed
        // menu, and unrecognised modes fall back to the conversation list menu.
        switch (mode) {
            case ViewMode.UNKNOWN:
                return R.menu.conversation_list_menu;
            case ViewMode.CONVERSATION:
            case ViewMode.SEARCH_RESULTS_CONVERSATION:
                return R.menu.conversation_actions;
            case ViewMode.CONVERSATION_LIST:
                // Selection mode wins over folder type, so a virtual folder in selection mode
                // still gets the selection menu; a null folder gets the plain list menu.
                return (selection ? R.menu.menu_toolbar_selecion_mode :
                        ((folder != null && folder.isVirtual())? R.menu.menu_toolbar_conversation_list_in_type_folder :
                        R.menu.menu_toolbar_conversation_list));
            case ViewMode.WAITING_FOR_ACCOUNT_INITIALIZATION:
                return R.menu.menu_toolbar_conversation_list;
            case ViewMode.SEARCH_RESULTS_LIST:
            case ViewMode.SEARCH_SUGGESTIONS:
            case ViewMode.SEARCH_NO_RESULT:
                return R.menu.search_action_menu;
            default:
                LogUtils.warn("ToolbarUtils", "Menu requested for unknown view mode");
                return R.menu.conversation_list_menu;
        }
    }

    /**
     * 根据当前视图 View 切换导航图标
     */
    @VisibleForTesting
    static void updateNavigationIcon(COUIToolbar toolbar, boolean highLight, boolean folded,
            boolean expandMode) {
        // The title is centred only when the icon is not highlighted. A highlighted icon is expand
        // or collapse on a folded screen (chosen by expandMode) and a back arrow otherwise; no
        // highlight removes the icon.
        toolbar.setIsTitleCenterStyle(!highLight);
        if (highLight) {
            final int icon;
            if (folded) {
                icon = expandMode ? R.drawable.ic_conv_collapse: R.drawable.ic_conv_expand;
            } else {
                icon = com.oplus.sauaar.R.drawable.coui_back_arrow;
            }
            toolbar.setNavigationIcon(icon);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * 更新会话工具栏菜单项
     */
    public static void updateConversationMenu(
            COUIToolbar toolbarMenu, Account currentAccount, Folder currentFolder,
            int mode, Conversation conversation, boolean expandMode) {
        // A null toolbar or null conversation leaves the menu untouched; all visibility updates
        // below need both.
        if (toolbarMenu != null) {
            // set toolbar menu item
            final Menu menu = toolbarMenu.getMenu();
            if (conversation != null) {
                // 标记为重要、标记为不重要
                final boolean isImportant = conversation.isImportant();
                // mark_important and mark_not_important test the same account capability and
                // opposite isImportant values, so at most one is visible. Both are hidden when the
                // account is null or lacks the capability.
                Utils.setMenuItemVisibility(menu, R.id.mark_important, !isImportant &&
                        currentAccount != null && currentAccount.supportsCapability(
                                131072));
                Utils.setMenuItemVisibility(menu, R.id.mark_not_important, isImportant &&
                        currentAccount != null && currentAccount.supportsCapability(
                                131072));
                // 弃件箱
                final boolean isOutbox = currentFolder != null && currentFolder.isType(
                        8);
                Utils.setMenuItemVisibility(menu, R.id.discard_outbox, currentFolder != null && isOutbox);
                // 删除 -> 移动到废纸篓
                final boolean showDelete = !isOutbox &&
                        (currentFolder != null && currentFolder.supportsCapability(
                                32));
                Utils.setMenuItemVisibility(menu, R.id.delete, showDelete);
                // 删除草稿
                Utils.setMenuItemVisibility(menu, R.id.discard_drafts, !showDelete &&
                        (currentFolder != null && currentFolder.isDraft())
                        && currentAccount != null
                        && currentAccount.supportsCapability(1048576));
                // 归档
                final boolean showArchive =
                        (currentAccount != null && currentAccount.supportsCapability(
                                8))
                                && (currentFolder != null && currentFolder.supportsCapability(
                                16))
                                && !currentFolder.isTrash();
                Utils.setMenuItemVisibility(menu, R.id.archive, showArchive);
                // remove_folder is the alternative to archive: it shows only when archive is
                // hidden, the folder is not a system folder, and the account has the same
                // capability archive needs.
                Utils.setMenuItemVisibility(menu, R.id.remove_folder,
                        !showArchive && (currentFolder != null && currentFolder.supportsCapability(
                                8)) &&
                                !currentFolder.isSystemFolder() &&
                        (currentAccount != null && currentAccount.supportsCapability(
                                8)));
                // 移动到文件夹
                Utils.setMenuItemVisibility(menu, R.id.move_to, currentFolder != null && currentFolder.supportsCapability(
                        16384));
                // 移动到收件箱
                Utils.setMenuItemVisibility(menu, R.id.move_to_inbox, currentFolder != null &&
                        currentFolder.supportsCapability(65536));
                // 更改文件夹
                Utils.setMenuItemVisibility(menu, R.id.change_folders, currentAccount != null &&
                        currentAccount.supportsCapability(8192));
                // show folder name in remove-folder title
                MenuItem removeFolderItem = menu.findItem(R.id.remove_folder);
                // The title is set even when the item was just hidden, so it is already correct if
                // later code shows it.
                if (currentFolder != null && removeFolderItem != null) {
                    String folderName = currentFolder.name;
                    removeFolderItem.setTitle(ResourcesUtils.getStringWithArgs(
                            R.string.remove_folder, folderName));
                }
                // 标记为垃圾邮件
                Utils.setMenuItemVisibility(menu, R.id.report_spam, currentAccount != null
                        && currentAccount.supportsCapability(
                                2)
                        && !conversation.spam
                        && (currentFolder != null && currentFolder.supportsCapability(64)));
                // 标记为非垃圾邮件
                Utils.setMenuItemVisibility(menu, R.id.mark_not_spam, currentAccount != null
                        && currentAccount.supportsCapability(
                                2)
                        && (currentFolder != null && currentFolder.supportsCapability(128))
                        && conversation.spam);
                // 报告网络钓鱼
                Utils.setMenuItemVisibility(menu, R.id.report_phishing, currentAccount != null
                        && currentAccount.supportsCapability(4)
                        && (currentFolder != null && currentFolder.supportsCapability(8192))
                        && !conversation.phishing);
                // 屏蔽会话
                Utils.setMenuItemVisibility(menu, R.id.mute, currentAccount != null
                        && currentAccount.supportsCapability(16) &&
                        (currentFolder != null && currentFolder.supportsCapability(256))
                        && !conversation.muted);
                // 特殊视图模式下更新工具栏菜单项
                updateSpecialViewMenu(
                        toolbarMenu, menu, isOutbox, mode, conversation, expandMode);
            }
        }
    }

    public static void setTitleAccessibility(Toolbar toolbar, boolean status) {
        if (toolbar == null) {
            LogUtils.debug("ToolbarUtils", "setTitleViewAccessibility-toolbar is null, return");
            return;
        }
        // The toolbar tag caches the last status as a Boolean; repeating the same status returns
        // early. Any non-null tag must therefore be a Boolean, or the cast throws. The tag is
        // stored before the reflective calls, so a failed attempt is not retried for the same
        // status.
        Object tagObj = toolbar.getTag();
        if (tagObj != null && (boolean) tagObj == status) return;
        toolbar.setTag(status);
        int mode;
        // A true status hides the title and subtitle from accessibility services; false exposes
        // them again.
        if (status) {
            mode = View.IMPORTANT_FOR_ACCESSIBILITY_NO;
        } else {
            mode = View.IMPORTANT_FOR_ACCESSIBILITY_YES;
        }

        // Failures to find or read either field are caught and logged, so the method never throws.
        // If the first field fails, the subtitle is left as it was.
        try {
            setFieldImportantForAccessibility(toolbar, "mTitleTextView", mode);
            setFieldImportantForAccessibility(toolbar, "mSubtitleTextView", mode);
            LogUtils.debug("ToolbarUtils", "setTitleViewAccessibility-success, mode = %d", mode);
        } catch (Exception exception) {
            LogUtils.error("ToolbarUtils", "setTitleViewAccessibility-exception = %s", exception);
        }
    }

    private static void setFieldImportantForAccessibility(Toolbar toolbar, String fieldName, int mode) throws IllegalAccessException, NoSuchFieldException {
        // getDeclaredField searches only the toolbar's runtime class, not its superclasses. A
        // missing field surfaces as NoSuchFieldException in the caller's catch.
        final Field titleTextField = toolbar.getClass().getDeclaredField(fieldName);
        titleTextField.setAccessible(true);
        final View titleTextView = (View) titleTextField.get(toolbar);
        if (titleTextView != null) {
            titleTextView.setImportantForAccessibility(mode);
        }
    }

    /**
     * 特殊会话视图下的工具栏菜单
     */
    @VisibleForTesting
    static void updateSpecialViewMenu(COUIToolbar toolbarMenu, Menu menu, boolean isOutbox, int mode,
                                      Conversation conversation, boolean expandMode) {
        // Only message view modes are changed; other modes keep the visibility set by the caller.
        final boolean isMessageViewMode = ViewMode.isMessageViewMode(mode);
        if (isMessageViewMode) {
            final boolean isDoNotRemindConversation = conversation != null && conversation.doNotRemind;
            Utils.setMenuItemVisibility(menu, R.id.discard_outbox, false);
            // 移动到废纸篓
            Utils.setMenuItemVisibility(menu, R.id.delete, false);
            Utils.setMenuItemVisibility(menu, R.id.inside_conversation_unread, false);
            // 分享
            Utils.setMenuItemVisibility(menu, R.id.share, false);
            // 标记为未读
            Utils.setMenuItemVisibility(menu, R.id.mark_as_unread, false);
            Utils.setMenuItemVisibility(menu, R.id.remind_later, false);

            // the placeholder is only visible for outbox conversations
            MenuItem placeHolderMenuItem = menu.findItem(R.id.placeholder);
            // The placeholder is shown for outbox conversations and hidden otherwise.
            if (placeHolderMenuItem != null) {
                placeHolderMenuItem.setVisible(isOutbox);
            }

            // For do-not-remind conversations, come_bark is hidden and the navigation icon is
            // forced to its highlighted form, using the current folding state.
            if (isDoNotRemindConversation) {
                Utils.setMenuItemVisibility(menu, R.id.come_bark, false);
                boolean folded = ScreenUtils.isFoldingModeOn();
                updateNavigationIcon(toolbarMenu, true, folded, expandMode);
            }
        }
    }

    public static void setCurrentAccount(final ControllableActivity activity, Account account) {
        // Does nothing unless both the activity and the account are non-null; the account travels
        // to the provider in a one-entry Bundle under the key "account".
        if (activity != null && account != null) {
            // Set the account as current.
            final ContentResolver cr = activity.getActivityContext().getContentResolver();
            final Bundle params = new Bundle(1);
            params.putParcelable("account", account);
            new SetCurrentAccountTask(account.uri, cr)
                    .execute(params);
        }
    }

    // 设置当前账户
    private static class SetCurrentAccountTask extends AsyncTask<Bundle, Void, Void> {
        final Uri uri;
        final ContentResolver resolver;

        public SetCurrentAccountTask(Uri uri, ContentResolver resolver) {
            this.uri = uri;
            this.resolver = resolver;
        }

        @Override
        protected Void doInBackground(Bundle... params) {
            // The provider call runs off the main thread, passing the account URI as both target
            // and string argument. Its result is discarded, so failures go unreported.
            resolver.call(uri, "set_current_account",
                    uri.toString(), params[0]);
            return null;
        }
    }

    public static void updateEmptyMenuItems(Menu menu, Account account, Folder folder, int mode, ConversationCursor cursor) {
        // A null cursor counts as having conversations, so the folder's own totalCount alone
        // decides; a non-null empty cursor hides both items.
        boolean hasConversation = cursor == null || cursor.getCount() > 0;
        // Empty trash needs a non-null account with the capability, a trash folder, totalCount
        // above zero and hasConversation. For example, a trash folder with totalCount 3 and an
        // empty cursor stays hidden.
        if (account != null && folder != null && account.supportsCapability(
                2097152) &&
                folder.isTrash() && folder.totalCount > 0 && hasConversation) {
            Utils.setMenuItemVisibility(menu, R.id.empty_trash, true);
        } else {
            Utils.setMenuItemVisibility(menu, R.id.empty_trash, false);
        }
        // Empty spam follows the same pattern as empty trash, using a different account capability
        // and the spam folder type.
        if (account != null && folder != null && account.supportsCapability(
                4194304) &&
                folder.isType(Folder.TYPE_SPAM) &&
                folder.totalCount > 0 && hasConversation) {
            Utils.setMenuItemVisibility(menu, R.id.empty_spam, true);
        } else {
            Utils.setMenuItemVisibility(menu, R.id.empty_spam, false);
        }
    }
}
