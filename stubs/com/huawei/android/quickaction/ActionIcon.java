// Stand-in for the Huawei launcher framework's ActionIcon (device framework, served by no registry): a quick
// action's icon, on the platform's Icon.
package com.huawei.android.quickaction;

import android.content.Context;
import android.graphics.drawable.Icon;

public class ActionIcon {
    private final Icon mIcon;

    private ActionIcon(Icon icon) {
        mIcon = icon;
    }

    /** The icon of a drawable resource of the given context's package. */
    public static ActionIcon createWithResource(Context context, int resId) {
        return new ActionIcon(Icon.createWithResource(context, resId));
    }
}
