/*
 * Inflates the custom views shown in the action bar for the conversation screen, its action mode,
 * the search-type selector and the generic title, choosing a tablet or phone layout through
 * Utils.useTabletUIforPad and applying ImmersionStyleHelper to each inflated view. The
 * conversation view is filled in a separate step: setCurrentConversationActionBar writes the
 * sender name, sender address and star state from a MessageInfo into a view made by
 * initializeConversationActionBarView, then installs it as the custom title.
 * setStarViewContentDescription keeps the star's accessibility text matching its selected state,
 * reading that state each time it is called.
 */
package com.huawei.mail.utils;

import android.app.ActionBar;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.email.sdk.mail.providers.MessageInfo;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.utility.HwActionBarExHelper;

import huawei.android.widget.HwToolbar;

public class ActionBarHelper {
    public static View initializeConversationActionBarView(ActionBar actionBar) {
        if (actionBar == null) {
            LogUtils.w("ActionBarHelper", "there is no actionbar, but custom title is be needed!!");
            return null;
        }
        // The themed context is used both for inflation and for resources, so the inflated view is
        // styled with the action bar's theme.
        LayoutInflater inflater = LayoutInflater.from(actionBar.getThemedContext());
        boolean useTabletUI = Utils.useTabletUIforPad(actionBar.getThemedContext().getResources());
        // Inflated with a null parent, so the root's layout params are not applied here; the view
        // is attached later through setCustomTitle.
        View view = inflater.inflate(useTabletUI ? R.layout.action_bar_helper_0044 : R.layout.action_bar_helper_0043, null);
        ImmersionStyleHelper.immersionStyleForActionBar(actionBar.getThemedContext(), view);
        return view;
    }

    public static void setCurrentConversationActionBar(ActionBar actionbar, HwToolbar toolbar, View view,
            MessageInfo msgInfo, Context context) {
        if (view == null) {
            LogUtils.w("ActionBarHelper", "there is no ConversationTitleView!!");
            return;
        }
        // Any exception while filling the views, such as a null msgInfo when a field is present,
        // is logged, and the title is still installed below, possibly with partial content.
        try {
            TextView senderName = (TextView) view.findViewById(R.id.sender_name);
            TextView senderEmail = (TextView) view.findViewById(R.id.sender_email);
            ImageView starView = (ImageView) view.findViewById(R.id.star_view);
            if (senderName != null) {
                senderName.setText(msgInfo.getSenderName());
            }
            if (senderEmail != null) {
                senderEmail.setText(msgInfo.getSenderAddress());
            }
            if (starView != null) {
                starView.setSelected(msgInfo.isStarred());
            }
            // Runs after setSelected so the description reflects the new state; a null starView is
            // only logged inside.
            setStarViewContentDescription(context, starView);
        } catch (Exception ex) {
            LogUtils.w("ActionBarHelper", "setCurrentConversationActionBar->Exception ex: ", ex);
        }
        // Kept outside the try so a failure while filling never stops the view from becoming the
        // custom title; it is skipped only when view is null.
        HwActionBarExHelper.setCustomTitle(actionbar, toolbar, view);
    }

    /**
     * Reads the view's current selected state, so it must be called after setSelected; the
     * selected and unselected states each get their own string resource.
     */
    public static void setStarViewContentDescription(Context context, View starView) {
        if (context == null || starView == null) {
            LogUtils.w("ActionBarHelper", "setStarViewContentDescription->context or starView is null");
        } else if (starView.isSelected()) {
            starView.setContentDescription(context.getResources().getString(R.string.action_bar_helper_0088));
        } else {
            starView.setContentDescription(context.getResources().getString(R.string.action_bar_helper_0087));
        }
    }

    public static View getConversationActionModeView(Context context) {
        // Passing 0 lets inflateCustomTitleView pick between the phone and tablet layouts.
        return inflateCustomTitleView(LayoutInflater.from(context), 0);
    }

    public static View getSearchTypeView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean useTabletUI = Utils.useTabletUIforPad(inflater.getContext().getResources());
        View view = inflater.inflate(useTabletUI ? R.layout.action_bar_helper_0086 : R.layout.action_bar_helper_0085, null);
        ImmersionStyleHelper.immersionStyleForActionBar(inflater.getContext(), view);
        return view;
    }

    /**
     * Phone UI uses the default layout; on tablet UI, an activity in split mode that is shown on
     * its own display gets one layout, and every other case gets another. Any nonzero intent
     * overrides all of these with a single layout, so getActionBarTitleView, which passes 1, never
     * depends on the tablet checks.
     */
    private static View inflateCustomTitleView(LayoutInflater inflater, int intent) {
        boolean useTabletUI = Utils.useTabletUIforPad(inflater.getContext().getResources());
        int layoutValue = R.layout.action_bar_helper_001a;
        Context context = inflater.getContext();
        if (useTabletUI) {
            // The instanceof test guards the cast, so a context that is not an Activity, such as
            // an application context, falls to the else branch.
            if (Utils.isDisplayOnSelf(context) && context instanceof android.app.Activity
                    && Utils.isActivityInSplitMode((android.app.Activity) context)) {
                layoutValue = R.layout.action_bar_helper_001b;
            } else {
                layoutValue = R.layout.action_bar_helper_001c;
            }
        }
        if (intent != 0) {
            layoutValue = R.layout.action_bar_helper_003a;
        }
        View view = inflater.inflate(layoutValue, null);
        ImmersionStyleHelper.immersionStyleForActionBar(inflater.getContext(), view);
        return view;
    }

    public static View getActionBarTitleView(ActionBar actionBar) {
        if (actionBar == null) {
            LogUtils.w("ActionBarHelper", "there is no actionbar, but custom title is be needed!!");
            return null;
        }
        return inflateCustomTitleView(LayoutInflater.from(actionBar.getThemedContext()), 1);
    }
}
