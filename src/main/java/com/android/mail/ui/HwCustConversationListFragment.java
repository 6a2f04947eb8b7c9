/*
 * Defines customization hooks that ConversationListFragment code can call for toolbar setup, pad
 * item counts, list refresh and a roaming-tip receiver. HwCustConversationListFragmentImpl
 * overrides the refresh hook and the receiver hooks, and its register and unregister hooks work as
 * a pair.
 */
package com.android.mail.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.ConversationCheckedSet;
import com.android.email.ui.ConversationListFragment;

/**
 * Customization hooks for {@link ConversationListFragment}; this default implementation does nothing.
 */
public class HwCustConversationListFragment {
    private ControllableActivity mActivity;
    private ConversationCheckedSet mSelectedSet;
    public HwCustConversationListFragment(ConversationListFragment conversationListFragment) {
    }
    public HwCustConversationListFragment() {
    }

    /**
     * set current item count.
     */
    public void setCurrentItemCountforPad(View rootView, Resources resources,
            ConversationCheckedSet mSelectedSet, ControllableActivity mActivity, boolean offlineMode) {
    }

    public void initToolbarView (View rootView) {
    }

    public void requestListRefreshIfNeeded(ConversationListFragment root) {
    }

    public void setRoamingTipReceiver(Context context, ConversationListFragment mConversationListFragment) {
    }

    public void unregisterRoamingTipReceiver(Context context) {
    }
}
