package com.huawei.email.activity.setup;

/**
 * Told of the changes of a {@link QuickResponseSelectionSet}: the set calls these as ids are
 * added, removed, all selected or all cleared.
 */
public interface QuickResponseSelectionSetObserver {

    void onSetEmpty();

    void onSetPopulated(QuickResponseSelectionSet set);

    void onSetChanged(QuickResponseSelectionSet set);

    void onSelectAll(QuickResponseSelectionSet set);

    void onUnselectAll();
}
