// Stand-in for the Amazon PIM platform's check-change listener (the device platform's widget API, served by no
// registry): told the view whose checked state changed and the new state.
package com.amazon.pim.platform.api;

import android.view.View;

public interface OnPlatCheckedChangeListener {
    void onCheckedChanged(View checkboxView, boolean isChecked);
}
