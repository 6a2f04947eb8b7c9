package com.android.email;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

/**
 * The Meizu screens' shared look: the base of their second-level activities, and the title bar's divider, which
 * shows once the content under it has scrolled up, and the status bar's icons.
 */
public class EmailUseful {

    /** A second-level screen: its action bar leads back up, and each subclass handles the up item. */
    public static class ParentNormalActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /** The title bar's divider (its shadow) shows while the content is scrolled up from its top. */
    public static void setContentScrolled(Activity activity, boolean scrolled) {
        if (!(activity instanceof androidx.appcompat.app.AppCompatActivity)) {
            return;
        }
        androidx.appcompat.app.ActionBar actionBar =
                ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(scrolled ? 2 * Resources.getSystem().getDisplayMetrics().density : 0);
        }
    }

    public static void updateAppBar(Activity activity, boolean scrolled) {
        setContentScrolled(activity, scrolled);
    }

    public static void updateAppBarState(Activity activity, boolean scrolled) {
        setContentScrolled(activity, scrolled);
    }

    public static void setTitleBarDividerVisible(Activity activity, boolean visible) {
        setContentScrolled(activity, visible);
    }

    public static void setActionBarShadow(Activity activity, boolean visible) {
        setContentScrolled(activity, visible);
    }

    /** Dark status bar icons on a light bar, or light icons. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
