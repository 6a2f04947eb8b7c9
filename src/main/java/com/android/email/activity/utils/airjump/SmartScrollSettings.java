/*
 * Reads smart-scroll preferences from Settings.System on every call, with nothing cached; a
 * missing key falls back to the default passed to getInt.
 */
package com.android.email.activity.utils.airjump;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class SmartScrollSettings {

    /**
     * The smart scroll type; only type 0 can be enabled.
     */
    private int mScrollType;

    /**
     * Content resolver for the system settings.
     */
    private ContentResolver mSettingsContentResolver;

    public SmartScrollSettings(Context context, int scrollType) {
        mSettingsContentResolver = context.getContentResolver();
        mScrollType = scrollType;
    }

    public boolean checkSmartScroll(){
        boolean smartScroll = false;
        // Any scroll type other than 0 reports smart scroll as disabled.
        switch(mScrollType){
        case 0:
            smartScroll = checkSmartScrollEnalbed();
            break;
        }

        return smartScroll;
    }
    public boolean checkSmartScrollEnalbed(){
        boolean smartScroll = false;
        // Both keys must equal 1; for example, smart_scroll set to 1 with smart_scroll_adv_web
        // unset (default 0) gives false.
        if(Settings.System.getInt(mSettingsContentResolver, "smart_scroll",0)==1
          &&Settings.System.getInt(mSettingsContentResolver, "smart_scroll_adv_web", 0)==1){
            smartScroll = true;
        }
        return smartScroll;
    }
    /**
     * Get smart scrolling speed by its settings.
     */
    public int getSpeed(){
        // Returns 15 when smart_scroll is not 1. When it is 1, the sensitivity setting is returned
        // as stored, or 0 when unset, which getSmartScrollSpeed then ignores.
        int speed = 15;
        if(Settings.System.getInt(mSettingsContentResolver, "smart_scroll",0)==1){
            speed = Settings.System.getInt(mSettingsContentResolver, "smart_scroll_sensitivity",0);
        }
        return speed;
    }

    public boolean checkVisualFeedbackEnabled() {
        boolean visualFeedbackEnabled = false;
        // Both keys must be 1; when this returns false, checkSmartScrollStatus lets through only
        // status 1 frames.
        if (Settings.System.getInt(mSettingsContentResolver, "smart_scroll", 0) == 1
                && Settings.System.getInt(mSettingsContentResolver, "smart_scroll_visual_feedback_icon", 0) == 1) {
            visualFeedbackEnabled = true;
        }
        return visualFeedbackEnabled;
    }
}
