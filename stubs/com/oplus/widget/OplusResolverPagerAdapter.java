// Stand-in for the OPLUS framework's OplusResolverPagerAdapter (device framework, served by no registry): the pages of
// the share sheet; a click or long click on an entry comes in by position.
package com.oplus.widget;

public class OplusResolverPagerAdapter {
    public void OnItemClick(int position) {
    }

    public void OnItemLongClick(int position) {
    }
}
