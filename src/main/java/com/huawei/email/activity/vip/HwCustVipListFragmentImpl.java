/*
 * Adjusts a fragment's add button margins when a boolean resource enables it. A visible add button
 * gets equal left and right margins, sized from a dimension resource, on full-width, wrap-height
 * RelativeLayout parameters.
 */
package com.huawei.email.activity.vip;

import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

public class HwCustVipListFragmentImpl extends HwCustVipListFragment {
    @Override
    public void setButtonMargin(View addButton, Resources res) {
        boolean isNeedCalButtonPosition = res.getBoolean(R.bool.isNeedCalculateButtonPosition);
        if (isNeedCalButtonPosition && addButton != null
                && addButton.getVisibility() == View.VISIBLE) {
            int addButtonMargin = res
                    .getDimensionPixelSize(R.dimen.add_button_margin_space);
            // New params replace whatever rules and margins the button had, so only these
            // horizontal margins remain.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.leftMargin = addButtonMargin;
            p.rightMargin = addButtonMargin;
            addButton.setLayoutParams(p);
        }
    }
}
