// Stand-in for the action bar of Flyme's support library (flyme.support.v7, Meizu's UI library that no registry
// serves): AppCompat's action bar of the activity, which it hands every call on to. Flyme's own additions are
// the timed show and hide (the bar shows and hides at once here), the tab bar's scroll position that follows a
// pager (AppCompat's tab bar moves on the tab that is selected) and the switch of the tabs' own row.
package flyme.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SpinnerAdapter;

public class ActionBar extends androidx.appcompat.app.ActionBar {

    private final androidx.appcompat.app.ActionBar mBar;
    private boolean mShowTabs = true;

    public ActionBar(androidx.appcompat.app.ActionBar bar) {
        mBar = bar;
    }

    /** The AppCompat bar this one stands for. */
    androidx.appcompat.app.ActionBar getSupportBar() {
        return mBar;
    }

    public void show(long duration) {
        mBar.show();
    }

    public void hide(long duration) {
        mBar.hide();
    }

    /** Flyme moves the tab indicator with the pager; AppCompat's tab bar follows the selected tab. */
    public void setTabScrolled(int position, float positionOffset, int state) {
    }

    /** Whether the tabs of the tab navigation mode are shown. */
    public void setDisplayShowTabEnabled(boolean enabled) {
        mShowTabs = enabled;
    }

    @Override public void setCustomView(View view) { mBar.setCustomView(view); }
    @Override public void setCustomView(View view, LayoutParams layoutParams) { mBar.setCustomView(view, layoutParams); }
    @Override public void setCustomView(int resId) { mBar.setCustomView(resId); }
    @Override public void setIcon(int resId) { mBar.setIcon(resId); }
    @Override public void setIcon(Drawable icon) { mBar.setIcon(icon); }
    @Override public void setLogo(int resId) { mBar.setLogo(resId); }
    @Override public void setLogo(Drawable logo) { mBar.setLogo(logo); }
    @Override public void setListNavigationCallbacks(SpinnerAdapter adapter, OnNavigationListener callback) {
        mBar.setListNavigationCallbacks(adapter, callback);
    }
    @Override public void setSelectedNavigationItem(int position) { mBar.setSelectedNavigationItem(position); }
    @Override public int getSelectedNavigationIndex() { return mBar.getSelectedNavigationIndex(); }
    @Override public int getNavigationItemCount() { return mBar.getNavigationItemCount(); }
    @Override public void setTitle(CharSequence title) { mBar.setTitle(title); }
    @Override public void setTitle(int resId) { mBar.setTitle(resId); }
    @Override public void setSubtitle(CharSequence subtitle) { mBar.setSubtitle(subtitle); }
    @Override public void setSubtitle(int resId) { mBar.setSubtitle(resId); }
    @Override public void setDisplayOptions(int options) { mBar.setDisplayOptions(options); }
    @Override public void setDisplayOptions(int options, int mask) { mBar.setDisplayOptions(options, mask); }
    @Override public void setDisplayUseLogoEnabled(boolean useLogo) { mBar.setDisplayUseLogoEnabled(useLogo); }
    @Override public void setDisplayShowHomeEnabled(boolean showHome) { mBar.setDisplayShowHomeEnabled(showHome); }
    @Override public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) { mBar.setDisplayHomeAsUpEnabled(showHomeAsUp); }
    @Override public void setDisplayShowTitleEnabled(boolean showTitle) { mBar.setDisplayShowTitleEnabled(showTitle); }
    @Override public void setDisplayShowCustomEnabled(boolean showCustom) { mBar.setDisplayShowCustomEnabled(showCustom); }
    @Override public void setBackgroundDrawable(Drawable d) { mBar.setBackgroundDrawable(d); }
    @Override public View getCustomView() { return mBar.getCustomView(); }
    @Override public CharSequence getTitle() { return mBar.getTitle(); }
    @Override public CharSequence getSubtitle() { return mBar.getSubtitle(); }
    @Override public int getNavigationMode() { return mBar.getNavigationMode(); }
    @Override public void setNavigationMode(int mode) {
        mBar.setNavigationMode(mode == NAVIGATION_MODE_TABS && !mShowTabs ? NAVIGATION_MODE_STANDARD : mode);
    }
    @Override public int getDisplayOptions() { return mBar.getDisplayOptions(); }
    @Override public Tab newTab() { return mBar.newTab(); }
    @Override public void addTab(Tab tab) { mBar.addTab(tab); }
    @Override public void addTab(Tab tab, boolean setSelected) { mBar.addTab(tab, setSelected); }
    @Override public void addTab(Tab tab, int position) { mBar.addTab(tab, position); }
    @Override public void addTab(Tab tab, int position, boolean setSelected) { mBar.addTab(tab, position, setSelected); }
    @Override public void removeTab(Tab tab) { mBar.removeTab(tab); }
    @Override public void removeTabAt(int position) { mBar.removeTabAt(position); }
    @Override public void removeAllTabs() { mBar.removeAllTabs(); }
    @Override public void selectTab(Tab tab) { mBar.selectTab(tab); }
    @Override public Tab getSelectedTab() { return mBar.getSelectedTab(); }
    @Override public Tab getTabAt(int index) { return mBar.getTabAt(index); }
    @Override public int getTabCount() { return mBar.getTabCount(); }
    @Override public int getHeight() { return mBar.getHeight(); }
    @Override public void show() { mBar.show(); }
    @Override public void hide() { mBar.hide(); }
    @Override public boolean isShowing() { return mBar.isShowing(); }
    @Override public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        mBar.addOnMenuVisibilityListener(listener);
    }
    @Override public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        mBar.removeOnMenuVisibilityListener(listener);
    }
    @Override public void setHomeButtonEnabled(boolean enabled) { mBar.setHomeButtonEnabled(enabled); }
    @Override public Context getThemedContext() { return mBar.getThemedContext(); }
    @Override public void setHomeAsUpIndicator(Drawable indicator) { mBar.setHomeAsUpIndicator(indicator); }
    @Override public void setHomeAsUpIndicator(int resId) { mBar.setHomeAsUpIndicator(resId); }
    @Override public void setHomeActionContentDescription(CharSequence description) {
        mBar.setHomeActionContentDescription(description);
    }
    @Override public void setHomeActionContentDescription(int resId) { mBar.setHomeActionContentDescription(resId); }
    @Override public void setElevation(float elevation) { mBar.setElevation(elevation); }
    @Override public float getElevation() { return mBar.getElevation(); }

    /** Flyme's control title bar (a bar of the screen's own buttons): here the bar's custom view, shown or not. */
    public void setDisplayShowControlTitleBar(boolean show) {
        mBar.setDisplayShowCustomEnabled(show);
    }
}
