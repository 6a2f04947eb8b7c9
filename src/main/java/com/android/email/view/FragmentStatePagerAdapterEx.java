/*
 * Pager adapter that creates one fragment per page through getItem, queues page adds and removes
 * in one shared fragment transaction per update pass, and keeps the saved instance state of each
 * removed page so the page can be rebuilt later. Two lists indexed by page position run side by
 * side: fragments holds live pages and savedStates holds the state captured when a page was
 * destroyed. savedStateFragments maps each state back to its fragment, so reorderItems can move
 * both lists together. instantiateItem and destroyItem only queue work, which finishUpdate commits
 * and executes; saveState and restoreState carry both lists across a pager save and restore.
 */
package com.android.email.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implementation of {@link androidx.viewpager.widget.PagerAdapter} that
 * uses a {@link androidx.fragment.app.Fragment} to manage each page. This class also handles
 * saving and restoring of fragment's state.
 * <p/>
 * <p>When pages are not visible to the user, their entire fragment may be destroyed,
 * only keeping the saved state of that fragment.
 * <p/>
 * <p>The host ViewPager must have a valid ID set.</p>
 * <p/>
 * <p>Subclasses only need to implement {@link #getItem(int)}
 * and {@link PagerAdapter#getCount()} to have a working adapter.
 */
@SuppressWarnings("WeakerAccess")
public abstract class FragmentStatePagerAdapterEx extends PagerAdapter {
    /**
     * Page fragments are added to and removed from this manager, and destroyItem captures page
     * states through it.
     */
    private final FragmentManager fragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and shared by every call until finishUpdate
     * commits it and resets it to null.
     */
    private FragmentTransaction currentTransaction = null;

    /**
     * Indexed by page position, with null slots where no state is saved; destroyItem fills a slot
     * and instantiateItem reads it back.
     */
    private ArrayList<Fragment.SavedState>  savedStates             = new ArrayList<>();
    /**
     * Lets reorderItems ask getItemPosition where a state now belongs; restoreState clears it, so
     * states loaded from a bundle have no entry here.
     */
    private HashMap<Fragment.SavedState, Fragment> savedStateFragments = new HashMap<>();
    /**
     * Live fragments by page position, padded with nulls; destroyItem nulls a slot when its page
     * goes away.
     */
    private ArrayList<Fragment>             fragments               = new ArrayList<>();
    /**
     * Page whose menu is shown; setPrimaryItem compares against it by reference.
     */
    private Fragment                        currentPrimaryItem      = null;

    public FragmentStatePagerAdapterEx(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Moves the cached fragments and saved states to the positions reported by
     * {@link #getItemPosition(Object)}, drops those at POSITION_NONE and notifies the change.
     */
    public void reorderItems() {
        ArrayList<Fragment> olds = fragments;
        ArrayList<Fragment> news = new ArrayList<>();
        for (Fragment fragment : olds) {
            if (fragment == null) {
                continue;
            }
            // POSITION_NONE drops the fragment and POSITION_UNCHANGED keeps its old index.
            int pos = getItemPosition(fragment);
            if (pos == POSITION_NONE) {
                continue;
            }
            if (pos == POSITION_UNCHANGED) {
                // The old list is still intact here because the results go into a separate list.
                pos = olds.indexOf(fragment);
            }
            // Pads with nulls so set can place the fragment at any index; e.g. a fragment moving
            // to 3 in an empty list gives [null, null, null, f].
            while (news.size() <= pos) {
                news.add(null);
            }
            news.set(pos, fragment);
        }
        fragments = news;
        ArrayList<Fragment.SavedState> states = savedStates;
        ArrayList<Fragment.SavedState> newStates = new ArrayList<>();
        // Saved states move by the same rules, using the fragment recorded for each state; a state
        // with no recorded fragment is not copied into the new list.
        for (Fragment.SavedState state : states) {
            if (state == null) {
                continue;
            }
            Fragment fragment = savedStateFragments.get(state);
            if (fragment != null) {
                int pos = getItemPosition(fragment);
                if (pos == POSITION_NONE) {
                    continue;
                }
                if (pos == POSITION_UNCHANGED) {
                    pos = states.indexOf(state);
                }
                while (newStates.size() <= pos) {
                    newStates.add(null);
                }
                newStates.set(pos, state);
            }
        }
        savedStates = newStates;
        // Makes the pager query getItemPosition again for its current items.
        super.notifyDataSetChanged();
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (position < fragments.size()) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        // Opens the shared transaction if this update pass has none yet.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // The state saved for this position is applied before the fragment is added, which
        // setInitialSavedState requires.
        Fragment fragment = getItem(position);
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                // setInitialSavedState throws IllegalStateException for a fragment already
                // attached to a manager; the state is then skipped and the fragment is used as it
                // is.
                try {
                    fragment.setInitialSavedState(fss);
                } catch (IllegalStateException ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // Pages start with their menu hidden; setPrimaryItem shows it for the current page.
        fragment.setMenuVisibility(false);
        fragments.set(position, fragment);

        // A fragment still held by another manager is removed there, and the removal is executed
        // at once so the fragment can be added to this adapter's manager.
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null && fm != fragmentManager) {
            FragmentTransaction tr = fm.beginTransaction();
            tr.remove(fragment);
            tr.commit();
            try {
                fm.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only queued; the fragment is attached when finishUpdate commits.
        currentTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // State is captured before the removal is queued, while the fragment is still in the
        // manager.
        Fragment.SavedState fragmentSavedState = fragmentManager.saveFragmentInstanceState(fragment);
        savedStates.set(position, fragmentSavedState);
        // Keyed by the state object, so reorderItems can find the fragment this state came from.
        savedStateFragments.put(fragmentSavedState, fragment);

        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // A null slot makes the next instantiateItem for this position build a new fragment from
        // getItem and apply this saved state to it.
        fragments.set(position, null);

        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Menu visibility moves only when the primary page changes; a null object clears the
        // primary page.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Commits every add and remove queued since the last pass and runs them right away; an
        // error from executing is printed and ignored.
        if (currentTransaction != null) {
            currentTransaction.commit();
            currentTransaction = null;
            try {
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to the fragment whose root view it is, compared by reference.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Stays null when there are neither saved states nor live fragments, so nothing is saved
        // for an empty adapter.
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            // The array keeps null slots, so its indexes still match page positions.
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                // Each live fragment is stored under f plus its position, e.g. f2 for position 2;
                // restoreState parses the number back.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The class loader is set before reading so the fragment states can be unparceled.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // All three collections are reset; restored states get no entry in savedStateFragments
            // until their page is destroyed again.
            savedStates.clear();
            savedStateFragments.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Any key starting with f is taken as a fragment key, and the rest of the key as
                // its position.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    // The fragment comes from the manager's restored fragments, so instantiateItem
                    // returns it instead of calling getItem.
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        Log.w("FragmentPagerAdapterEx", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
