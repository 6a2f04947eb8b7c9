/*
 * Settings wrapper whose start icon shows only on a phone or in a single-panel layout, and is
 * re-checked on mode changes when isJ_18() is true.
 */
package com.norvavio.multiwindow.ui;

import android.view.View;

import com.norvavio.multiwindow.j18.J18ManagerKt;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.main.ScreenMode;

public abstract class BaseSettingWrapperFragment extends BaseWrapperFragment {

    @Override
    protected boolean getStartIconVisible() {
        return isPhoneOrShowOnePanel();
    }

    @Override
    public void onScreenModeChanged(ScreenMode screenMode) {
        super.onScreenModeChanged(screenMode);
        if (isJ_18()) {
            setStartIconVisible(ScreenManagerKt.isShouldShowOnePanel());
        }
    }

    @Override
    public void startIconClick(View view) {
        // Both the left and the real right controllers are offered to handlerBackPress first, and
        // the wrapper's own popBackStack runs only if the press is not handled.
        if (!J18ManagerKt.handlerBackPress(getActivity(), getLeftNavController(), getRightNavController().getRealNavController())) {
            super.startIconClick(view);
        }
    }
}
