// Stand-in for the ColorOS framework's ColorResolverPagerAdapter (device framework, served by no registry): the pages of
// the share sheet; a click or long click on an entry comes in by position.
package com.color.widget;

public class ColorResolverPagerAdapter {
    public void OnItemClick(int position) {
    }

    public void OnItemLongClick(int position) {
    }
}
