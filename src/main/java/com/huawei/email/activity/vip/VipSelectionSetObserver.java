/*
 * Callbacks that VipSelectionSet fires when its ids change, first fill, empty out, or when
 * select-all or unselect-all runs.
 */
package com.huawei.email.activity.vip;

/**
 *
 * VipSelectionSet events.
 */
public interface VipSelectionSetObserver {

    public abstract void onSetPopulated(VipSelectionSet set);

    public abstract void onSetEmpty();

    public abstract void onSetChanged(VipSelectionSet set);

    public abstract void onSelectAll(VipSelectionSet set);

    public abstract void onUnselectAll();
}
