package com.android.email.messageview.messageviewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.android.email.messageview.MessageViewFragmentBase;

import java.util.ArrayList;

/**
 * The message pager's {@link PagerAdapter} on platform fragments (the Samsung message views are
 * platform fragments): each page is a fragment, kept by position while it is instantiated, its
 * state saved per page when asked; the program's com.android.email.utils.FragmentStatePagerAdapter2
 * does the same on AndroidX fragments.
 */
public abstract class FragmentStatePagerAdapter2 extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final boolean mKeepStates;
    private FragmentTransaction mCurTransaction = null;

    // All instantiated pages, by position.
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    // Saved states by position (only with keepStates); null where none was captured.
    private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();

    protected Fragment mCurrentPrimaryItem = null;

    public FragmentStatePagerAdapter2(FragmentManager fm, boolean keepStates) {
        mFragmentManager = fm;
        mKeepStates = keepStates;
    }

    /** The fragment of the page at that position. */
    public abstract Fragment getItem(int position);

    /** The fragment instantiated at that position; null when there is none. */
    public Fragment getFragmentAt(int position) {
        return mFragments.get(position);
    }

    /** The instantiated message view showing that message; null when none does. */
    public Fragment getFragmentMessageId(long messageId) {
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.valueAt(i);
            if (f instanceof MessageViewFragmentBase) {
                Long id = ((MessageViewFragmentBase) f).getMessageId();
                if (id != null && id == messageId) {
                    return f;
                }
            }
        }
        return null;
    }

    public void setItemVisible(Fragment item, boolean visible) {
        item.setMenuVisibility(visible);
        item.setUserVisibleHint(visible);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = mFragments.get(position);
        if (f != null) {
            return f;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        if (fragment == null) {
            return null;
        }
        if (mKeepStates && mSavedState.size() > position) {
            Fragment.SavedState savedState = mSavedState.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        if (fragment != mCurrentPrimaryItem) {
            setItemVisible(fragment, false);
        }
        mFragments.put(position, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }
        Fragment f = (Fragment) object;
        if (mCurrentPrimaryItem == f) {
            mCurrentPrimaryItem = null;
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        if (mKeepStates) {
            while (mSavedState.size() <= position) {
                mSavedState.add(null);
            }
            mSavedState.set(position, mFragmentManager.saveFragmentInstanceState(f));
        }
        if (mFragments.get(position) == f) {
            mFragments.remove(position);
        }
        mCurTransaction.remove(f);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        if (f != mCurrentPrimaryItem) {
            onBeforePageSelected(position);
            if (mCurrentPrimaryItem != null) {
                setItemVisible(mCurrentPrimaryItem, false);
            }
            if (f != null) {
                setItemVisible(f, true);
            }
            mCurrentPrimaryItem = f;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && ((Fragment) object).getView() == view;
    }

    /** The instantiated pages move to the positions getItemPosition gives; POSITION_NONE ones go. */
    @Override
    public void notifyDataSetChanged() {
        SparseArray<Fragment> updated = new SparseArray<Fragment>(mFragments.size());
        for (int i = 0; i < mFragments.size(); i++) {
            int oldPos = mFragments.keyAt(i);
            Fragment f = mFragments.valueAt(i);
            int newPos = getItemPosition(f);
            if (newPos == POSITION_NONE) {
                continue;
            }
            updated.put(newPos >= 0 ? newPos : oldPos, f);
        }
        mFragments = updated;
        super.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (mKeepStates && mSavedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[mSavedState.size()];
            mSavedState.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.valueAt(i);
            if (f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                mFragmentManager.putFragment(state, "f" + mFragments.keyAt(i), f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mFragments.clear();
        if (mKeepStates) {
            Parcelable[] fss = bundle.getParcelableArray("states");
            mSavedState.clear();
            if (fss != null) {
                for (Parcelable fs : fss) {
                    mSavedState.add((Fragment.SavedState) fs);
                }
            }
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                Fragment f = mFragmentManager.getFragment(bundle, key);
                if (f != null) {
                    setItemVisible(f, false);
                    mFragments.put(Integer.parseInt(key.substring(1)), f);
                }
            }
        }
    }

    /** Told before the page at the position becomes the shown one (the adapter's pages hand their state over). */
    public void onBeforePageSelected(int position) {
    }
}
