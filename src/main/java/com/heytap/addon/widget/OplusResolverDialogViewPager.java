/*
 * Wraps a resolver dialog view pager. Each call goes to the com.oplus pager when
 * VersionUtils.isAtLeastR() holds and to ColorResolverDialogViewPager otherwise. Adapters are
 * unwrapped and page listeners are wrapped, so the platform pager receives its own types.
 */
package com.heytap.addon.widget;

import android.widget.RelativeLayout;

import com.color.widget.ColorResolverDialogViewPager;
import com.color.widget.ColorResolverPagerAdapter;
import com.heytap.addon.utils.VersionUtils;

public class OplusResolverDialogViewPager extends RelativeLayout {

    private com.oplus.widget.OplusResolverDialogViewPager oplusPager;

    private ColorResolverDialogViewPager colorPager;

    protected OplusResolverDialogViewPager() {
        super(null);
    }


    /**
     * Counts the children of the inner pager, not of this layout.
     */
    public int getInnerChildCount() {
        if (VersionUtils.isAtLeastR()) {
            return oplusPager.getChildCount();
        } else {
            return colorPager.getChildCount();
        }
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        // Only delegates to RelativeLayout; this method does not measure the inner pager.
        super.onMeasure(paramInt1, paramInt2);
    }

    public void setAdapter(OplusResolverPagerAdapter adapter) {
        if (VersionUtils.isAtLeastR()) {
            // The cast holds because the adapter's getDelegate() branches on the same
            // VersionUtils.isAtLeastR() check. A null adapter throws NullPointerException.
            oplusPager.setAdapter((com.oplus.widget.OplusResolverPagerAdapter) adapter.getDelegate());
        } else {
            // On this path getDelegate returns the ColorResolverPagerAdapterQ, which extends
            // ColorResolverPagerAdapter, so the cast holds.
            colorPager.setAdapter((ColorResolverPagerAdapter) adapter.getDelegate());
        }
    }

    /**
     * The index goes to the inner pager unchanged; no range check is done here.
     */
    public void setCurrentItem(int paramInt) {
        if (VersionUtils.isAtLeastR()) {
            oplusPager.setCurrentItem(paramInt);
        } else {
            colorPager.setCurrentItem(paramInt);
        }
    }

    public void setDisableTouchEvent(boolean paramBoolean) {
        if (VersionUtils.isAtLeastR()) {
            oplusPager.setDisableTouchEvent(paramBoolean);
        } else {
            colorPager.setDisableTouchEvent(paramBoolean);
        }
    }


    /**
     * A new wrapper is made on every call, and a null listener is allowed because the wrappers
     * ignore events while their listener is null.
     */
    public void setOnPageChangeListener(OplusViewPager.OnPageChangeListener listener) {
        if (VersionUtils.isAtLeastR()) {
            oplusPager.setOnPageChangeListener(new OplusViewPager.OnPageChangeListener.OnPageChangeListenerR(listener));
        } else {
            colorPager.setOnPageChangeListener(new OplusViewPager.OnPageChangeListener.OnPageChangeListenerQ(listener));
        }
    }
}
