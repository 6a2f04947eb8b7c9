/*
 * Keeps a tab strip and a ViewPager in step in both directions. attach() takes the pager's adapter
 * and builds one tab per page through the configure callback. It then adds a page listener that
 * moves the tab indicator and selection as pages scroll, and a tab listener that turns a tab
 * selection into a page change; detach() removes both listeners. With auto refresh on, a data set
 * observer rebuilds every tab whenever the adapter reports a change. Two non-public tab layout
 * methods are looked up by reflection once, when the class loads, and the listeners call them.
 */
package com.android.email.ui;

import android.database.DataSetObserver;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.email.utils.LogUtils;
import com.garberex.appcompat.tablayout.COUITab;
import com.garberex.appcompat.tablayout.COUITabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 联动 COUITabLayout 和 ViewPager.
 *
 */
public final class TabLayoutMediator2 {

    @NonNull
    private final COUITabLayout tabLayout;
    @NonNull
    private final ViewPager viewPager;
    /**
     * Passed to setCurrentItem when a tab is selected, so it decides whether a tab tap animates
     * the page change.
     */
    private final boolean smoothScroll;
    /**
     * When true, attach registers an observer so the tabs are rebuilt on each adapter change.
     */
    private final boolean autoRefresh;
    private final OnConfigureTabCallback configureTabCallback;
    /**
     * Captured at attach time and kept after detach; detach needs it to unregister the observer.
     */
    private PagerAdapter pagerAdapter;
    /**
     * Set by attach and cleared by detach, so a second attach without a detach in between throws.
     */
    private boolean attached;
    private PagerAdapterObserver pagerAdapterObserver;
    private COUITabLayout.OnTabSelectedListener tabSelectedListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Auto refresh defaults to true with this constructor.
     */
    public TabLayoutMediator2(@NonNull COUITabLayout tabLayout, @NonNull ViewPager viewPager,
                              boolean smoothScroll,
                              @NonNull OnConfigureTabCallback onConfigureTabCallback) {
        this(tabLayout, viewPager, true, smoothScroll, onConfigureTabCallback);
    }

    public TabLayoutMediator2(@NonNull COUITabLayout tabLayout, @NonNull ViewPager viewPager,
                              boolean autoRefresh,
                              boolean smoothScroll, @NonNull OnConfigureTabCallback onConfigureTabCallback) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.smoothScroll = smoothScroll;
        this.autoRefresh = autoRefresh;
        this.configureTabCallback = onConfigureTabCallback;
    }

    /**
     * Set in the static block; if either lookup fails, class initialization throws, so once the
     * class is loaded both fields are set.
     */
    private static Method setScrollPositionMethod;

    private static Method selectTabMethod;

    // Non-public COUITabLayout methods, reached through reflection.
    static {
        try {
            // The four-argument form lets the caller control the selected text and the indicator
            // position separately, unlike the three-argument public form used in attach.
            setScrollPositionMethod = COUITabLayout.class.getDeclaredMethod("setScrollPosition", int.class, float.class,
                    boolean.class, boolean.class);
            setScrollPositionMethod.setAccessible(true);

            selectTabMethod = COUITabLayout.class.getDeclaredMethod("selectTab", COUITab.class, boolean.class);
            selectTabMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("Can't reflect into method TabLayout.setScrollPosition(int, float, boolean, boolean)");
        }
    }

    /**
     * Any reflection failure while invoking is turned into an IllegalStateException naming the
     * method; if the method was never found, nothing happens.
     */
    static void selectTab(COUITabLayout obj, COUITab tab, boolean updateIndicator) {
        if (selectTabMethod != null) {
            try {
                selectTabMethod.invoke(obj, tab, updateIndicator);
                return;
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            }

            throwInvokeError("TabLayout.selectTab(TabLayout.Tab, boolean)");
        }
    }

    static void scrollTabPosition(COUITabLayout obj, int position, float positionOffset, boolean updateSelectedText, boolean updateIndicatorPosition) {
        if (setScrollPositionMethod != null) {
            try {
                setScrollPositionMethod.invoke(obj, position, positionOffset, updateSelectedText, updateIndicatorPosition);
                return;
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            }

            throwInvokeError("TabLayout.setScrollPosition(int, float, boolean, boolean)");
        }
    }

    private static void throwInvokeError(String methodName) {
        throw new IllegalStateException("Couldn't invoke method " + methodName);
    }

    /**
     * Must run after the ViewPager has an adapter, otherwise it throws, and it throws if already
     * attached.
     */
    public void attach() {
        if (this.attached) {
            throw new IllegalStateException("TabLayoutMediator is already attached");
        } else {
            this.pagerAdapter = this.viewPager.getAdapter();
            if (this.pagerAdapter == null) {
                throw new IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter");
            } else {
                this.attached = true;
                this.pageChangeListener = new TabLayoutOnPageChangeCallback(this.tabLayout, viewPager);
                this.viewPager.addOnPageChangeListener(this.pageChangeListener);
                this.tabSelectedListener = new ViewPagerOnTabSelectedListener(this.viewPager, this.smoothScroll);
                this.tabLayout.addOnTabSelectedListener(this.tabSelectedListener);
                this.tabLayout.setUpdateindicatorposition(true);
                if (this.autoRefresh) {
                    this.pagerAdapterObserver = new PagerAdapterObserver();
                    this.pagerAdapter.registerDataSetObserver(this.pagerAdapterObserver);
                }

                // Tabs are built first so that the next line has a tab at the current page to
                // place the indicator on, with zero offset.
                this.populateTabs();
                this.tabLayout.setScrollPosition(this.viewPager.getCurrentItem(), 0.0F, true);
            }
        }
    }

    /**
     * Leaves pagerAdapter set and clears attached, so attach may be called again later.
     */
    public void detach() {
        // The observer is only registered when auto refresh is enabled.
        if (this.pagerAdapterObserver != null) {
            this.pagerAdapter.unregisterDataSetObserver(this.pagerAdapterObserver);
        }
        this.tabLayout.removeOnTabSelectedListener(this.tabSelectedListener);
        this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
        this.pagerAdapterObserver = null;
        this.tabSelectedListener = null;
        this.pageChangeListener = null;
        this.attached = false;
    }

    /**
     * Rebuilds from scratch: tabs are added with select set to false, then the tab for the current
     * page is selected if it is not already. For example, with 3 pages and current item 2, tab 2
     * is selected, which through the tab listener asks the pager for page 2, the page it already
     * shows. An empty adapter leaves no tab selected.
     */
    void populateTabs() {
        this.tabLayout.removeAllTabs();
        if (this.pagerAdapter != null) {
            int adapterCount = this.pagerAdapter.getCount();

            for(int i = 0; i < adapterCount; ++i) {
                COUITab tab = this.tabLayout.newTab();
                this.configureTabCallback.onConfigureTab(tab, i);
                this.tabLayout.addTab(tab, false);
            }

            if (adapterCount > 0) {
                int lastItem = this.viewPager.getCurrentItem();
                if (lastItem != this.tabLayout.getSelectedTabPosition()) {
                    this.tabLayout.getTabAt(lastItem).select();
                }
            }

        }
    }


    /**
     * Turns a tab selection, from a tap or from select(), into a page change; reselection and
     * unselection are ignored.
     */
    private static class ViewPagerOnTabSelectedListener implements COUITabLayout.OnTabSelectedListener {
        private final ViewPager viewPager;
        private final boolean smoothScroll;

        ViewPagerOnTabSelectedListener(ViewPager viewPager, boolean smoothScroll) {
            this.viewPager = viewPager;
            this.smoothScroll = smoothScroll;
        }

        @Override
        public void onTabSelected(COUITab tab) {
            LogUtils.error("TabLayoutMediator2", " CPA onTabSelected");
            this.viewPager.setCurrentItem(tab.getPosition(), this.smoothScroll);
        }

        @Override
        public void onTabReselected(COUITab tab) {
        }

        @Override
        public void onTabUnselected(COUITab tab) {
        }
    }

    /**
     * Records the last two scroll states plus the latest position and offset, which decide how the
     * tab strip follows the pager and where the pager settles. The tab layout is held weakly, so
     * every callback checks that it is still there.
     */
    private static class TabLayoutOnPageChangeCallback implements ViewPager.OnPageChangeListener {
        private final WeakReference<COUITabLayout> layoutRef;
        private int scrollState;
        private int lastState;
        private float positionOffset = 0.0F;
        private int selectedPosition = -1;
        private ViewPager viewPager;

        TabLayoutOnPageChangeCallback(COUITabLayout tabLayout, ViewPager viewPager) {
            this.layoutRef = new WeakReference<>(tabLayout);
            this.reset();
            this.viewPager = viewPager;
        }

        void reset() {
            this.lastState = this.scrollState = 0;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtils.error("TabLayoutMediator2", " CPA onPageScrollStateChanged");
            this.lastState = this.scrollState;
            this.scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                LogUtils.debug("TabLayoutMediator2", " CPA onPageScrollStateChanged  state ==0  >>>>mPositionOffset== %f", positionOffset);
                // Once scrolling stops, settle on the nearer of the two pages.
                if (this.positionOffset < 0 || (this.positionOffset > 0 && this.positionOffset < 0.5) || this.positionOffset > 1) {
                    viewPager.setCurrentItem(selectedPosition);
                } else if (this.positionOffset >= 0.5 && this.positionOffset < 0.99) {
                    viewPager.setCurrentItem(selectedPosition + 1);
                }
            }


        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtils.error("TabLayoutMediator2", " CPA onPageScrolled");
            COUITabLayout tabLayout = this.layoutRef.get();
            if (tabLayout != null) {
                int scrollState = this.scrollState;
                // Selected text updates unless the pager is settling without a drag before it, and
                // the indicator moves unless it is settling straight from idle. A smoothly
                // animated setCurrentItem goes from idle to settling, so both flags are false and
                // the strip is not redrawn on each frame of that animation.
                TabLayoutMediator2.scrollTabPosition(tabLayout, position, positionOffset, scrollState != ViewPager.SCROLL_STATE_SETTLING || this.lastState == ViewPager.SCROLL_STATE_DRAGGING, scrollState != ViewPager.SCROLL_STATE_SETTLING || this.lastState != ViewPager.SCROLL_STATE_IDLE);
                // Kept for the snap decision made in onPageScrollStateChanged when scrolling
                // becomes idle.
                this.positionOffset = positionOffset;
                selectedPosition = position;
            }
        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.error("TabLayoutMediator2", " CPA onPageSelected");
            COUITabLayout tabLayout = this.layoutRef.get();
            if (tabLayout != null) {
                // Skips a tab that is already selected, and a position with no tab, since the tab
                // list can be shorter than the adapter until it is rebuilt.
                if (tabLayout.getSelectedTabPosition() != position && position < tabLayout.getTabCount()) {
                    int scrollState = this.scrollState;
                    // The indicator is moved only when no drag is involved: the pager is idle, or
                    // settling straight from idle.
                    TabLayoutMediator2.selectTab(tabLayout, tabLayout.getTabAt(position),
                            scrollState == ViewPager.SCROLL_STATE_IDLE || scrollState == ViewPager.SCROLL_STATE_SETTLING && this.lastState == ViewPager.SCROLL_STATE_IDLE);
                }
            }
        }
    }

    /**
     * Called once per page, in page order, while populateTabs builds the tabs, before each tab is
     * added.
     */
    public interface OnConfigureTabCallback {
        void onConfigureTab(@NonNull COUITab tab, int position);
    }

    /**
     * An inner class, so each change reported by the adapter rebuilds the tabs of the mediator
     * that registered it.
     */
    private class PagerAdapterObserver extends DataSetObserver {
        PagerAdapterObserver() {
        }

        @Override
        public void onChanged() {
            TabLayoutMediator2.this.populateTabs();
        }
    }


}
