/*
 * Appends a load-more footer item to the adapter's item list, but only when more messages remain
 * to be fetched for the folder being shown. Each call re-reads the account, folder, view mode and
 * conversation cursor through the host's controllable activity, so the decision always reflects
 * the current screen state. The footer is shown only when the loaded count in the cursor extras is
 * below the folder's total count.
 */
package com.velberia.mail.ui.recycler.filter;

import com.android.email.browse.ConversationCursor;
import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.ViewMode;
import com.velberia.mail.ui.recycler.IAdapterHost;
import com.velberia.mail.ui.recycler.item.LoadMoreItem;

import java.util.List;

public class FooterFilter implements MutiAdapter.Filter {
    private IAdapterHost mAdapterHost;

    public FooterFilter(IAdapterHost adapterHost) {
        mAdapterHost = adapterHost;
    }

    @Override
    public List<IItem> filter(List<IItem> items) {
        // The list is changed in place and then returned. add appends, so the footer always lands
        // after every other item.
        if (showLoadMoreFooter()) {
            items.add(new LoadMoreItem());
        }
        return items;
    }

    private Folder getFolder() {
        return mAdapterHost.getControllableActivity().getFolderController().getFolder();
    }

    private Account getAccount() {
        return mAdapterHost.getControllableActivity().getAccountController().getAccount();
    }

    private int getViewMode() {
        return mAdapterHost.getControllableActivity().getViewMode().getMode();
    }

    /**
     * The checks run in order, and any failed check returns false: account, exchange type, folder,
     * list view mode, fully-loaded folder, then the count. For example, a cursor count of 50
     * against a totalCount of 120 shows the footer, while 120 against 120 does not.
     */
    private boolean showLoadMoreFooter() {
        Account account = getAccount();
        if (account == null) {
            return false;
        }
        if (account.isEqualType("com.android.exchange")) {
            // 暂不支持EAS类型加载更多
            return false;
        }
        Folder folder = getFolder();
        if (folder == null) {
            return false;
        }
        if (getViewMode() != ViewMode.CONVERSATION_LIST) {
            return false;
        }
        //已全部加载的文件夹不显示load more条
        if (folder.isNoRefreshFolder()) {
            return false;
        }
        // The cursor is fetched twice, and the null check must come first so getExtras is never
        // called on null.
        return getConversationListCursor() != null && folder != null && getConversationListCursor().getExtras().getInt("cursor_message_count") < folder.totalCount;
    }

    private ConversationCursor getConversationListCursor() {
        return mAdapterHost.getControllableActivity().getListHandler().getConversationListCursor();
    }
}
