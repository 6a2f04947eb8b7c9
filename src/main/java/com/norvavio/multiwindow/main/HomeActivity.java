/*
 * Hosts the app's navigation graph and wires activity-wide services around it. onCreate applies
 * the theme, publishes the screen mode and sets the requested orientation before super.onCreate.
 * It then registers a fallback back callback, inflates the layout, creates the shared
 * AppViewModel, sets the platform's graph and routes the launch intent through IntentManager into
 * an ActionChain. Account, current-account and folder LiveData feed ToastDataSource, and a local
 * broadcast opens a server certificate dialog. onDestroy undoes the receivers and the action
 * chain, then empties the navigator map held by the NavController's provider.
 */
package com.norvavio.multiwindow.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.NavOptions;
import androidx.navigation.NavigatorProvider;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Attachment;
import com.velberia.email.EmailApplication;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.mail.toastbar.mode.ServerCertInfo;
import com.norvavio.multiwindow.action.platform.IPlatform;
import com.norvavio.multiwindow.action.platform.PlatformType;
import com.norvavio.multiwindow.base.ViewOwner;
import com.norvavio.multiwindow.compose.utils.MailSendListenerHelper;
import com.norvavio.multiwindow.j18.screenMode.IScreenModeOwner;
import com.norvavio.multiwindow.main.ui.sidebar.SidebarFragment;
import com.norvavio.multiwindow.main.ui.toast.ToastBarManager;
import com.norvavio.multiwindow.main.ui.toast.ToastDataSource;
import com.norvavio.multiwindow.ui.BaseFragment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.norvavio.multiwindow.action.chain.ActionChain;

import com.norvavio.mail.servercert.ServerCertHelper;

import com.norvavio.multiwindow.action.IntentManager;

import com.android.email.databinding.ActivityHomeBinding;

import prefs.AccountPrefs;

import com.norvavio.multiwindow.utils.BackCallBackLogger;
import com.norvavio.multiwindow.utils.NavigationUtils;

import mime.BodyPartHeader;

import push.PushIntentHandler;

import com.norvavio.multiwindow.j18.screenMode.ScreenManager;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;

import util.ToastUtils;

import viewmodel.AppViewModel;

public class HomeActivity extends AppCompatActivity
        implements ViewOwner, AttachmentManagerUtilities.PushWpsOfficeCallback, IScreenModeOwner {

    private NavController navController;
    private AppViewModel viewModel;
    @Nullable
    private BodyPartHeader eventHelper;
    private IPlatform platform;
    private ScreenMode screenMode;

    @Nullable
    private ActivityResultListener activityResultListener;

    private PermissionCallback permissionCallback;

    public void clearActionChain() {
        actionChain = null;
    }

    private ActionChain actionChain;

    /**
     * Added first in onCreate, so callbacks registered later, such as TwoPanelBackPressCallback,
     * run first; this one handles a press only when they are disabled. If the host graph pops
     * nothing, the activity finishes, using finishAfterTransition when it is not the task root.
     */
    private final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (navController != null && navController.popBackStack()) {
                return;
            }

            if (!isTaskRoot()) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    };

    private final BroadcastReceiver toastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Must match the action added to the filter in registerToastReceiver.
            String registerAction = "other_toast_bar_name";
            if (registerAction.equals(intent.getAction())) {
                ServerCertInfo certInfo = intent.getParcelableExtra("other_toast_bar_cert");
                new ServerCertHelper(certInfo, HomeActivity.this).showDialog();
            }
        }
    };


    @Override
    public IPlatform getPlatform() {
        return platform;
    }

    public Activity getHostActivity() {
        return this;
    }

    @Override
    public BaseFragment getFragment() {
        // Always null, because the activity itself has no owning fragment.
        return null;
    }

    /**
     * Null before initNavController and again after clearNavigators in onDestroy.
     */
    public NavController getNavController2() {
        return navController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActionBarUtils.applyTheme(getWindow(), getResources());
        ActionBarUtils.setupWindow(getWindow());
        ActionBarUtils.setupActivity(this);
        platform = EmailApplication.getInstance().getPlatform();
        // Screen mode is stored and published to ScreenManager before super.onCreate, so fragments
        // restored inside super.onCreate can already read it.
        initScreenMode();
        // The requested orientation depends on whether the activity starts in multi-window mode.
        int screenModeId = platform.getRequestedOrientation(isInMultiWindowMode());
        setRequestedOrientation(screenModeId);
        super.onCreate(savedInstanceState);
        ActionBarUtils.applyWindowFlags(getWindow());
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback(backPressCallback);
        setContentView(ActivityHomeBinding.inflate(getLayoutInflater()).getRoot());
        initViewModel();
        initNavController();
        // Null means the launch intent from getIntent() is used.
        handleIntent(null);
        registerToastReceiver();
    }

    private void initScreenMode() {
        ToastUtils.attach(this);
        screenMode = ScreenManagerKt.configScreenMode(getHostActivity());
        ScreenManager.INSTANCE.setScreenMode(screenMode);
    }

    private void registerToastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("other_toast_bar_name");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(toastReceiver, filter);
        // Each start here is matched by a stop in unregisterToastReceiver, which onDestroy calls.
        MailSendListenerHelper.INSTANCE.registerListener();
        ToastBarManager.INSTANCE.start();
    }

    private void unregisterToastReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(toastReceiver);
        MailSendListenerHelper.INSTANCE.unregisterListener();
        ToastBarManager.INSTANCE.stop();
    }

    private void showToast(Account2 account) {
        // Runs on each currentAccount emission: it persists the account id and makes it the toast
        // source's current account.
        AccountPrefs.getInstance(getApplicationContext()).saveCurrentAccount(account.getId());
        ToastDataSource.INSTANCE.setCurrentAccount(account);
    }

    @Override
    protected void onDestroy() {
        eventHelper = null;
        clearActionChain();
        unregisterToastReceiver();
        super.onDestroy();
        // Runs after super.onDestroy, so fragments destroyed there still see a working
        // NavController.
        clearNavigators();
    }

    private void clearNavigators() {
        if (navController == null) {
            return;
        }
        NavigatorProvider navigatorProvider = navController.getNavigatorProvider();
        try {
            // Reaches the provider's private "mNavigators" map by reflection. Any failure is only
            // printed, and navController is still set to null afterwards.
            Field field = navigatorProvider.getClass().getDeclaredField("mNavigators");
            field.setAccessible(true);
            HashMap hashMap = (HashMap) field.get(navigatorProvider);
            if (hashMap != null) {
                hashMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        navController = null;
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(AppViewModel.class);
        // On first launch lang is null, so locale is saved with locale_change false. If en was
        // saved and the default is now fr, locale_change becomes true. If the locale is unchanged,
        // nothing is written and the earlier locale_change stays.
        Locale lang = (Locale) viewModel.getSavedStateHandle().get("locale");
        if (!Locale.getDefault().equals(lang)) {
            viewModel.getSavedStateHandle().set("locale", Locale.getDefault());
            viewModel.getSavedStateHandle().set("locale_change", lang != null);
        }
        viewModel.getAccounts().observe(this, this::onAccountsChanged);
        viewModel.getCurrentAccount().observe(this, this::showToast);
        viewModel.getCurrentFolder().observe(this, ToastDataSource.INSTANCE::setCurrentFolder);
        // Kept for onNewIntent, which passes it to PushIntentHandler.handle.
        eventHelper = PushIntentHandler.create(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Push handling runs before the normal intent routing below.
        PushIntentHandler.handle(intent, eventHelper); // from push intent
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Intent intent1 = intent == null ? getIntent() : intent;
        fixSettingIntent(intent1);
        // intent != null tells IntentManager the intent came through onNewIntent. The returned
        // chain replaces any previous one.
        actionChain = IntentManager.handleIntent(intent1, this, intent != null);
        // reset action
        intent1.setAction(null);
    }

    private void fixSettingIntent(Intent intent) {
        // An intent with a non-empty "skip_email" extra is rerouted to the RECEIVE_SETTING action
        // before IntentManager sees it.
        if (intent != null && intent.getExtras() != null &&
                !TextUtils.isEmpty(intent.getExtras().getString("skip_email"))) {
            intent.setAction("com.android.mail.RECEIVE_SETTING");
        }
    }

    private void initNavController() {
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        navController = navHost.getNavController();
        navController.setGraph(getPlatform().getGraphResId());
        NavigationUtils.log("host", navController);
    }

    /**
     * Navigates only when the list goes from non-empty to empty. For example, [a] sets
     * hasAccounts; then [] pops to and including the graph root, re-enters it and clears the flag;
     * another [] does nothing. An empty list on first load never navigates.
     */
    private void onAccountsChanged(List accounts) {
        if (accounts == null) {

            return;
        }
        ToastDataSource.INSTANCE.setAccounts(accounts);

        if (accounts.size() == 0) {
            if (hasAccounts) {
                int main = getPlatform().getGraphRootId();
                NavOptions options = NavigationUtils
                        .getNavOptions()
                        .setPopUpTo(main, true)
                        .build();
                navController.navigate(main, null, options);
                hasAccounts = false;
            }
        } else {
            hasAccounts = true;
        }
    }

    boolean hasAccounts = false;

    @Override
    public void onBackPressed() {
        // Every back press discards the pending action chain before the dispatcher runs.
        clearActionChain();
        BackCallBackLogger.logBackCallBack(this);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        if (permissionCallback != null) {
            permissionCallback.onPermissionCallback(requestCode, permissions, grantResults);
            // One-shot: the callback is dropped after the first result, so each request needs
            // setPermissionCallback again.
            permissionCallback = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Exceptions thrown during dispatch are printed and the event is reported as not
            // consumed.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Records that the user interacted with the screen.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // User touches set the flag at once; gaining focus defers it.
        updateUserInteraction(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            updateUserInteraction(true);
        }
    }

    private void updateUserInteraction(boolean isDelay) {
        // The flag is only tracked on the PHONE platform.
        if (getPlatform().getPlatformType() != PlatformType.PHONE) {
            return;
        }
        // skip while the sidebar is shown in the left panel
        FragmentManager fm = getSupportFragmentManager();
        // Walks from the primary navigation fragment to its own primary child and looks for the
        // sidebar by tag. If any level is missing, the check is skipped and the flag is set.
        Fragment two_panel = fm.getPrimaryNavigationFragment();
        if (two_panel != null) {
            FragmentManager child_fm = two_panel.getChildFragmentManager();
            Fragment left_panel = child_fm.getPrimaryNavigationFragment();
            if (left_panel != null) {
                Fragment sidefragment = left_panel.getChildFragmentManager().findFragmentByTag(SidebarFragment.class.getSimpleName());
                if (sidefragment != null) {
                    return;
                }
            }
        }

        if (isDelay) {
            // Deferred until the main looper's queue next goes idle.
            Looper.getMainLooper().getQueue().addIdleHandler(this::setUserInteractionFlag);
        } else {
            viewModel.getSavedStateHandle().set("user_interaction", true);
        }
    }

    private boolean setUserInteractionFlag() {
        viewModel.getSavedStateHandle().set("user_interaction", true);
        // Returning false removes the idle handler after one run.
        return false;
    }

    @Override
    public void openAttachmentAfterPushWPS(Context context, Attachment attachment,
                                           String filePath, String mimeType, boolean isSupportPush) {
        UIAttachmentUtils.INSTANCE.viewAttachment(context, attachment);
    }

    public interface ActivityResultListener {

        void onResult(int requestCode, int resultCode, Intent data);
    }

    @Override
    public ScreenMode getScreenMode() {
        return screenMode;
    }

    public ActionChain getActionChain() {
        return actionChain;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            // Forwarded after super; the listener stays set until replaced.
            activityResultListener.onResult(requestCode, resultCode, data);
        }
    }

    public void setActivityResultListener(
            @Nullable ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }
}
