// Stand-in for the ColorOS framework's ColorResolverDialogViewPager (device framework, served by no registry): the share
// sheet's pager, the OPLUS stand-in's pager under the older framework's name; its page listener has no callbacks.
package com.color.widget;

import android.content.Context;

import com.oplus.widget.OplusResolverDialogViewPager;

public class ColorResolverDialogViewPager extends OplusResolverDialogViewPager {
    public ColorResolverDialogViewPager(Context context) {
        super(context);
    }

    public void setOnPageChangeListener(ColorViewPager.OnPageChangeListener listener) {
    }
}
