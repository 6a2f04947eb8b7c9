/*
 * Shows a waiting screen for an account and picks one of three content layouts. The manual-sync
 * prompt is used when bit 16 of syncFlags is set, the loading layout when messages are expected,
 * and the default layout otherwise. newInstance stores the arguments, onCreate reads them, and
 * onCreateView inflates the container and its first content. onViewCreated makes the toolbar the
 * action bar only when the host is a ControllableActivity, and otherwise hides the app bar.
 * Tapping manual sync restarts a cursor loader on the account's manualSyncUri, and setAccount
 * rebuilds the content for a new account.
 */
package com.android.email.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.oplusui.utils.StatusBarUtil;
import com.android.email.providers.Account;
import com.android.email.utils.LogUtils;
import com.android.email.utils.Utils;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

public class WaitFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only in onViewCreated when the host is a ControllableActivity; otherwise it stays null,
     * and the menu methods and onDestroy leave the toolbar untouched.
     */
    private ControllableActivity activity;
    private Account account;
    /**
     * Holds the single content child made by createContentView; setAccount swaps that child for a
     * new one.
     */
    private LinearLayout contentLayout;
    private boolean expectingMessages;
    /**
     * Saved in onCreateView, so createContentView must not run before it; setAccount guards this
     * through the contentLayout null check.
     */
    private LayoutInflater layoutInflater;
    private AppBarLayout appBarLayout;
    private COUIToolbar toolbar;
    /**
     * Created on the first manual-sync tap and reused for every later tap.
     */
    private LoaderCallbacks loaderCallbacks;

    private View createContentView(ViewGroup container) {
        View view;
        // Tests bit 16, for example: syncFlags 17 gives 17 & 16 = 16 and shows the manual-sync
        // layout, while 15 gives 0 and falls through to the next checks.
        if (account != null && 16 == (account.syncFlags & 16)) {
            view = layoutInflater.inflate(R.layout.wait_for_manual_sync, container, false);
            // Both buttons route to this fragment's onClick.
            view.findViewById(R.id.manual_sync).setOnClickListener(this);
            view.findViewById(R.id.change_sync_settings).setOnClickListener(this);
        } else if (expectingMessages) {
            view = layoutInflater.inflate(R.layout.loading_messages, container, false);
        } else {
            view = layoutInflater.inflate(R.layout.wait_default, container, false);
        }
        return view;
    }

    private void initLoaderCallbacks() {
        if (null == this.loaderCallbacks) {
            this.loaderCallbacks = new LoaderCallbacks(this);
        }
    }

    /**
     * The bundle keys must match the ones read in onCreate.
     */
    public static WaitFragment newInstance(Account account, boolean expectingMessages) {
        WaitFragment fragment = new WaitFragment();
        Bundle args = new Bundle();
        args.putParcelable("account", account);
        args.putBoolean("expectingMessages", expectingMessages);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAccount(Account newAccount) {
        account = newAccount;
        // Before onCreateView has run, only the field changes, and the view picks up the new
        // account once it is created.
        final LinearLayout linearLayout = contentLayout;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            linearLayout.addView(createContentView(this.contentLayout));
        }
    }

    Account getAccount() {
        return account;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.change_sync_settings) {
            // Opens the system sync settings screen in a new task.
            Intent intent = new Intent("android.settings.SYNC_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.manual_sync) {
            // Taps are ignored when there is no account or no manual-sync URI.
            if (account != null && account.manualSyncUri != null) {
                initLoaderCallbacks();
                // restartLoader with id 0 replaces any earlier loader that uses that id, so each
                // tap runs a fresh query.
                LoaderManager.getInstance(this).restartLoader(0, null, loaderCallbacks);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Account argAccount = null;
        boolean expecting = false;
        // Missing arguments leave the account null and expectingMessages false.
        if (args != null) {
            argAccount = args.getParcelable("account");
        }
        account = argAccount;
        if (args != null && args.getBoolean("expectingMessages", false)) {
            expecting = true;
        }
        expectingMessages = expecting;
    }

    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        ControllableActivity controllableActivity = activity;
        if (controllableActivity != null) {
            LogUtils.debug("WaitFragment", "inflate menu for wait fragment.", new Object[0]);
            // The menu is cleared before inflating, so repeated calls do not add duplicate items.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_toolbar_conversation_list);
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.wait_container, container, false);
        this.appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        this.toolbar = (COUIToolbar) view.findViewById(R.id.common_toolbar);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.wait_content);
        this.contentLayout.addView(createContentView(this.contentLayout));
        return view;
    }

    public void onDestroy() {
        // The navigation listener is cleared only when a host activity exists, because
        // onViewCreated sets it only in that case.
        if (!(toolbar == null || activity == null)) {
            toolbar.setNavigationOnClickListener((View.OnClickListener) null);
        }
        super.onDestroy();
    }

    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        ControllableActivity controllableActivity = activity;
        if (controllableActivity != null) {
            LogUtils.debug("WaitFragment", "prepare menu item for wait fragment.", new Object[0]);
            Menu toolbarMenu = toolbar.getMenu();
            // The conversation-list menu is reused here, so some of its items are disabled or
            // hidden, and the title and subtitle are blanked.
            toolbarMenu.findItem(R.id.edit).setEnabled(false);
            toolbarMenu.findItem(R.id.read_all).setEnabled(false);
            toolbarMenu.findItem(R.id.toggle_drawer).setVisible(false);
            Utils.setMenuItemVisibility(toolbarMenu, R.id.resend_all, false);
            Utils.setMenuItemVisibility(toolbarMenu, R.id.vip_contact, false);
            this.toolbar.setIsTitleCenterStyle(false);
            toolbar.setTitle((CharSequence) "");
            toolbar.setSubtitle((CharSequence) "");
        }
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity != null && (hostActivity instanceof ControllableActivity)) {
            LogUtils.debug("WaitFragment", "wait fragment has attached to ControllableActivity.", new Object[0]);
            activity = (ControllableActivity) hostActivity;
            // The status bar view goes in at index 0, so it sits above the toolbar inside the
            // vertical app bar.
            View statusBarView = StatusBarUtil.createDefaultStatusBarView(hostActivity);
            appBarLayout.addView(statusBarView, 0, statusBarView.getLayoutParams());
            // Making the toolbar the support action bar, together with setHasOptionsMenu, routes
            // the options menu callbacks to this fragment.
            activity.getAppCompatActivity().setSupportActionBar(toolbar);
            setHasOptionsMenu(true);
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(activity.getActivityController().getNavigationOnClickListener());
        }
        // With no ControllableActivity host, the whole app bar is hidden.
        appBarLayout.setVisibility((activity != null) ? View.VISIBLE : View.GONE);
        LogUtils.debug("WaitFragment", "%s toolbar in wait fragment.", activity != null ? "show" : "hide");
    }

    /**
     * Holds the fragment through a weak reference, so a pending loader does not keep the fragment
     * alive.
     */
    static class LoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        WeakReference<WaitFragment> fragmentRef;

        public LoaderCallbacks(WaitFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Builds a query on the same manualSyncUri that onClick checks, with no projection,
         * selection or sort order.
         */
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            WaitFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            Account account = fragment.getAccount();
            if (account == null) {
                return null;
            }
            Uri accountUri = account.manualSyncUri;
            if (accountUri == null) {
                return null;
            }
            // Uses the application context, so the loader holds neither the fragment nor its
            // activity.
            return new CursorLoader(EmailApplication.getInstance(), accountUri, null, null, null, null);
        }

        /**
         * The loaded cursor is not read, and the view does not change when the query finishes.
         */
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        }

        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    }
}
