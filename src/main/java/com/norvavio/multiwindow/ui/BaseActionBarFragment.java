package com.norvavio.multiwindow.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar.LayoutParams;

import com.velberia.ReleaseObjectUtil;
import com.velberia.mail.utils.Utils;
import com.market.sdk.R;
import com.norvavio.multiwindow.view.ActionBarListener;
import com.norvavio.multiwindow.view.ActionBarView;

import java.lang.reflect.Field;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.Fragment;
import miuix.appcompat.app.FragmentDelegate;

/**
 * 带 ActionBarView 的Fragment。<br>
 * 除非需要自定义ActionBar，否则拓展请继承 {@link BaseFragment}
 */
public abstract class BaseActionBarFragment extends BaseNavigateFragment implements ActionBarListener {

    /**
     * Created only when useActionBar() or useSystemActionBar() returns true. Every setter below dereferences it without a
     * check, so they may be called only in that case.
     */
    public ActionBarView mActionBarView;

    @Nullable
    @Override
    public final View onInflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (useActionBar() || useSystemActionBar()) {
            createActionBarView();
        }
        return onInflateView2(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs even when useActionBar() is false, so the overlay background is cleared in both
        // modes.
        hideWindowBackground(view);
        if (useActionBar() || useSystemActionBar()) {
            setActionBar();
            // syncAlignment is deferred to a later main-thread message. The posted task checks the
            // field again because it runs after this method returns.
            view.post(() -> {
                if (this.mActionBarView != null) {
                    this.mActionBarView.syncAlignment();
                }
            });
        }
    }

    /**
     * 需要在OnViewCreate前调用
     *
     * @return 是否enable actionbar
     */
    protected boolean useActionBar() {
        // Read in onCreate, onInflateView and onViewCreated. An override must return the same
        // value each time, or setActionBar can run with mActionBarView still null.
        return true;
    }

    protected View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The default has no content view. Subclasses return their layout here.
        return null;
    }

    private void hideWindowBackground(View view) {
        if (view != null) {
            View actionBarOverLayout = view.findViewById(R.id.action_bar_overlay_layout);
            if (actionBarOverLayout != null) {
                actionBarOverLayout.setBackground(null);
            }
        }
    }

    protected ActionBar getAppCompatActionBar() {
        return this.getActionBar();
    }

    private void createActionBarView() {
        if (this.mActionBarView == null) {
            this.mActionBarView = new ActionBarView(this.requireActivity());
            this.mActionBarView.setActionBarListener(this);
        }
    }

    protected View getActionBarView() {
        // Requires mActionBarView to have been created by onInflateView.
        return this.mActionBarView.getView();
    }

    private void setActionBar() {
        ActionBar actionBar = this.getAppCompatActionBar();
        if (actionBar != null) {
            Utils.setActionBarBigTitleDisable(actionBar);
            // -1 by -1 is MATCH_PARENT on both axes, so the custom view fills the action bar.
            LayoutParams lp = new LayoutParams(-1, -1);
            actionBar.setCustomView(this.getActionBarView(), lp);
            // Show the custom view installed just above.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            if (useSystemActionBar() && getActionBarBackgroundDrawableResID() != 0) {
                actionBar.getActionBarView().setBackgroundResource(getActionBarBackgroundDrawableResID());
            }
        }
    }

    /**
     * The page's title bar sits in the fragment's own (miuix) action bar, in the background
     * getActionBarBackgroundDrawableResID gives, even where useActionBar is false. Read with
     * useActionBar, so it too must give the same value each time.
     */
    protected boolean useSystemActionBar() {
        return false;
    }

    /** The background of the action bar of a page that uses it (useSystemActionBar); 0 keeps the bar's own. */
    public int getActionBarBackgroundDrawableResID() {
        return 0;
    }

    /** Gives the fragment's action bar the page's background (getActionBarBackgroundDrawableResID; 0 keeps the bar's own). */
    protected void setActionBarBackground() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null && getActionBarBackgroundDrawableResID() != 0) {
            actionBar.getActionBarView().setBackgroundResource(getActionBarBackgroundDrawableResID());
        }
    }

    /** The action bar's title may resize (the miuix bar's resizable title). */
    protected void setTitleResizable() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setResizable(true);
        }
    }

    /** The action bar's title may grow into its big form (the miuix bar's resizable title). */
    protected void setTitleResizableExpand() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setResizable(true);
        }
    }

    /** Shown again, the page puts the accessibility focus on its first view: its title bar. */
    @Override
    public void onResume() {
        super.onResume();
        focusFirstAccessibilityView();
    }

    /** With accessibility on, the page's first focus is its title bar. */
    protected void setFirstAccessibilityActionBar(android.content.Context context) {
        android.view.accessibility.AccessibilityManager manager = context.getSystemService(
                android.view.accessibility.AccessibilityManager.class);
        if (manager != null && manager.isEnabled()) {
            focusFirstAccessibilityView();
        }
    }

    protected void focusFirstAccessibilityView() {
        if (mActionBarView != null && mActionBarView.getView() != null) {
            mActionBarView.getView().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /** Puts the accessibility focus on the title bar's start (the first) view. */
    protected void setStartViewAccessibility() {
        View bar = mActionBarView != null ? mActionBarView.getView() : null;
        if (bar instanceof ViewGroup && ((ViewGroup) bar).getChildCount() > 0) {
            ((ViewGroup) bar).getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /** Puts the accessibility focus on the title bar's end (the last) view after delayMillis. */
    protected void setEndViewAccessibility(int delayMillis) {
        View bar = mActionBarView != null ? mActionBarView.getView() : null;
        if (bar instanceof ViewGroup && ((ViewGroup) bar).getChildCount() > 0) {
            View end = ((ViewGroup) bar).getChildAt(((ViewGroup) bar).getChildCount() - 1);
            bar.postDelayed(() -> end.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED), delayMillis);
        }
    }

    public void setTitle(@StringRes int resId) {
        this.mActionBarView.setTitle(resId);
    }

    public void setTitle(String title) {
        this.mActionBarView.setTitle(title);
    }

    public void setTitleType(int type) {
        this.mActionBarView.setTitleType(type);
    }

    public void setSubTitle(String subTitle) {
        this.mActionBarView.setSubTitle(subTitle);
    }

    public void setSubTitle(@StringRes int resId) {
        this.mActionBarView.setSubTitle(resId);
    }

    public void setUnReadCount(String count) {
        this.mActionBarView.setUnReadCount(count);
    }

    public void setStartIcon(@DrawableRes int resId) {
        this.mActionBarView.setStartIcon(resId);
    }

    /** The start icon with its description for accessibility. */
    public void setStartIcon(@DrawableRes int resId, String des) {
        setStartIcon(resId);
        setStartContentDescription(des);
    }

    public void setStartContentDescription(String des) {
        this.mActionBarView.setStartContentDescription(des);
    }

    public void setEndIcon(@DrawableRes int resId, String des) {
        this.mActionBarView.setEndIcon(resId, des);
    }

    public void setEndIcon(Drawable drawable, String des) {
        this.mActionBarView.setEndIcon(drawable, des);
    }

    public void setEndIconScaleType(ImageView.ScaleType scaleType) {
        this.mActionBarView.setEndIconScaleType(scaleType);
    }

    public void setSubTitleVisible(boolean visible) {
        this.mActionBarView.setSubTitleVisible(visible);
    }

    public void setTitleVisible(boolean visible) {
        this.mActionBarView.setTitleVisible(visible);
    }

    public void setUnReadVisible(boolean visible) {
        this.mActionBarView.setUnReadVisible(visible);
    }

    public void setEndIconVisible(boolean visible) {
        this.mActionBarView.setEndIconVisible(visible);
    }

    public void setEndIconVisible(int visible) {
        this.mActionBarView.setEndIconVisible(visible);
    }

    public void setStartIconVisible(boolean visible) {
        this.mActionBarView.setStartIconVisible(visible);
    }

    protected void setStartIconVisible(int visible) {
        this.mActionBarView.setStartIconVisible(visible);
    }

    public void setEndAllVisible(boolean visible) {
        this.mActionBarView.setEndAllVisible(visible);
    }

    public void setTitleMargin() {
    }

    public void startIconClick(View view) {
        // By default the start icon acts as back.
        this.popBackStack();
    }

    public void endIconClick(View view) {
    }

    public void titleClick(View view) {
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, so the base fragment has finished its teardown before
        // the delegate is reset.
        this.releaseMiuiX();
        this.releaseView();
    }

    // Resets the miuix fragment delegate state via reflection so its themed context is released
    private void releaseMiuiX() {
        // Posted to the decor view, so the reset runs after the current teardown pass.
        // requireActivity is read now, while the fragment is still attached.
        this.requireActivity().getWindow().getDecorView().post(new Runnable() {
            public void run() {
                try {
                    Field mDelegate = Fragment.class.getDeclaredField("mDelegate");
                    mDelegate.setAccessible(true);
                    Object delegateHolder = mDelegate.get(BaseActionBarFragment.this);
                    if (null == delegateHolder) {
                        return;
                    }
                    // mHasAddSplitActionBar is declared on FragmentDelegate's superclass.
                    // getDeclaredField does not search superclasses, so the lookup starts there.
                    Class delegateHolderClass = FragmentDelegate.class.getSuperclass();
                    if (null != delegateHolderClass) {
                        Field mHasAddSplitActionBar = delegateHolderClass.getDeclaredField("mHasAddSplitActionBar");
                        mHasAddSplitActionBar.setAccessible(true);
                        mHasAddSplitActionBar.set(delegateHolder, false);
                    }
                    // The lookup uses the runtime class of the delegate, because getDeclaredField
                    // only finds fields declared in that exact class.
                    Field mThemedContext = delegateHolder.getClass().getDeclaredField("mThemedContext");
                    mThemedContext.setAccessible(true);
                    mThemedContext.set(delegateHolder, null);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void releaseView() {
        ReleaseObjectUtil.onDestroyView(this, false);
    }
}
