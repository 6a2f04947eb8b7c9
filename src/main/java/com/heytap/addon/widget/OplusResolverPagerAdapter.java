/*
 * Creates one platform resolver pager adapter at construction, based on VersionUtils.isAtLeastR(),
 * and exposes it through getDelegate for OplusResolverDialogViewPager.setAdapter.
 * dispatchItemClick and dispatchItemLongClick reach the platform base class's item handling
 * through perform methods that call super.
 */
package com.heytap.addon.widget;

import com.color.widget.ColorResolverPagerAdapter;
import com.heytap.addon.utils.VersionUtils;

public class OplusResolverPagerAdapter {

    /**
     * Only the adapter matching VersionUtils.isAtLeastR() is used by the dispatch methods and by
     * getDelegate.
     */
    private OplusResolverPagerAdapterR oplusAdapter =
            VersionUtils.isAtLeastR() ? new OplusResolverPagerAdapterR() : null;
    private ColorResolverPagerAdapterQ colorAdapter =
            VersionUtils.isAtLeastR() ? null : new ColorResolverPagerAdapterQ();

    public void dispatchItemClick(int paramInt) {
        if (VersionUtils.isAtLeastR()) {
            // performItemClick calls the base OnItemClick through super, which bypasses the R
            // override that calls back into this method, so the calls do not loop.
            oplusAdapter.performItemClick(paramInt);
        } else {
            colorAdapter.performItemClick(paramInt);
        }
    }

    public void dispatchItemLongClick(int paramInt) {
        if (VersionUtils.isAtLeastR()) {
            oplusAdapter.performItemLongClick(paramInt);
        } else {
            colorAdapter.performItemLongClick(paramInt);
        }
    }

    /**
     * Returns the platform adapter as Object; callers cast it to the type that matches the same
     * version check.
     */
    public Object getDelegate() {
        if (VersionUtils.isAtLeastR()) {
            return oplusAdapter;
        } else {
            return colorAdapter;
        }
    }

    /**
     * On R, platform click calls come back through the dispatch methods before reaching the base
     * class: a click at position 2 goes OnItemClick(2), dispatchItemClick(2), performItemClick(2),
     * then super.OnItemClick(2).
     */
    private class OplusResolverPagerAdapterR extends com.oplus.widget.OplusResolverPagerAdapter {

        /**
         * Holds the outer instance, so the overrides route through its public dispatch methods.
         */
        OplusResolverPagerAdapter adapter = OplusResolverPagerAdapter.this;

        @Override
        public void OnItemClick(int position) {
            adapter.dispatchItemClick(position);
        }

        @Override
        public void OnItemLongClick(int position) {
            adapter.dispatchItemLongClick(position);
        }

        public void performItemClick(int position) {
            super.OnItemClick(position);
        }

        public void performItemLongClick(int position) {
            super.OnItemLongClick(position);
        }
    }

    /**
     * Does not override OnItemClick or OnItemLongClick, so platform clicks go straight to the base
     * class; the perform methods only expose super for the dispatch methods.
     */
    private class ColorResolverPagerAdapterQ extends ColorResolverPagerAdapter {

        public void performItemClick(int paramInt) {
            super.OnItemClick(paramInt);
        }

        public void performItemLongClick(int paramInt) {
            super.OnItemLongClick(paramInt);
        }

    }

}
