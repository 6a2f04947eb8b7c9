// Stand-in for the OPLUS framework's OplusViewPager (device framework, served by no registry): the pager whose page
// listener the share sheet's wrappers implement.
package com.oplus.widget;

public class OplusViewPager {
    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }
}
