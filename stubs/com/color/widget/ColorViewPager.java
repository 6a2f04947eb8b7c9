// Stand-in for the ColorOS framework's ColorViewPager (device framework, served by no registry): the pager whose page
// listener the share sheet's wrappers implement; the host's pager reports no page changes.
package com.color.widget;

public class ColorViewPager {
    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }
}
