/*
 * Drives a custom action bar for the conversation list. It shows the folder name or selection
 * count as title, the account as subtitle, a navigation button, and a right button that filters or
 * selects all. watch, called after construction, stores the bar, inflates or reuses the custom
 * view, and sets up buttons and titles. It then observes accounts, folder and account in the
 * shared ApplicationViewModel for the view lifecycle and registers a back handler. Select mode is
 * tracked through the SelectionListener callbacks and an attached ISelectionTracker. Subclasses
 * pick titles and descriptions through the protected hooks, and unwatch drops the bar, tracker and
 * selectable.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.android.email.R;
import com.android.email.databinding.ActionbarConversationListNBinding;
import com.velberia.email.provider.Utilities;
import com.velberia.mail.mutiadapter.IItem;
import com.velberia.mail.mutiadapter.ISelectable;
import com.velberia.mail.mutiadapter.ISelectionTracker;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.core.startup.InflateTask;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.selection.SelectionListener;
import com.norvavio.multiwindow.main.ui.watcher.OwnerWatcher;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.main.viewmode.ConversationViewMode;
import com.norvavio.multiwindow.main.viewmode.ListViewMode;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.List;

import miuix.appcompat.app.ActionBar;

public class ActionBarWatcher extends OwnerWatcher<ActionBar> implements SelectionListener {


    ActionBar mActionBar;
    protected ActionbarConversationListNBinding mBinding;
    /**
     * Themed context of the attached bar, null until watch runs, so updateNav and
     * updateRightButton depend on watch having run.
     */
    private Context mContext;
    /**
     * Last account handed to mListViewMode, used to tell a real switch from a repeated value.
     */
    private Account mCurrentAccount;
    /**
     * Last folder seen; title and filter updates do nothing until it is set.
     */
    protected Folder mFolder;
    private LayoutInflater mInflater;
    protected ISelectable<IItem> mSelectable;
    protected ISelectionTracker mTracker;

    public static final String EXTRA_WATCH_TYPE = "watch_type";
    /**
     * Watch types read by WatcherFactory, where any other value falls back to the normal watchers.
     */
    public static final int WATCH_TYPE_NORMAL = 0;
    public static final int WATCH_TYPE_AD = 1;
    public static final int WATCH_TYPE_CIRCULAR = 2;
    public static final int WATCH_TYPE_CONTACT = 3;

    /**
     * Starts disabled so back presses pass through; the select-mode callbacks enable and disable
     * it, so back leaves select mode only while select mode is active.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (mTracker != null && mTracker.isSelectMode()) {
                mTracker.exitSelectMode();
            }
        }
    };

    @Override
    public void watch(ActionBar actionBar) {
        mActionBar = actionBar;
        // The context and inflater must be set before attachActionBar, which may inflate with
        // mInflater; observers are registered last, so their first delivery finds the view in
        // place.
        mContext = actionBar.getThemedContext();
        mInflater = LayoutInflater.from(mContext);
        attachActionBar(actionBar);
        onActionBarAttached();
        // On a first watch mFolder is still null, so both calls return early and the folder
        // observer fills the bar once a folder arrives.
        updateTitle(isSelectMode());
        updateFilter(isSelectMode());

        registerObservers();
    }

    protected ApplicationViewModel mAppMode;
    protected ConversationViewMode mListViewMode;
    protected ListViewMode mOpenedConversationVM;

    public ActionBarWatcher(LifecycleStoreOwner owner) {
        super(owner);

        mAppMode = ViewModelUtils.getViewModel(mOwner,
                ApplicationViewModel.class, true);
        mListViewMode = ViewModelUtils.getViewModel(mOwner,
                ConversationViewMode.class, true);
        mOpenedConversationVM = ViewModelUtils.getViewModel(mOwner, ListViewMode.class, false);
    }

    private void registerObservers() {
        mAppMode.getAccounts().observe(mOwner.getViewLifecycleOwner(), this::onAccountsChanged);
        mAppMode.getFolder().observe(mOwner.getViewLifecycleOwner(), this::onFolderChanged);
        mAppMode.getAccount().observe(mOwner.getViewLifecycleOwner(), this::onAccountChanged);
        // Bound to the view lifecycle, so the back callback goes away with the view.
        mOwner.requireActivity().getOnBackPressedDispatcher().addCallback(mOwner.getViewLifecycleOwner(), callback);
    }

    private void onAccountsChanged(List<Account> accounts) {
        if (mBinding == null) {
            return;
        }
        // With two or more accounts, the placeholder gets the longest display name and the
        // subtitle shows an expander icon; with one account, none or null, the icon is removed.
        if (accounts != null && accounts.size() > 1) {
            mBinding.tvPlaceholder.setText(getPlaceholderTitle(accounts));
            mBinding.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.expander_account_open_light, 0);
        } else {
            mBinding.subtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Keeps the first longest non-empty display name: for names "Al", "Bea" and "Cid" it returns
     * "Bea", because "Cid" is not strictly longer. It returns an empty string if no name
     * qualifies.
     */
    private String getPlaceholderTitle(List<Account> accounts) {
        String placeTitle = "";
        for (Account account : accounts) {
            if (account != null && !TextUtils.isEmpty(account.displayName)
                    && placeTitle.length() < account.displayName.length()) {
                placeTitle = account.displayName;
            }
        }

        return placeTitle;
    }

    private void onAccountChanged(Account account) {
        // A null or repeated account is ignored, so re-deliveries of the same value cause no
        // navigation or scroll reset.
        if (account == null || account.equals(mCurrentAccount)) {
            return;
        }

        mListViewMode.setAccount(account);
        updateTitle(isSelectMode());
        // On pad, when the account switches, reset the right pane
        if (mCurrentAccount != null && !mCurrentAccount.equals(account) && PlatFormUtilKt.isPadOrJ18(mOwner)) {
            mOwner.getRightNavController().navigate(R.id.nav_right, null,
                    NavigationUtils.getPopupToRightOptions());
        }

        // The first account seen is only recorded; later switches also ask the opened conversation
        // list to scroll to the top.
        if (mCurrentAccount != null) {
            mOpenedConversationVM.setScrollTop(true);
        }

        // Recorded last so that the checks above compare against the previous account.
        mCurrentAccount = account;
    }

    protected void onFolderChanged(Folder folder) {
        if (folder == null) {
            return;
        }

        // Only a change of folder id counts as a switch; an updated copy of the same folder just
        // refreshes the title and filter below.
        if (mFolder == null || mFolder.id != folder.id) {
            // clear filter when switch to another folder.
            Integer filterFlag = mListViewMode.getLiveFilter().getValue();
            if (filterFlag != null && filterFlag != 0) {
                clearFilterFlag();
            }
            // As with accounts, scroll-to-top is skipped for the very first folder.
            if (mFolder != null) {
                mOpenedConversationVM.setScrollTop(true);
            }
            mListViewMode.setFolder(folder);
        }

        mFolder = folder;
        updateTitle(isSelectMode());
        updateFilter(isSelectMode());
    }

    public void attachSelectable(ISelectable<IItem> selectable) {
        mSelectable = selectable;
    }

    public void attachSelectionTracker(ISelectionTracker tracker) {
        mTracker = tracker;
    }

    /**
     * Reuses a view from InflateTask when one is ready for this layout, otherwise inflates one
     * with mInflater, which watch sets beforehand.
     */
    public void attachActionBar(ActionBar actionBar) {
        Utils.setActionBarBigTitleDisable(actionBar);
        View actionBarView;
        if ((actionBarView = InflateTask.obtainView(
                R.layout.actionbar_conversation_list_n)) == null) {
            mBinding = ActionbarConversationListNBinding.inflate(mInflater);
        } else {
            mBinding = ActionbarConversationListNBinding.bind(actionBarView);
        }
        Utilities.handleLanguageBo(mBinding.legacyTitle);
        final androidx.appcompat.app.ActionBar.LayoutParams lp = new androidx.appcompat.app.ActionBar.LayoutParams(
                androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT,
                androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT);
        // Display options are reduced to the custom view only, then the binding root fills the
        // bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(mBinding.getRoot(), lp);
    }

    /**
     * Both branches set the same back icon; isSimpleStyle only decides whether the filter button
     * and subtitle are visible.
     */
    protected void onActionBarAttached() {
        updateToFilterButton();
        mBinding.ivNav.setOnClickListener(this::onNavClick);
        mBinding.ivNav.setContentDescription(getNavIconContentDesc());
        mBinding.filterButton.setOnClickListener(this::onFilterClick);
        if (isSimpleStyle()) {
            mBinding.ivNav.setImageResource(R.drawable.ic_action_back);
            mBinding.filterButton.setVisibility(View.GONE);
            mBinding.subtitle.setVisibility(View.GONE);
        } else {
            mBinding.ivNav.setImageResource(R.drawable.ic_action_back);
            mBinding.filterButton.setVisibility(View.VISIBLE);
            mBinding.subtitle.setVisibility(View.VISIBLE);
        }
    }


    // In select mode, the button selects all or clears the selection
    protected void onFilterClick(View v) {
        if (isSelectMode()) {
            List<IItem> items = mSelectable.getSelectableKeys();
            // Example: 3 of 5 selected gives true and selects all five, while 5 of 5 gives false
            // and clears them; both mSelectable and mTracker must be attached.
            boolean shouldSelectAll = mTracker.getSelection().size() < items.size();
            mTracker.setItemsSelected(mSelectable.getSelectableKeys(), shouldSelectAll);
        }
    }

    /**
     * In select mode the button cancels the selection; otherwise dismiss runs before the owner
     * handles the icon click.
     */
    protected void onNavClick(View v) {
        if (isSelectMode()) {
            mTracker.exitSelectMode();
        } else {
            dismiss();
            mOwner.startIconClick(v);
        }
    }

    @Override
    public void onEnterSelectMode(ISelectionTracker tracker) {
        // The given tracker replaces any attached one, so isSelectMode reads it from now on.
        mTracker = tracker;
        callback.setEnabled(true);
        updateNav(true);
        updateFilter(true);
        updateTitle(true);
    }

    @Override
    public void onExitSelectMode(ISelectionTracker tracker) {
        callback.setEnabled(false);
        updateNav(false);
        updateFilter(false);
        updateTitle(false);
    }

    @Override
    public void onSelectionChanged(ISelectionTracker tracker) {
        // updateSelectAllOrNot decides the mode through isSelectMode, which reads mTracker rather
        // than the tracker passed in.
        updateSelectAllOrNot(tracker);
        updateTitle(tracker.isSelectMode());
    }

    /**
     * Does nothing in this class; onNavClick calls it before the owner's icon click.
     */
    public void dismiss(){

    }

    /**
     * Returns true here, so outside select mode the bar shows the simple title with no subtitle or
     * filter button unless a subclass overrides this.
     */
    public boolean isSimpleStyle(){
        return true;
    }

    /**
     * Content description of the navigation icon.
     */
    public String getNavIconContentDesc() {
        return mBinding.ivNav.getResources().getString(R.string.mi_slide_menu);
    }

    /**
     * Title string resource shown in simple style.
     */
    protected int getSimpleStyleTitle(){
        // Subclasses return a string resource for the simple-style title; this class returns 0.
        return 0;
    }

    protected boolean isSelectMode() {
        return mTracker != null && mTracker.isSelectMode();
    }

    /**
     * Needs an account, a folder and the binding. Select mode shows the plural count of selected
     * items, and simple style shows the subclass title. Otherwise a nonzero filter flag goes to
     * updateFilterTitle, or the folder name is shown, with the account name as subtitle.
     */
    protected void updateTitle(boolean isSelectMode) {
        Account account = getAccount();
        if (account == null || mFolder == null || mBinding == null) {
            return;
        }

        if (isSelectMode) {
            mBinding.subtitle.setVisibility(View.GONE);
            String title = Utils.formatPlural(mContext, R.plurals.num_selected, mTracker.getSelection().size());
            mBinding.legacyTitle.setText(title);
        } else if (isSimpleStyle()) {
            mBinding.subtitle.setVisibility(View.GONE);
            mBinding.legacyTitle.setText(getSimpleStyleTitle());
        } else {
            // 可能有筛选条件 显示文件夹
            Integer filterFlag = mListViewMode.getLiveFilter().getValue();
            if (filterFlag != null && filterFlag != 0) {
                updateFilterTitle(filterFlag);
            } else {
                mBinding.legacyTitle.setText(mFolder.name);
            }
            mBinding.subtitle.setText(account.displayName);
            mBinding.subtitle.setVisibility(View.VISIBLE);
        }
    }

    protected void updateFilterTitle(int filterFlag) {
    }

    /**
     * Uses mContext and mBinding without null checks, so it relies on watch having run.
     */
    protected void updateNav(boolean isSelectMode) {
        if (isSelectMode) {
            mBinding.ivNav.setImageResource(R.drawable.miui_common_btn_bg_dark_selector);
            mBinding.ivNav.setContentDescription(mContext.getString(R.string.cancel));
        } else {
            mBinding.ivNav.setImageResource(R.drawable.ic_action_back);
            mBinding.ivNav.setContentDescription(getNavIconContentDesc());
        }
    }

    /**
     * Order matters: select mode shows the button in select-all form, simple style and drafts hide
     * it but keep its space, outbox removes it, and any other folder shows the filter icon.
     */
    protected void updateFilter(boolean isSelectMode) {
        if (mFolder == null || mBinding == null) {
            return;
        }

        if (isSelectMode) {
            mBinding.filterButton.setVisibility(View.VISIBLE);
            updateRightButton(false, false);
        } else if (isSimpleStyle()) {
            mBinding.filterButton.setVisibility(View.INVISIBLE);
        } else if (mFolder.isDraft()) {
            mBinding.filterButton.setVisibility(View.INVISIBLE);
        } else if (mFolder.isOutbox()) {
            mBinding.filterButton.setVisibility(View.GONE);
        } else {
            mBinding.filterButton.setVisibility(View.VISIBLE);
            updateToFilterButton();
        }
    }

    /**
     * Updates the right button to show whether all items are selected.
     */
    private void updateSelectAllOrNot(ISelectionTracker tracker) {
        if (!isSelectMode()) {
            updateToFilterButton();
            return;
        }
        List<IItem> items = mSelectable.getSelectableKeys();
        boolean selectAll = tracker.getSelection().size() >= items.size();
        updateRightButton(false, selectAll);
    }

    /**
     * isFilter takes precedence over selectAll; in the selection form the description names what a
     * tap would do next.
     */
    private void updateRightButton(boolean isFilter, boolean selectAll) {
        if (mBinding == null) {
            return;
        }
        if (isFilter) {
            mBinding.filterButton.setImageResource(R.drawable.ic_filter);
            mBinding.filterButton.setContentDescription(mContext.getResources().getString(R.string.action_filter));
        } else {
            mBinding.filterButton.setImageResource(selectAll ? R.drawable.ic_select_all :
                    R.drawable.miui_common_btn_bg_light_selector);
            mBinding.filterButton.setContentDescription(mContext.getResources()
                    .getString(selectAll ? R.string.str_select_none : R.string.str_select_all));
        }
    }

    private void updateToFilterButton() {
        updateRightButton(true, false);
    }

    protected Account getAccount() {
        return mAppMode.getAccount().getValue();
    }

    protected Folder getFolder() {
        return mAppMode.getFolder().getValue();
    }

    protected Context getContext() {
        return mContext;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public void unwatch() {
        super.unwatch();
        mActionBar = null;
        mTracker = null;
        mSelectable = null;
    }

    /**
     * Called on a folder switch while a nonzero filter is set, and does nothing in this class.
     */
    protected void clearFilterFlag() {}
}
