/*
 * Empty customization hook for the VIP list activity; both members do nothing.
 */
package com.huawei.email.activity.vip;

import android.content.res.Resources;

public class HwCustVipListActivity {
    public HwCustVipListActivity(VipListActivity activity) {
    }

    public void setBackgroundInVipListforPad(Resources res) {
    }
}
