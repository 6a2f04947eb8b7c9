package com.android.email.activity.setup;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;

public class HwCustAccountSetupFragmentImpl extends HwCustAccountSetupFragment {

    /**
     * set GroupButton Padding according to different resolution.
     *
     * @param viewGroup the button group to pad; only a visible group is changed.
     * @param res the res is used to get button padding in different resolution.
     */
    @Override
    public void setGroupButtonPadding(ViewGroup viewGroup, Resources res) {
        // Padding is applied only when the resource flag is on and the group is visible. Hidden or
        // gone groups keep their layout padding.
        boolean isNeedCalButtonPosition = res.getBoolean(R.bool.feature_need_calculate_button_position_support);
        if (!isNeedCalButtonPosition || (null == viewGroup)
                || (viewGroup.getVisibility() != View.VISIBLE)) {
            return;
        }

        int startPadding = res
                .getDimensionPixelSize(R.dimen.groupbutton_padding_start_pixel);
        int endPadding = res
                .getDimensionPixelSize(R.dimen.groupbutton_padding_end_pixel);
        int topPadding = res
                .getDimensionPixelSize(R.dimen.groupbutton_padding_top_pixel);
        int bottomPadding = res
                .getDimensionPixelSize(R.dimen.groupbutton_padding_bottom_pixel);
        // Relative padding: start and end follow the layout direction and swap sides in
        // right-to-left layouts.
        viewGroup.setPaddingRelative(startPadding, topPadding, endPadding, bottomPadding);
    }
}
