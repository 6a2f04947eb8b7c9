/*
 * Pager adapter that keeps one Fragment per page position in a sparse array and batches adds and
 * removals into a single FragmentTransaction. That transaction is opened lazily by
 * instantiateItem, destroyItem or killRestoredFragments and committed in finishUpdate. When
 * keepStates is set, each destroyed page's saved instance state is kept by position and applied to
 * the fresh fragment later created there. saveState writes those states plus fragment references
 * keyed "f<position>", and restoreState reads them back. killRestoredFragments can then remove the
 * restored fragments, and setPrimaryItem tracks which page is visible.
 */
package com.android.email.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.android.email.ui.AbstractConversationViewFragment;

import java.util.ArrayList;

/**
 * Implementation of a {@link PagerAdapter} that represents each page
 * as a {@link Fragment} whose state is saved on a per page basis.
 */
public abstract class FragmentStatePagerAdapter2 extends PagerAdapter {

    private static final String TAG = "FSPA";

    // Reference to all instantiated pages, both active and inactive
    private SparseArrayCompat<Fragment> fragments;
    /**
     * Non-null only between the first add or remove of an update and finishUpdate, which commits
     * it and resets it.
     */
    private FragmentTransaction curTransaction = null;
    private boolean keepStates;
    /**
     * Indexed by page position and padded with nulls; it is used only when keepStates is true.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();

    /**
     * The bundle from the last restoreState, kept so killRestoredFragments can find the restored
     * fragments.
     */
    private Bundle savedState;

    // Primary item
    private Fragment currentPrimary = null;
    private final FragmentManager fragmentManager;

    /**
     * Create a new FragmentStatePagerAdapter.
     *
     * @param fm The FragmentManager to use when adding or removing fragments.
     */
    public FragmentStatePagerAdapter2(FragmentManager fm, boolean keepStates) {
        this.fragments = new SparseArrayCompat<>();
        this.fragmentManager = fm;
        this.keepStates = keepStates;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    public abstract boolean isSecondItemHidden();
    public abstract int getClickedPosition();

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * Reverse lookup through the sparse array; an uncached fragment yields POSITION_NONE.
     */
    public int getFragmentPosition(Fragment fragment) {
        int index = fragments.indexOfValue(fragment);
        if (index < 0) {
            return POSITION_NONE;
        }
        return fragments.keyAt(index);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * A null object comes from instantiateItem's null pages and is ignored.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtils.debug(TAG, "destroyItem pos at %d", position);
        if (object == null) {
            LogUtils.debug(TAG, "object is null");
            return;
        }

        Fragment f = (Fragment) object;
        if (currentPrimary == f) {
            currentPrimary = null;
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        // Pads the list so the position is a valid index, e.g. position 3 with size 1 adds three
        // nulls before the set.
        if (keepStates) {
            while (savedStates.size() <= position) {
                savedStates.add(null);
            }
            savedStates.set(position, fragmentManager.saveFragmentInstanceState(f));
        }

        // A page dropped by notifyDataSetChanged comes with its old position, which another page
        // may hold by now.
        if (fragments.get(position) == f) {
            fragments.remove(position);
        }
        curTransaction.remove(f);
        // Conversation fragments that are still added get onDestroyView called directly, on top of
        // the queued removal.
        if (f instanceof AbstractConversationViewFragment) {
            if (f.isAdded()) {
                f.onDestroyView();
            }
        }
    }

    /**
     * Removes the fragments that were restored from the saved state.
     */
    public void killRestoredFragments() {
        if (savedState == null) {
            return;
        }
        for (String key : savedState.keySet()) {
            if (key.startsWith("f")) {
                int index = Integer.parseInt(key.substring(1));
                LogUtils.info(TAG, "killRestoredFragment(index: %d, key: %s)", index, key);
                Fragment f = fragmentManager.getFragment(savedState, key);
                if (f != null) {
                    if (curTransaction == null) {
                        curTransaction = fragmentManager.beginTransaction();
                    }
                    fragments.remove(index);
                    curTransaction.remove(f);
                }
            }
        }
        savedState = null;
    }

    @SuppressWarnings("deprecation")
    public void setFragmentVisible(Fragment f, boolean visible) {
        f.setMenuVisibility(visible);
        f.setUserVisibleHint(visible);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Commits allowing state loss and then runs the transaction at once, so the fragments
        // exist before the pager continues; an IllegalStateException is logged, not thrown.
        if (curTransaction != null) {
            try {
                curTransaction.commitAllowingStateLoss();
                curTransaction = null;
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                LogUtils.error(TAG, "finishUpdate exception: %s", e.getMessage());
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int clickedPosition = getClickedPosition();
        // Returns null pages in two cases: position 1 while the second item is hidden, or a low
        // position far below the clicked one while at most one fragment is cached, e.g. clicked 5,
        // position 0 gives 5 - 0 > 1.
        if (isSecondItemHidden() && position == 1) {
            LogUtils.debug(TAG, "Instantiate null object");
            return null;
        } else if (position <= 1 && clickedPosition - position > 1 && fragments.size() <= 1) {
            LogUtils.debug(TAG, "Instantiate null object, position = %d, clickedPosition = %d", position, clickedPosition);
            return null;
        }
        // check whether the fragment for this specific position has been created
        Fragment f = fragments.get(position);
        // A cached fragment is returned without a new transaction, so repeated calls for a
        // position reuse it.
        if (f != null) {
            return f;
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        if (fragment == null) {
            LogUtils.debug(TAG, "Instantiate null object, fragment is null");
            return null;
        }
        LogUtils.verbose(TAG, "Adding item = %s, f = %s", position, fragment.getClass().toString());
        // Applies the state saved by destroyItem; it has to happen before the fragment is added.
        if (keepStates && savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        // A new fragment starts invisible unless it is already the primary page; setPrimaryItem
        // makes it visible later.
        if (fragment != currentPrimary) {
            setFragmentVisible(fragment, false);
        }

        // Because a position can be instantiated many times, but should have the same fragment,
        // we need a map.
        fragments.put(position, fragment);
        curTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A null page matches no view.
        if (object == null) {
            return false;
        }
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recompute the positions for all fragments and place them into a new list, before the
        // pager asks for pages by their new positions.
        SparseArrayCompat<Fragment> updatedFragments = new SparseArrayCompat<>(fragments.size());
        for (int i = 0; i < fragments.size(); i++) {
            int oldPos = fragments.keyAt(i);
            Fragment f = fragments.valueAt(i);
            // getItemPosition's unchanged result is negative, so the old key is kept; a
            // non-negative result moves the fragment, and POSITION_NONE drops it from the cache.
            int newPos = getItemPosition(f);
            if (newPos == POSITION_NONE) {
                continue;
            }
            updatedFragments.put(newPos >= 0 ? newPos : oldPos, f);
        }
        fragments = updatedFragments;
        super.notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Clears the cache and rebuilds both saved states and fragment references from the bundle;
        // a null state leaves everything untouched.
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            fragments.clear();
            if (keepStates) {
                Parcelable[] fss = bundle.getParcelableArray("states");
                savedStates.clear();
                if (fss != null) {
                    for (int i = 0; i < fss.length; i++) {
                        savedStates.add((Fragment.SavedState) fss[i]);
                    }
                }
            }

            // Keys "f<n>" are parsed back to position n; restored fragments start hidden.
            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        setFragmentVisible(f, false);
                        fragments.put(index, f);
                    } else {
                        LogUtils.warn(TAG, "Bad fragment at key: %s", key);
                    }
                }
            }
            savedState = bundle;
        }
    }

    @Override
    public Parcelable saveState() {
        // Stays null when nothing is cached and no states are kept.
        Bundle state = null;
        if (keepStates && savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < fragments.size(); i++) {
            int position = fragments.keyAt(i);
            Fragment f = fragments.valueAt(i);
            if (state == null) {
                state = new Bundle();
            }
            String key = "f" + position;
            // Only added fragments can be stored by reference; others are skipped with a log.
            if (f.isAdded()) {
                fragmentManager.putFragment(state, key, f);
            } else {
                LogUtils.info(TAG, "saveState Fragment is not Added");
            }
        }

        // Measures the parceled size of the bundle; above the fixed byte limit, null is returned
        // and no pager state is saved.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        int size = parcel.dataSize();
        parcel.recycle();
        if (size > 1040384) {
            LogUtils.debug(TAG, "ERROR! saveState.size: %d", size);
            return null;
        }
        return state;
    }

    @SuppressWarnings("ReferenceEquality")
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        // Hides the previous primary and shows the new one only when the page changes; a null
        // object just clears the primary.
        if (f != currentPrimary) {
            if (currentPrimary != null) {
                setFragmentVisible(currentPrimary, false);
            }
            if (f != null) {
                setFragmentVisible(f, true);
            }
            currentPrimary = f;
        }
    }

    /** The pages' fragments this adapter holds, by position (the Huawei secure page's hook reloads them). */
    public SparseArrayCompat<Fragment> getCachedFragments() {
        // Returns the live array, not a copy, so changes made through it affect the adapter.
        return fragments;
    }
}
