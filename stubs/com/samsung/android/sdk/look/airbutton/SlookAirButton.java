// Stand-in for Samsung's Look SDK air button (com.samsung.android.sdk.look.airbutton.SlookAirButton, which no registry
// serves): the pop-up of items that the device's pen hover over a view opens. This host has no pen hover, so the
// pop-up never opens and no item is ever picked; the button keeps its anchor, adapter and settings.
package com.samsung.android.sdk.look.airbutton;

import android.view.View;

public class SlookAirButton {
    /** Told the item picked in the pop-up (index -1: none), with the item's data. */
    public interface ItemSelectListener {
        void onItemSelected(View view, int index, Object data);
    }

    private final View mAnchor;
    private final SlookAirButtonFrequentContactAdapter mAdapter;
    private final int mUiType;
    private int mDirection;
    private int mGravity;
    private ItemSelectListener mListener;

    public SlookAirButton(View anchor, SlookAirButtonFrequentContactAdapter adapter, int uiType) {
        mAnchor = anchor;
        mAdapter = adapter;
        mUiType = uiType;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        mListener = listener;
    }

    private SlookAirButtonRecentMediaAdapter mMediaAdapter;

    public SlookAirButton(View anchor, SlookAirButtonRecentMediaAdapter adapter, int uiType) {
        this(anchor, (SlookAirButtonFrequentContactAdapter) null, uiType);
        mMediaAdapter = adapter;
    }

    /** Closes the pop-up: it never opens here. */
    public void dismiss() {
    }
}
