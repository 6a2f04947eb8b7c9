/*
 * Decides whether the conversation list gets a load-more footer, and appends a LoadMoreItem when
 * it does. The constructor takes the shared application view model and the conversation view model
 * from the owner. On each call, filter reads the current account, folder, filter value and
 * conversation list from their LiveData values. The footer appears only when none of the checks
 * rejects it and the merged count of loaded conversations is below the folder's total.
 */
package com.norvavio.multiwindow.main.ui.list.loadmore;

import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.recycler.item.EmptyItem;
import com.velberia.mail.ui.recycler.item.LoadMoreItem;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.main.viewmode.ConversationViewMode;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.List;

public class FooterFilter implements MutiAdapter.Filter {
    private LifecycleStoreOwner owner;
    private ApplicationViewModel shareViewMode;
    private ConversationViewMode conversationViewMode;

    public FooterFilter(LifecycleStoreOwner owner) {
        this.owner = owner;
        shareViewMode = ViewModelUtils.getViewModel(owner, ApplicationViewModel.class, true);
        conversationViewMode = ViewModelUtils.getViewModel(owner, ConversationViewMode.class, true);
    }


    @Override
    public List<IItem> filter(List<IItem> mutiItems) {
        if (showLoadMoreFooter()) {
            // When the list holds just one EmptyItem, the footer goes in front of it instead of
            // after it. The list is changed in place, so it must accept add.
            if (mutiItems.size() == 1 && mutiItems.get(0) instanceof EmptyItem) {
                mutiItems.add(0, new LoadMoreItem());
            } else {
                mutiItems.add(new LoadMoreItem());
            }

        }
        return mutiItems;
    }

    private Folder getFolder() {
        return shareViewMode.getFolder().getValue();
    }

    private Account getAccount() {
        return shareViewMode.getAccount().getValue();
    }

    private boolean showLoadMoreFooter() {
        if (conversationViewMode.isReset()) {
            return false;
        }
        Account account = getAccount();
        if (account == null) {
            return false;
        }

        if (account.isEqualType("com.android.exchange")) {
            return false;
        }
        Folder folder = getFolder();
        if (folder == null) {
            return false;
        }

        if (folder.isNoRefreshFolder()) {
            return false;
        }

        // Any filter value that is non-null and non-zero hides the footer; null counts the same as
        // 0.
        Integer filter = conversationViewMode.getLiveFilter().getValue();
        if (filter != null && filter != 0) {
            return false;
        }
        List<Conversation> oldList = conversationViewMode.list().getValue();
        if(oldList != null) {
            int totalCount = 0;
            // Each conversation may stand for several merged messages, so mergeCount is summed.
            // Counts of 3 and 2 give 5, and with a folder total of 8 the footer shows. A null list
            // means no footer.
            for (Conversation conversation : oldList) {
                totalCount += conversation.mergeCount;
            }
            if (totalCount <folder.totalCount) {
                return true;
            }
        }
        return false;
    }
}
