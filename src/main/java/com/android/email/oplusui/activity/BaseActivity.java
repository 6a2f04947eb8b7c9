/*
 * Base activity whose onCreate sets the theme, joins the shared UI config monitor under its
 * hashCode and sets up the permission dispatcher, window insets, display cutout mode and a drag
 * listener on the decor view. Touch events pass through fragment listeners that can swallow them
 * before the view hierarchy sees them. In flexible mode, touches outside the window can close the
 * activity. Fits-system-windows state is saved and restored with the instance state and reapplied
 * on resume and on each configuration change. Subclasses can opt into a local close broadcast and,
 * on API 33 and up, a platform back callback routed to onBackPressed.
 */
package com.android.email.oplusui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.email.AppExtensionsKt;
import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.drag.DefaultDropListener;
import com.android.email.event.ShortMUSingleton;
import com.android.email.oplusui.utils.StatusBarUtil;
import com.android.email.permissions.helper.ActivityPermissionDispatcher;
import com.android.email.ui.StatusBarPlaceholderHelper;
import com.android.email.utils.ActUtils;
import com.android.email.utils.FitsSystemWindowsHandler;
import com.android.email.utils.Flexible;
import com.android.email.utils.LogUtils;
import com.android.email.utils.OplusVersion;
import com.android.email.utils.uiconfig.OnUIConfigChangeListener;
import com.android.email.utils.uiconfig.UIConfigMonitor;
import com.android.email.widget.EmailAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.garberex.responsiveui.config.UIConfig;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BaseActivity extends AppCompatActivity implements OnUIConfigChangeListener {

    /**
     * A local broadcast with this action finishes each activity that currently has a
     * CloseBroadcastReceiver registered through registerCloseBroadcast.
     */
    public static final String ACTION_CLOSE_ACTIVITY = "com.android.email.CLOSE_ACTIVITY";
    private static final String TAG = "BaseActivity";

    public static final int CERTIFICATE_REQUEST_FOR_LOGIN = 1000;
    public static final int CERTIFICATE_REQUEST_FOR_CONFIG = 1001;


    /**
     * Built lazily by initBackCallback and kept, so the same instance can later be unregistered
     * from the dispatcher.
     */
    public OnBackInvokedCallback mCallback;


    /**
     * Its state goes into and out of the instance state Bundle and is reapplied in onResume and
     * onConfigurationChanged; it only gets a view through initRootViewFitSystemWindows.
     */
    private final FitsSystemWindowsHandler mFitsSystemWindowsHandler
            = new FitsSystemWindowsHandler();

    /**
     * Null until onCreate builds it; onDestroy resets it.
     */
    @VisibleForTesting
    public ActivityPermissionDispatcher mPermissionDispatcher;

    /**
     * Instance shared between activities; this activity is registered under its hashCode in
     * onCreate, and that same key identifies it in onConfigurationChanged.
     */
    private final UIConfigMonitor mUIConfigMonitor = UIConfigMonitor.getSharedInstance();

    /**
     * Null until registerCloseBroadcast runs; unregisterCloseBroadcast passes whatever value it
     * holds.
     */
    private CloseBroadcastReceiver mCloseReceiver;

    private final StatusBarPlaceholderHelper mStatusBarPlaceholderHelper
            = new StatusBarPlaceholderHelper();

    /**
     * Created on first registration and set back to null in onDestroy; dispatchTouchEvent asks
     * listeners in the order they were registered.
     */
    @VisibleForTesting
    List<FragmentTouchListener> mFragmentTouchListeners;

    /**
     * Returning true consumes the event, so neither later listeners nor the activity's views
     * receive it.
     */
    public interface FragmentTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void initBackCallback() {
        mCallback = new OnBackInvokedCallback() {
            @Override
            public void onBackInvoked() {
                // Sends the platform back gesture through onBackPressed, so subclass overrides of
                // onBackPressed handle it.
                onBackPressed();
            }
        };
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void safelyregisterCallback(Boolean isOnBackPressedOverridden) {
        if (mCallback == null) {
            initBackCallback();
        }
        if (isOnBackPressedOverridden) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, mCallback);
        } else {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mCallback);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void safelyUnregisterCallback() {
        if (mCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mCallback);
        }
    }

    public void registerFragmentTouchListener(FragmentTouchListener ftListener) {
        if (mFragmentTouchListeners == null) {
            mFragmentTouchListeners = new ArrayList<>();
        }
        // Duplicates are not filtered: a listener added twice is called twice per event, and one
        // unregister call removes only one copy.
        mFragmentTouchListeners.add(ftListener);
    }

    public void unRegisterFragmentTouchListener(FragmentTouchListener ftListener) {
        if (mFragmentTouchListeners != null) {
            mFragmentTouchListeners.remove(ftListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mFragmentTouchListeners != null) {
            try {
                boolean isInterceptEvent = false;
                for (FragmentTouchListener listener : mFragmentTouchListeners) {
                    // The first listener that returns true ends dispatch, and the activity reports
                    // the event as not handled by returning false.
                    isInterceptEvent = listener.onTouchEvent(ev);
                    if (isInterceptEvent) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // An exception from a listener stops the loop early, but the event still goes on
                // to super below.
                LogUtils.debug(TAG, "dispatchTouchEvent Exception: %s", e.getMessage());
            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        }  catch (Exception e) {
            // Exceptions from the view hierarchy are logged, and the event is reported as
            // unhandled instead of crashing the activity.
            LogUtils.debug(TAG, "super dispatchTouchEvent Exception: %s", e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In flexible mode, every event outside the window is consumed, but only ACTION_UP
        // triggers the close, so a down-then-up tap closes the activity once.
        if (isFlexibleSuitable() && Flexible.isTouchOutsideWindow(this, event)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                LogUtils.debug(TAG, "%s click flexible activity out side", getClass().getSimpleName());
                closeFlexibleActivityIfNeed();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.enableLogging();
        // The theme overlay and setTheme run before super.onCreate so the theme is already in
        // place when AppCompat sets up the window.
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        setTheme(R.style.DarkForceStyle);
        mUIConfigMonitor.attachActivity(this);
        // Keyed by hashCode; onConfigurationChanged uses the same key to route config changes to
        // this listener.
        mUIConfigMonitor.addListener(hashCode(), this);
        mUIConfigMonitor.updateUIOrientation(this);
        super.onCreate(savedInstanceState);
        ActUtils.enableCutoutMode(getWindow());

        // Built before any subclass code after super.onCreate runs, so subclasses can use it from
        // their own onCreate.
        mPermissionDispatcher = new ActivityPermissionDispatcher(this);

        applyWindowInsets();

        fitStatusBarInLandscapeMode();
        LogUtils.debug(TAG, "classname->" + getClass().getSimpleName());

        // Stops dialog-styled windows from finishing on outside touches; onTouchEvent handles
        // outside touches for flexible mode instead.
        setFinishOnTouchOutside(false);
        getWindow().getDecorView().setOnDragListener(new DefaultDropListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUIConfigMonitor.updateUIOrientation(this);
        updateNavigationBarColor();
        // Reapplied on every resume so the fits-system-windows setting stays in step with the
        // current window state.
        mFitsSystemWindowsHandler.applyFitsSystemWindows();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after super, so the handler's own state is restored after the framework restores
        // the views.
        mFitsSystemWindowsHandler.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes onCreate has run, since the dispatcher is created there.
        mPermissionDispatcher.reset();
        mFitsSystemWindowsHandler.reset();
        if (mFragmentTouchListeners != null) {
            mFragmentTouchListeners.clear();
            mFragmentTouchListeners = null;
        }
        // The back-callback dispatcher exists only from API 33, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            safelyUnregisterCallback();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mFitsSystemWindowsHandler.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ShortMUSingleton gets the first chance at every key press; if it handles the event, the
        // default key handling is skipped.
        if (ShortMUSingleton.getInstance().handleKeyEvent(event, null)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug(TAG, "onConfigurationChanged activity = " + this);
        EmailApplication app = AppExtensionsKt.getEmailApplication();
        // The application temporarily uses this activity's resources while the monitor processes
        // the change, then clears them again.
        app.setResources(getResources());
        mUIConfigMonitor.onActivityConfigChanged(hashCode(), newConfig);
        app.clearResources();
        LogUtils.debug(TAG, "onConfigurationChanged newConfig = " + newConfig);
        updateNavigationBarColor();
        mFitsSystemWindowsHandler.applyFitsSystemWindows();
        mUIConfigMonitor.updateUIOrientation(this);
        // The placeholder is refreshed last, after orientation and insets have been updated for
        // the new configuration.
        mStatusBarPlaceholderHelper.refreshPlaceholder();
    }

    public void immersiveLayout() {
        StatusBarUtil.setTransparentStatusBar(this);
    }

    public void immersiveLayout(boolean useBlack) {
        StatusBarUtil.setStatusBarTransparent(this, useBlack);
    }

    protected LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(this);
    }

    /**
     * Must be called after setContentView; it does nothing when the content frame is missing or
     * has no child.
     */
    protected void initRootViewFitSystemWindows() {
        View targetView = getRootView();
        if (targetView == null) {
            return;
        }
        mFitsSystemWindowsHandler.attach(targetView);
    }

    private View getRootView() {
        ViewGroup containerRoot = (ViewGroup) findViewById(android.R.id.content);
        if (containerRoot == null) {
            return null;
        }
        // getChildAt returns null for an empty container, so callers receive null instead of an
        // exception.
        return containerRoot.getChildAt(0);
    }

    @Override
    public void onUIConfigChanged(@NotNull UIConfig config, int flags) {

    }

    protected boolean isFlexibleSuitable() {
        return Flexible.isFlexibleSuitable(this);
    }

    protected void closeFlexibleActivityIfNeed() {
        Flexible.launchMailOrFinish(this);
    }

    protected void showMailForbidDialog() {
        EmailAlertDialogBuilder eadb = new EmailAlertDialogBuilder(this);
        // The dialog cannot be cancelled, so its negative button, which finishes the activity, is
        // the only way out.
        eadb.setIconAttribute(android.R.attr.alertDialogIcon)
            .setTitle(R.string.exit_app_title)
            .setNegativeButton(R.string.quite, (dialog, which) -> finish())
            .setCancelable(false)
            .show();
    }

    /**
     * Installs an insets listener on the content view that re-dispatches the insets
     * with a bottom inset taken from the incoming insets.
     */
    private void applyWindowInsets() {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            // Only the bottom inset survives. For example, insets of (0, 80, 0, 120) reach the
            // content as (0, 0, 0, 120), so the content gets no top padding for the status bar.
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> ViewCompat.onApplyWindowInsets(v,
                    new WindowInsetsCompat.Builder(insets).setSystemWindowInsets(Insets.of(0, 0, 0,
                            insets.getSystemWindowInsetBottom())).build()));
        }
    }

    protected void unregisterCloseBroadcast() {
        // Should be paired with an earlier registerCloseBroadcast, since it unregisters only the
        // receiver stored in mCloseReceiver.
        getLocalBroadcastManager().unregisterReceiver(mCloseReceiver);
    }

    @VisibleForTesting
    void fitStatusBarInLandscapeMode() {
        // ALWAYS lets the window extend into the cutout on every edge and in both orientations,
        // landscape included.
        getWindow().getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }

    /**
     * Empty hook that onResume and onConfigurationChanged call; subclasses override it to color
     * the navigation bar.
     */
    protected void updateNavigationBarColor() {

    }

    @VisibleForTesting
    public void registerCloseBroadcast() {
        // Each call replaces the stored receiver, so calls should match unregisterCloseBroadcast
        // one for one.
        mCloseReceiver = new CloseBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ACTION_CLOSE_ACTIVITY);
        getLocalBroadcastManager().registerReceiver(mCloseReceiver, filter);
    }

    @VisibleForTesting
    public boolean checkOplusSystem() {
        // It is only viewed on the OPlus platform
        if (OplusVersion.isColorOsOrOplus()) {
            return true;
        } else {
            // currently not support
            showMailForbidDialog();
            return false;
        }
    }

    protected StatusBarPlaceholderHelper getStatusBarPlaceholderHelper() {
        return mStatusBarPlaceholderHelper;
    }

    /**
     * As an inner class, its finish call closes the enclosing activity.
     */
    private class CloseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CLOSE_ACTIVITY.equals(intent.getAction())) {
                LogUtils.debug(TAG, "Close activity via close action .");
                finish();
            }
        }
    }
}
