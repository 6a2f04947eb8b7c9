// Stand-in for Samsung's Look SDK recent-media adapter of an air button
// (com.samsung.android.sdk.look.airbutton.SlookAirButtonRecentMediaAdapter, which no registry serves): the device's
// recent pictures (the bundle says which media) for the air button's pop-up, which never opens on this host (see
// SlookAirButton), so it lists none.
package com.samsung.android.sdk.look.airbutton;

import android.os.Bundle;
import android.view.View;

public class SlookAirButtonRecentMediaAdapter {
    private final View mView;
    private final Bundle mOption;

    public SlookAirButtonRecentMediaAdapter(View view, Bundle option) {
        mView = view;
        mOption = option;
    }
}
