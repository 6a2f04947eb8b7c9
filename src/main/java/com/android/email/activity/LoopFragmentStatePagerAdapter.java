package com.android.email.activity;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager adapter over a few fragments used again and again for many pages (the Amazon message pager keeps three, for
 * the message shown and its two neighbours): a page's fragment is added to the pager the first time, and a page that
 * leaves only detaches it while no other page holds it, so that the fragment comes back for a later page.
 */
public abstract class LoopFragmentStatePagerAdapter extends PagerAdapter {
    /** How many fragments the pages go round. */
    public static final int MAX_FRAGMENT_SIZE = 3;

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    /** The fragment of each page the pager holds, by position. */
    private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    public LoopFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /** The fragment of the page at the position (null: the page has none now). */
    public abstract Fragment getItem(int position);

    /** The fragment the pager holds at the position; null when none. */
    public Fragment getAdapterFragmentAt(int position) {
        return mFragments.get(position);
    }

    private FragmentTransaction transaction() {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        return mCurTransaction;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        if (fragment == null) {
            return null;
        }
        if (!fragment.isAdded()) {
            transaction().add(container.getId(), fragment);
        } else if (fragment.isDetached()) {
            transaction().attach(fragment);
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        Fragment fragment = (Fragment) object;
        if (fragment != null && mFragments.indexOfValue(fragment) < 0) {
            transaction().detach(fragment);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object != null && ((Fragment) object).getView() == view;
    }
}
