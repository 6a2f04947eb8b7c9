// Stand-in for Samsung's Look SDK frequent-contacts adapter of an air button
// (com.samsung.android.sdk.look.airbutton.SlookAirButtonFrequentContactAdapter, which no registry serves): the
// device's frequent contacts of the bundle's MIME type for the air button's pop-up, which never opens on this host
// (see SlookAirButton), so it lists none.
package com.samsung.android.sdk.look.airbutton;

import android.os.Bundle;
import android.view.View;

public class SlookAirButtonFrequentContactAdapter {
    private final View mView;
    private final Bundle mOption;

    public SlookAirButtonFrequentContactAdapter(View view, Bundle option) {
        mView = view;
        mOption = option;
    }
}
