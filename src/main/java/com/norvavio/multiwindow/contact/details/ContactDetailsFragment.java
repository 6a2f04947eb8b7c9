/*
 * Shows a contact's details as a list and ties a list watcher to an action-bar watcher, so that
 * selecting items in the list drives the action bar's select mode. onCreate writes watch type 3
 * into the arguments, gets the activity's AppViewModel and creates both watchers, and finishes the
 * fragment if the list watcher has no account. onViewCreated then sets up list padding and the
 * action bar and attaches the watchers to the inflated binding. onDestroyView detaches the
 * watchers again. The fragment registers itself as the list's selection listener and forwards
 * enter, exit and change events to the action-bar watcher.
 */
package com.norvavio.multiwindow.contact.details;

import com.android.email.databinding.ContactDetailsBinding;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.norvavio.multiwindow.main.ui.selection.SelectionListener;
import com.norvavio.multiwindow.main.ui.watcher.WatcherFactory;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.MiuixActionBarWatcher;
import com.norvavio.multiwindow.main.ui.watcher.list.ListWatcher;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.velberia.log.utils.LogTag;
import logging.Logger2;

import miuix.internal.util.ViewUtils;

import viewmodel.AppViewModel;

public class ContactDetailsFragment extends BaseFragment implements SelectionListener {

    /**
     * Inflated in onInflateView2; the padding, inset and width code all read it, so it must be set
     * before onViewCreated or onContentInsetChanged run.
     */
    ContactDetailsBinding binding;

    /**
     * Both watchers are created in onCreate through WatcherFactory, attached in attachWatchers and
     * detached in onDestroyView.
     */
    private ListWatcher listWatcher;
    private MiuixActionBarWatcher actionBarWatcher;
    /**
     * Activity-scoped view model; its saved-state handle receives the measured root width under
     * "left_width".
     */
    private AppViewModel viewModel;

    /**
     * Lets the list draw into its padding and records the root width once laid out.
     */
    private void setupContentPadding() {
        binding.listView.setClipToPadding(false);
        // Posting defers the width read to a later turn of the message queue, after the view has
        // had a chance to be measured; reading it here could give 0 before the first measure pass.
        binding.getRoot().post(this::saveListWidth);
    }

    /**
     * The list is watched first, and only then does the action-bar watcher take the list watcher's
     * adapter and mail operation, so it acts on the items the list shows. This fragment registers
     * as selection listener last, once the action bar is wired.
     */
    private void attachWatchers() {
        listWatcher.watch(binding.listView);
        actionBarWatcher.watch(getAppCompatActionBar());
        actionBarWatcher.attachSelectable(listWatcher.getAdapter());
        actionBarWatcher.setMailOperation(listWatcher.getMailOperation());
        listWatcher.addSelectionListener(this);
    }

    private void saveListWidth() {
        // Guards the posted call against a null binding; otherwise the root's measured width, for
        // example 540, is stored under "left_width".
        if (null != this.binding) {
            int newLeftListWidth =this.binding.getRoot().getMeasuredWidth();
            this.viewModel.getSavedStateHandle().set("left_width", newLeftListWidth);
        }
    }

    private void initActionBar() {
        setTitleResizable();
        setFirstAccessibilityActionBar(getContext());
        setTitle(null);
    }

    /**
     * Focus action bar
     */
    @Override
    protected void focusFirstAccessibilityView() {
        super.focusFirstAccessibilityView();
        // Repeats the action-bar accessibility setup after the base class's own focus handling.
        setFirstAccessibilityActionBar(getContext());
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    public void onContentInsetChanged(Rect inset) {
        super.onContentInsetChanged(inset);
        View v = getView();
        // getView() is null outside the view lifecycle, so the top inset is applied only when a
        // view exists; the bottom-inset call on the list view has no such guard and expects
        // binding to be set.
        if (v != null) {
            ViewUtils.l(v, inset.top);
        }
        ViewUtils.k(binding.listView, inset.bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is null when the fragment was created without arguments, so a fresh
        // bundle is made to carry the watch type.
        if (args == null) {
            args = new Bundle();
        }
        // The same watch type 3 is passed to createListWatcher below, and the two values are kept
        // equal.
        args.putInt("watch_type", 3);
        setArguments(args);

        setThemeRes(R.style.Theme_ContactDetailFragment);

        viewModel = getActivityViewModel(AppViewModel.class);
        listWatcher = WatcherFactory.createListWatcher(this, 3);
        actionBarWatcher = WatcherFactory.createWatcher(this, MiuixActionBarWatcher.class);
        // With no account the fragment finishes itself, but onCreate carries on and both watchers
        // stay created, so onDestroyView can still call unwatch on them.
        if (listWatcher.getAccount() == null) {
            Logger2.warn(LogTag.get(), "ContactDetailsFragment:current account data is NULL! This fragment will be finished");
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The watchers let go of views that are about to be dropped; attachWatchers attaches them
        // again on the next onViewCreated.
        listWatcher.unwatch();
        actionBarWatcher.unwatch();
    }

    @Override
    public void onEnterSelectMode(ISelectionTracker selectionTracker) {
        // The watcher is passed to startActionMode first and only then told about the selection.
        startActionMode(actionBarWatcher);
        actionBarWatcher.onEnterSelectMode(selectionTracker);
    }

    @Override
    public void onExitSelectMode(ISelectionTracker selectionTracker) {
        actionBarWatcher.onExitSelectMode(selectionTracker);
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding= ContactDetailsBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar watcher gets the first chance at each menu item; only items it does not
        // handle fall through to the base class.
        if (actionBarWatcher.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectionChanged(ISelectionTracker selectionTracker) {
        // Runs the interface's default handling before forwarding the change to the action-bar
        // watcher.
        SelectionListener.super.onSelectionChanged(selectionTracker);
        actionBarWatcher.onSelectionChanged(selectionTracker);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All three steps use the binding from onInflateView2; attachWatchers comes last so the
        // action bar is already configured when the watchers attach to it.
        super.onViewCreated(view, savedInstanceState);
        setupContentPadding();
        initActionBar();
        attachWatchers();
    }
}
