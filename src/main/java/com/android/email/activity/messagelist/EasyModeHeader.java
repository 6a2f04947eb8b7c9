/*
 * Inflates the easy-mode header, hides the dividers of its inner container, and sends refresh and
 * compose clicks to one shared listener. The progress view, icon and text are looked up inside the
 * refresh button rather than the whole header. updateProgressIcon swaps the progress view and the
 * icon so one of them shows at a time, leaving the text as it is.
 */
package com.android.email.activity.messagelist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.Email;
import com.android.email.R;

/**
 * A class for easy mode header.
 */
public class EasyModeHeader {
    View mBaseView = null;

    View mRefreshProgress = null;
    View mRefreshButton = null;
    View mRefreshIcon = null;
    View mRefreshText = null;
    View mComposeButton = null;

    public EasyModeHeader(Resources res, LayoutInflater inflater, View.OnClickListener clickListener) {
        mBaseView = inflater.inflate(R.layout.easymode_header, null);
        ((LinearLayout)mBaseView.findViewById(R.id.easymode_bar_inner_container)).setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        mRefreshButton = mBaseView.findViewById(R.id.easymode_refresh);
        mRefreshButton.setOnClickListener(clickListener);
        mRefreshProgress = mRefreshButton.findViewById(R.id.easymode_refresh_progress);
        mRefreshIcon = mRefreshButton.findViewById(R.id.easymode_refresh_image);
        mRefreshText = mRefreshButton.findViewById(R.id.easymode_refresh_text);
        mComposeButton = mBaseView.findViewById(R.id.easymode_compose);
        mComposeButton.setOnClickListener(clickListener);
        // The string literal is the receiver, so a null BUILD_CARRIER just fails the test instead
        // of throwing.
        if( "jactivelteuc".equals(Email.BUILD_CARRIER) ){
            mBaseView.setBackgroundColor(res.getColor(R.color.message_list_background_light_color_white_theme_tft));
        }
    }

    /**
     * Set focusable.
     * @param focusable
     */
    public void setFocusable( boolean focusable ) {
        mRefreshButton.setFocusable(focusable);
        mComposeButton.setFocusable(focusable);
    }

    /**
     * Get the view of easy mode.
     */
    public View getView() {
        return mBaseView;
    }

    /**
     * Update the progress icon. If receiving is started, it is displayed.
     * @param progress
     */
    public void updateProgressIcon( boolean progress ){
        // For progress true, the progress view becomes VISIBLE and the icon GONE; false reverses
        // both, and GONE also frees the icon's layout space.
        mRefreshProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        mRefreshIcon.setVisibility(progress ? View.GONE : View.VISIBLE);
    }
}
