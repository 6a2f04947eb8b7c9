/*
 * Wraps an AndroidX SelectionTracker over a RecyclerView whose adapter is a MutiAdapter, and adds
 * an explicit select mode on top of it. An observer on the tracker enters select mode when the
 * first item is selected, and otherwise passes changes on to the registered SelectionListeners.
 * exitSelectMode clears the selection and refreshes the adapter. The select-mode flag is saved and
 * restored next to the tracker's own state, and getSelection returns only the selected items that
 * are conversations.
 */
package com.norvavio.multiwindow.main.ui.selection;

import android.os.Bundle;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.Selection;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.RecyclerView;

import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.android.email.providers.Conversation;
import com.velberia.mail.ui.recycler.selection.DetailsLookup;
import com.velberia.mail.ui.recycler.selection.IDetailsProvider;
import com.velberia.mail.ui.recycler.selection.ItemSelectionPredicate;
import com.velberia.mail.ui.recycler.selection.KeyProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppSelectionTracker implements ISelectionTracker<Conversation>, IDetailsProvider {
    private final RecyclerView recyclerView;
    private final String selectionId;
    /**
     * The flag is kept apart from the tracker's selection, so select mode can stay on with nothing
     * selected and ends only through exitSelectMode.
     */
    private boolean isSelectMode;
    private final MutiAdapter mutiAdapter;

    /**
     * Because this is a set, adding the same listener twice registers it once, and the order in
     * which listeners are notified is not fixed.
     */
    private final Set<SelectionListener> listeners = new HashSet<>();

    private SelectionTracker<IItem> mSelectionTracker;
    private boolean mIsShowAvatar;
    private final String BUNDLE_IS_SELECTMODE = "bundle_is_selectmode";
    /**
     * The adapter must already be attached and must be a MutiAdapter, since it is cast here and
     * handed to the key provider.
     */
    public AppSelectionTracker(RecyclerView recyclerView, String selectionId, boolean avatar) {
        this.recyclerView = recyclerView;
        this.mutiAdapter = (MutiAdapter) recyclerView.getAdapter();
        this.selectionId = selectionId;
        this.mIsShowAvatar = avatar;
        initTracker();
    }

    private void initTracker() {
        // The keys are the IItem objects themselves, mapped from adapter positions through the
        // MutiAdapter, and stored as parcelables so the selection can go into a Bundle.
        KeyProvider itemKeyProvider = new KeyProvider(ItemKeyProvider.SCOPE_MAPPED, mutiAdapter);
        DetailsLookup itemDetailsLookup = new DetailsLookup(this);
        StorageStrategy<IItem> storageStrategy = StorageStrategy.createParcelableStorage(IItem.class);
        mSelectionTracker = new SelectionTracker.Builder<>(
                selectionId,
                recyclerView,
                itemKeyProvider,
                itemDetailsLookup,
                storageStrategy
        ).withSelectionPredicate(new ItemSelectionPredicate(itemKeyProvider)).build();

        mSelectionTracker.addObserver(new SelectionTracker.SelectionObserver<IItem>() {
            @Override
            public void onSelectionChanged() {
                // The first selection enters select mode, and listeners get onEnterSelectMode
                // instead of onSelectionChanged. Later changes, including clearing to empty, only
                // notify the listeners.
                if (mSelectionTracker.hasSelection() && !isSelectMode) {
                    enterSelectMode();
                } else {
                    selectionChanged();
                }
            }

            @Override
            public void onSelectionRestored() {
                // A restored selection is not reported through onSelectionChanged, so it enters
                // select mode here.
                onSelectionChanged();
            }

        });
    }

    private void selectionChanged() {
        for (SelectionListener selectionListener : listeners) {
            selectionListener.onSelectionChanged(this);
        }
    }

    @Override
    public void enterSelectMode() {
        // Repeat calls are ignored, so listeners hear onEnterSelectMode once per entry, and
        // notifyDataSetChanged redraws every row for the new mode.
        if (isSelectMode) return;
        isSelectMode = true;
        for (SelectionListener selectionListener : listeners) {
            selectionListener.onEnterSelectMode(this);
        }
        mutiAdapter.notifyDataSetChanged();
    }

    @Override
    public void exitSelectMode() {
        if (!isSelectMode) return;
        isSelectMode = false;
        for (SelectionListener selectionListener : listeners) {
            selectionListener.onExitSelectMode(this);
        }
        // The flag is cleared before clearSelection, so the observer passes on the resulting
        // change as a plain selection change instead of entering select mode again.
        clearSelection();
        mutiAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isSelectMode() {
        return isSelectMode;
    }

    @Override
    public boolean isSelected(IItem item) {
        return mSelectionTracker.isSelected(item);
    }

    public boolean select(IItem item) {
        return mSelectionTracker.select(item);
    }

    public boolean deselect(IItem item) {
        return mSelectionTracker.deselect(item);
    }

    /**
     * Compares ids by scanning the whole selection, so the cost grows with its size.
     */
    @Override
    public boolean isSelected(long itemId) {
        for (IItem item : mSelectionTracker.getSelection()) {
            if (item.getItemId() == itemId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSelectionMode() {
        return isSelectMode();
    }

    @Override
    public boolean isActive() {
        return hasSelection();
    }

    @Override
    public boolean hasSelection() {
        return mSelectionTracker.hasSelection();
    }

    /**
     * Selected items that are not conversations are left out, so the result can be shorter than
     * the tracker's selection.
     */
    @Override
    public List<Conversation> getSelection() {
        Selection<IItem> selected = mSelectionTracker.getSelection();
        List<Conversation> conversations = new ArrayList<>();
        for (IItem item : selected) {
            if (item instanceof Conversation) {
                conversations.add((Conversation) item);
            }
        }
        return conversations;
    }

    @Override
    public void clearSelection() {
        mSelectionTracker.clearSelection();
    }

    @Override
    public void setItemsSelected(List<IItem> items, boolean selected) {
        mSelectionTracker.setItemsSelected(items, selected);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mSelectionTracker != null && outState != null ) {
            mSelectionTracker.onSaveInstanceState(outState);
            // The select-mode flag is saved next to the tracker state, because the tracker stores
            // only the selection.
            outState.putBoolean(BUNDLE_IS_SELECTMODE,isSelectMode);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        if (mSelectionTracker != null && inState != null) {
            mSelectionTracker.onRestoreInstanceState(inState);
            // A non-empty restored selection already enters select mode through the observer's
            // onSelectionRestored, so only the empty case is handled here.
            boolean isBottomSelMode = inState.getBoolean(BUNDLE_IS_SELECTMODE,false);
            if(isBottomSelMode){
                mSelectionTracker.getSelection();
                // Select mode was saved without a selection; restore the mode anyway
                if(mSelectionTracker.getSelection().isEmpty()){
                    enterSelectMode();
                }
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean isEditMode() {
        return isSelectMode();
    }

    @Override
    public boolean isShowAvatar() {
        return mIsShowAvatar;
    }

    public void addSelectionListener(SelectionListener... selectionListeners) {
        Collections.addAll(listeners, selectionListeners);
    }

    public void removeSelectionListener(SelectionListener selectionListener) {
        listeners.remove(selectionListener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
