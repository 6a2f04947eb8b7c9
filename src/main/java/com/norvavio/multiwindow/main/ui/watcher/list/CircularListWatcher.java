/*
 * List watcher that sets the view mode's watch type to 2 and shows its merged list, using a
 * ConversationSelector built with the same value 2. Its registerObservers and onCreateProvider
 * overrides only delegate to the parent.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import androidx.lifecycle.LiveData;

import com.android.email.providers.Conversation;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.selector.ConversationSelector;
import com.norvavio.multiwindow.main.ui.selector.ItemSelector;

import java.util.List;

public class CircularListWatcher extends ListWatcher {

    public CircularListWatcher(LifecycleStoreOwner owner) {
        super(owner);
    }

    @Override
    protected void registerObservers() {
        super.registerObservers();
    }

    @Override
    protected LiveData<List<Conversation>> getDataSet() {
        // The type is set before the merged list is read, so this watcher's data is requested
        // under type 2.
        mListViewMode.setWatchType(2);
        return mListViewMode.listMerged();
    }

    @Override
    protected void onCreateProvider() {
        super.onCreateProvider();
    }

    @Override
    protected ItemSelector<Conversation> getItemSelector() {
        // Created once, on first request, then returned each time after that.
        if (mItemSelector == null) mItemSelector = new ConversationSelector(mOwner, 2, getMailOperation());
        return mItemSelector;
    }
}
