// Stand-in for the Huawei support library's SubTabFragmentPagerAdapter (huawei.support.v13.app, which no registry
// serves): the platform fragments of a pager, one a tab of a SubTabWidget; selecting a tab shows its page and
// turning the page selects its tab.
package huawei.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import huawei.android.widget.SubTabWidget;

import java.util.ArrayList;
import java.util.List;

public class SubTabFragmentPagerAdapter extends PagerAdapter implements SubTabWidget.SubTabListener {
    private final FragmentManager mFragmentManager;
    private final ViewPager mViewPager;
    private final SubTabWidget mSubTabWidget;
    private final List<SubTabWidget.SubTab> mSubTabs = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();
    private FragmentTransaction mTransaction;

    public SubTabFragmentPagerAdapter(FragmentManager fragmentManager, Context context, ViewPager viewPager,
            SubTabWidget subTabWidget) {
        mFragmentManager = fragmentManager;
        mViewPager = viewPager;
        mSubTabWidget = subTabWidget;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSubTabWidget.selectSubTab(mSubTabs.get(position));
            }
        });
    }

    /** Adds the tab with its page's fragment (its arguments, when given); a selected tab's page is shown. */
    public void addSubTab(SubTabWidget.SubTab subTab, Fragment fragment, Bundle args, boolean setSelected) {
        if (args != null) {
            fragment.setArguments(args);
        }
        subTab.setSubTabListener(this);
        mSubTabs.add(subTab);
        mFragments.add(fragment);
        notifyDataSetChanged();
        mSubTabWidget.addSubTab(subTab, setSelected);
        if (setSelected) {
            mViewPager.setCurrentItem(mSubTabs.size() - 1);
        }
    }

    @Override
    public void onSubTabSelected(SubTabWidget.SubTab subTab) {
        int position = mSubTabs.indexOf(subTab);
        if (position >= 0 && mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = mFragments.get(position);
        if (!fragment.isAdded()) {
            if (mTransaction == null) {
                mTransaction = mFragmentManager.beginTransaction();
            }
            mTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The tab pages stay (each tab keeps its page's state).
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
