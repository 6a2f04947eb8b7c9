package com.android.email.activity.setup;

import android.content.res.Resources;
import android.view.ViewGroup;

public class HwCustAccountSetupFragment {

    /**
     * set GroupButton Padding according to different resolution
     *
     * @param viewGroup the button group to pad
     * @param res resources used to read the paddings
     */
    public void setGroupButtonPadding(ViewGroup viewGroup, Resources res) {
        // Does nothing; the group keeps the padding its layout defines.
        return;
    }

}
