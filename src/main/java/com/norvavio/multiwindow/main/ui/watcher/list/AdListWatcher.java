/*
 * List watcher that sets the view mode's watch type to 1 before it reads the merged list. It
 * creates its ConversationSelector with the same value 1 and the shared mail operation.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import androidx.lifecycle.LiveData;

import com.android.email.providers.Conversation;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.selector.ConversationSelector;
import com.norvavio.multiwindow.main.ui.selector.ItemSelector;

import java.util.List;

public class AdListWatcher extends ListWatcher {

    public AdListWatcher(LifecycleStoreOwner owner) {
        super(owner);
    }

    @Override
    protected LiveData<List<Conversation>> getDataSet() {
        // The watch type is set before listMerged is taken, so the returned LiveData is requested
        // under type 1.
        mListViewMode.setWatchType(1);
        return mListViewMode.listMerged();
    }

    @Override
    protected void onCreateProvider() {
        super.onCreateProvider();
    }

    @Override
    protected ItemSelector<Conversation> getItemSelector() {
        // Created on first use and reused afterwards.
        if (mItemSelector == null) mItemSelector = new ConversationSelector(mOwner, 1, getMailOperation());
        return mItemSelector;
    }
}
