package com.android.email.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.paging.PagedList;

import com.android.email.utils.FragmentStatePagerAdapter2;

public abstract class AbstractPagedListPagerAdapter<T> extends FragmentStatePagerAdapter2 {
    protected PagedList<T> pagedList;
    private final PagerCallback pagerCallback = new PagerCallback();

    public AbstractPagedListPagerAdapter(FragmentManager fm, boolean saveFragmentsAcrossRecreation) {
        super(fm, saveFragmentsAcrossRecreation);
    }

    @Override
    public int getCount() {
        // A missing list counts as zero pages.
        return (pagedList == null) ? 0 : pagedList.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (pagedList != null) {
            pagedList.loadAround(position);
        }
        return createFragment(position);
    }

    /**
     * Drops the list. getCount then returns 0 until a new list is set.
     */
    public void releaseList() {
        if (pagedList != null) {
            pagedList.removeWeakCallback(pagerCallback);
            pagedList = null;
        }
    }

    public T getItemAt(int pos) {
        // Returns null when no list is set or pos is past the end.
        return ((pagedList != null) && (pos < pagedList.size())) ? pagedList.get(pos) : null;
    }

    /**
     * Before replacing the list, the old list gets pagerCallback removed. The new list must
     * not be null, because addWeakCallback is called on it without a check.
     */
    public void setPagedList(PagedList<T> list){
        if (pagedList != null){
            pagedList.removeWeakCallback(pagerCallback);
        }
        pagedList = list;
        pagedList.addWeakCallback(null, pagerCallback);
        notifyDataSetChanged();
    }

    public abstract Fragment createFragment(int position);

    /** The position of the first page in the whole list. */
    public abstract int getPositionOffset();

    public abstract boolean isLoadMoreEnabled();

    /**
     * Every callback triggers a full notifyDataSetChanged, whatever its position and count.
     */
    public class PagerCallback extends PagedList.Callback {
        @Override
        public void onChanged(int position, int count) {
            notifyDataSetChanged();
        }

        @Override
        public void onInserted(int position, int count) {
            notifyDataSetChanged();
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyDataSetChanged();
        }
    }
}
