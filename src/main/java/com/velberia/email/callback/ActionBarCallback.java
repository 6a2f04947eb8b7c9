package com.velberia.email.callback;

import android.view.View;
import android.widget.TextView;

/**
 * What a WPS screen with the custom action bar (title, subtitle, back and done buttons) is told
 * and asked by its bar. Written from the screens that implement it (AccountSettingsSignature).
 */
public interface ActionBarCallback {
    void onTitleClick();

    void onBackBtnClick();

    void onDoneClick();

    void onSubTitleClick();

    /** The bar's title view, for the screen to fill. */
    void setTitle(TextView titleView);

    void hock();

    /** The bar's done button, for the screen to set up. */
    void setDoneBtn(View view);
}
