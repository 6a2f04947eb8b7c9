/*
 * Default fragment customization hook whose margin method leaves the add button unchanged.
 */
package com.huawei.email.activity.vip;

import android.content.res.Resources;
import android.view.View;

public class HwCustVipListFragment {
    public void setButtonMargin(View addButton, Resources res) {
    }
}
