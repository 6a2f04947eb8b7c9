// Stand-in for the ColorOS framework's ColorResolverPagerAdapter (device framework, served by no registry): the pages of
// the share sheet, the OPLUS stand-in's adapter under the older framework's name.
package com.color.widget;

import com.oplus.widget.OplusResolverPagerAdapter;

public class ColorResolverPagerAdapter extends OplusResolverPagerAdapter {
}
