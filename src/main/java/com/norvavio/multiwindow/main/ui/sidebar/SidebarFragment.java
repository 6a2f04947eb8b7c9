/*
 * A sidebar fragment that shows an account header and an expandable folder list, and turns taps on
 * it into folder selection or navigation. LiveData observers on the app view model feed the
 * current account, current folder and folder list into the header, into the selection fields and
 * into the inner FolderAdapter. The adapter links each folder to its parent, works out its depth,
 * sorts the top-level folders into sections and gives each row a background. Group and child
 * clicks end in selectFolder, which writes the folder back into the view model's current-folder
 * LiveData and then either navigates or tells a widget listener. The scroll position is kept in a
 * static field when the view is destroyed and restored after the next view is created.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import com.android.email.databinding.FragmentSidebarBinding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.navigation.NavOptions;

import com.android.email.R;
import com.bumptech.glide.Glide;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.email.sdk.utils.FolderWrapper;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.mail.ui.WidgetFolderClickListener;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mail.utils.FolderUtils;
import com.velberia.mail.utils.MailTracker;
import com.velberia.mail.utils.ScrollPosition;
import com.velberia.mail.widget.AnimatedExpandableListView;
import com.norvavio.multiwindow.main.ui.toast.ToastDataSource;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.velberia.log.utils.LogTag;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import statistics.StatisticsTracker;
import folderprefs.PinnedFolderStore;
import common.FolderTitleFormatter;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import feature.FeatureCheck;
import com.velberia.email.activity.setup.AccountIconUtil;
import drawermodel.DrawerViewModel;
import viewmodel.AppViewModel;

/**
 * The class serves as both the group and the child click listener of its own list.
 * selectedFolderKey and selectedFolderType are shared with the inner adapter, which reads them to
 * decide which row is highlighted and which folder is still present.
 */
@SuppressLint("UseSparseArrays")
public class SidebarFragment extends BaseFragment
        implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    private static final String logTag = LogTag.get();
    /**
     * This field is static, so it outlives both the view and the fragment instance and is shared
     * by every instance. onDestroyView writes it and restoreScrollRunnable reads it once and then
     * clears it.
     */
    private static ScrollPosition savedScrollPosition; // save current scroll position

    /**
     * Set only by updateAccountHeader, and only when the new account differs from this one.
     * onDestroyView clears it, so the header is drawn again after the view is recreated. The
     * adapter uses its id for pin state and its flags when building rows.
     */
    public Account2 currentAccount;

    /**
     * setSelectedFolder compares against it to decide whether the adapter must redraw.
     * getGroupView may copy a list folder's color onto it.
     */
    protected Folder2 currentFolder;
    private FolderAdapter folderAdapter;
    private ValueAnimator arrowAnimator;
    /**
     * Read from the "is_widget" argument. When true, the header and action bar are hidden, the
     * extra drawer rows are not added, and a folder click goes to widgetFolderListener instead of
     * handleStartIconAction.
     */
    private boolean isWidgetMode;
    private WidgetFolderClickListener widgetFolderListener;

    private AppViewModel sidebarViewModel;
    private DrawerViewModel drawerViewModel;

    FragmentSidebarBinding binding;
    /**
     * URI wrapper of the selected folder, or the factory's empty wrapper when nothing is selected.
     * buildItems and selectFolder match it with FolderUtils.matcher, and getGroupView passes it to
     * DrawerItem.isHighlighted.
     */
    private FolderWrapper selectedFolderKey = FolderWrapper.factory.empty();
    /**
     * 0 means no type has been chosen yet. setSelectedFolder sets 1 for an inbox and 3 otherwise,
     * a group click copies the item's folderType, and switchAccount(..., false) forces 1. These
     * are the same values buildItems passes to DrawerItem.createFolder.
     */
    private int selectedFolderType = 0;
    /**
     * Holds a clicked folder that differs from the selection until the saved-state "drawer-state"
     * value reports a closed drawer. At that point the folder is posted to the view model again
     * and this field is cleared.
     */
    private Folder2 pendingFolder = null;

    // For widget
    public static SidebarFragment newWidgetInstance() {
        // readArguments picks up the "is_widget" flag during onCreate, so the widget layout is in
        // place before the view is inflated.
        SidebarFragment fragment = new SidebarFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_widget", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called last in onViewCreated, because binding must already exist. Observers are bound to the
     * view's lifecycle owner, so they stop when the view is destroyed. LiveData delivers values
     * only once that owner is active, so by the time the callbacks run, folderAdapter has been
     * created below.
     */
    private void setupObservers() {
        LifecycleOwner owner = getViewLifecycleOwner();

        sidebarViewModel.getCurrentFolder().observe(owner, this::onFolderChanged);
        sidebarViewModel.getCurrentAccount().observe(owner, this::onAccountChanged);
        sidebarViewModel.getFolders().observe(owner, this::onFoldersChanged);
        drawerViewModel.getDrawerOpen().observe(owner, this::onDrawerStateChanged);

        // Reading the value straight away lets the first delivery of the same folder find it
        // already current, so setSelectedFolder does not redraw the adapter for it.
        currentFolder = sidebarViewModel.getCurrentFolder().getValue();

        // onDestroyView sets the adapter to null, so each new view gets a fresh adapter and a
        // fresh folderItemMap.
        if (folderAdapter == null) {
            folderAdapter = new FolderAdapter();
        }

        // The raw Observer receives the saved-state value and casts it to Boolean. When the drawer
        // reports false and a pending folder exists, that folder is set on the current-folder
        // LiveData again, which runs onFolderChanged. The pending folder is then cleared so it is
        // applied only once.
        sidebarViewModel.getSavedStateHandle().getLiveData("drawer-state").observe(owner, new Observer() {
            @Override
            public void onChanged(Object value) {
                handleDrawerState((Boolean) value);
            }

            public void handleDrawerState(Boolean isOpen) {
                if (!isOpen && pendingFolder != null) {
                    sidebarViewModel.getCurrentFolder().setValue(pendingFolder);
                    pendingFolder = null;
                }
            }
        });

        // The adapter is attached only after all observers are registered.
        binding.list.setAdapter(folderAdapter);
    }

    private void onFolderChanged(Folder2 folder) {
        Logger2.info("SidebarFragment", "folder changed... ");
        setSelectedFolder(folder);
    }

    private void onAccountChanged(Account2 account) {
        Logger2.info("SidebarFragment", "account changed... ");
        updateAccountHeader(account);
    }

    /**
     * setFolders ignores a null list and any list that foldersEqual finds equal to the current
     * one, so repeated identical emissions do not rebuild the rows.
     */
    private void onFoldersChanged(List<Folder2> folders) {
        Logger2.info("SidebarFragment", "folders changed... ");
        folderAdapter.setFolders(folders);
    }

    /**
     * Accessibility is updated only when the drawer opens. Closing does nothing here.
     */
    private void onDrawerStateChanged(Boolean isOpen) {
        if (isOpen) {
            updateEndViewAccessibility();
        }
    }

    /**
     * Does nothing for a null account or one equal to the account already shown. A combined
     * account shows the localized combined-view label in both the title and the subtitle. The
     * avatar icon is still resolved from the account's email address.
     */
    private void updateAccountHeader(Account2 account) {
        if (account != null && !account.equals(currentAccount)) {
            currentAccount = account;
            String nameToUse = account.getDisplayName();
            String email = account.getEmailAddress();
            if (account.isCombined()) {
                nameToUse = getString(R.string.mailbox_list_account_selector_combined_view);
                email = nameToUse;
            }

            binding.title.setText(nameToUse);
            binding.subtitle.setText(email);
            Glide.with(this).load(AccountIconUtil.getAccountTypeIconID(account.getEmailAddress(), requireContext())).into(binding.avatar);
        }
    }

    /**
     * A null folder clears the selection and currentFolder but does not redraw the adapter.
     * Otherwise the adapter is redrawn only when FolderItemView.isSameFolder reports a change.
     */
    private void setSelectedFolder(Folder2 folder) {
        if (folder == null) {
            selectedFolderKey = FolderWrapper.factory.empty();
            currentFolder = null;
            Logger2.warn(logTag, "FolderListFragment.setSelectedFolder(null) called!");
            return;
        }

        boolean notify = !FolderItemView.isSameFolder(folder, currentFolder);

        // The type is recomputed only when it is still 0 or when the folder is the account's
        // default folder. For example, with the type at 0 and a Sent folder arriving, the type
        // becomes 3. A type copied from a clicked drawer row stays in place for any other folder.
        if (selectedFolderType == 0 ||
                (currentAccount != null && folder.getFolderUri().equals(currentAccount.getDefaultFolder()))) {
            selectedFolderType = folder.isInbox() ? 1 : 3;
        }

        currentFolder = folder;
        selectedFolderKey = folder.getFolderUri();
        if (folderAdapter != null && notify) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On pad or J18 layouts this navigates the left controller to the conversation list, but only
     * when there is a previous back-stack entry. On a phone it calls openDrawer(false). When
     * neither check holds, nothing happens.
     */
    private void handleStartIconAction() {
        if (isPadOrJ18()) {
            if (getLeftNavController().getPreviousBackStackEntry() != null) {
                getLeftNavController().navigate(
                        R.id.conversationListFragment);
            }
        } else if (isPhone()) {
            openDrawer(false);
        }
    }

    /**
     * binding is read when the runnable runs, because the view may have been destroyed after the
     * post. The saved position is cleared after use, so it is restored at most once.
     */
    private final Runnable restoreScrollRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentSidebarBinding b = binding;
            if (savedScrollPosition != null && b != null) {
                b.list.setSelectionFromTop((Integer) savedScrollPosition.position,
                        (Integer) savedScrollPosition.offset);
                savedScrollPosition = null;
            }
        }
    };

    /**
     * Posting to the list delays the restore until onViewCreated has returned, by which point
     * setupObservers has attached the adapter.
     */
    private void postRestoreScroll() {
        binding.list.post(restoreScrollRunnable);
    }

    /**
     * Stores the first visible adapter position and the pixel top of its row, which is negative
     * when that row is partly scrolled off. The top is 0 when no row is laid out.
     * setSelectionFromTop later takes exactly this pair.
     */
    private void saveScrollPosition() {
        int position = binding.list.getFirstVisiblePosition();
        View child = binding.list.getChildAt(0);
        int top = (child != null) ? child.getTop() : 0;

        savedScrollPosition = new ScrollPosition(position, top);
    }

    /**
     * With no arguments, isWidgetMode keeps its default of false.
     */
    private void readArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        isWidgetMode = arguments.getBoolean("is_widget");
    }

    /**
     * On pad or J18 layouts the back stack is popped to nav_right, with nav_right itself kept,
     * before the account list opens. The statistics event is tracked even when there is no right
     * controller.
     */
    private void openAccountList() {
        NavControllerWrapper rightNavController = getRightNavController();
        if (rightNavController != null) {
            NavOptions.Builder builder = NavigationUtils.getNavOptions();
            if (isPadOrJ18()) {
                builder.setPopUpTo(R.id.nav_right, false);
            }
            rightNavController.navigate(R.id.action_sidebar_to_account_list, null, builder.build());
        }
        // stat
        StatisticsTracker.getInstance()
                .track(new PageClickEvent("menu", "change"));
    }

    /**
     * A drawer row either yields a folder to select, with the switch falling through to the shared
     * code at the end, or does its own action and returns. Navigation rows 6, 7 and 10 return
     * early, so they never reach selectFolder or the folder statistics.
     */
    private void onGroupItemClicked(int groupPosition, final View groupView) {
        Object item = folderAdapter.getGroup(groupPosition);
        Logger2.info(logTag, "viewFolderOrChangeAccount(%d): %s", groupPosition, item);

        Folder2 selectedFolder = null;
        KeyboardUtil.hideSoftInput(groupView);

        if (item instanceof DrawerItem) {
            DrawerItem drawerItem = (DrawerItem) item;
            int itemType = folderAdapter.getItemType(drawerItem);

            NavOptions options = NavigationUtils.getNavOptions().build();
            switch (itemType) {
                case 0:
                    MailTracker.trackClick("change_folder", "change_folder");
                    // A folder row takes both the folder and its section type from the drawer
                    // item. The type then drives highlighting through isHighlighted.
                    selectedFolder = drawerItem.folder;
                    ToastDataSource.checkOutboxWhenSend(selectedFolder.getAccountId());
                    selectedFolderType = drawerItem.folderType;
                    Logger2.info(logTag, "FLF.viewFolderOrChangeAccount folder=%s, type=%d",
                            selectedFolder,
                            selectedFolderType);
                    break;

                case 2:
                    Account2 account = drawerItem.account;
                    MailTracker.trackClick("change_account", "change_account");
                    // Account already shows the selected folder: only mark the next row as checked.
                    if (account != null && account.getDefaultFolder().equals(selectedFolderKey)) {
                        AnimatedExpandableListView folders = binding.list;
                        int newPosition = folders.getFlatListPosition(
                                ExpandableListView.getPackedPositionForGroup(groupPosition + 1));
                        if (!(folders.getChildAt(newPosition - folders.getFirstVisiblePosition()) == null)) {
                            folders.setItemChecked(newPosition, true);
                        }
                    } else {
                        // Here switchAccount only resets selectedFolderType to 1. The folder
                        // itself is not changed.
                        switchAccount(account, false);
                    }
                    break;

                case 6:
                    StatisticsTracker.getInstance()
                            .track(new PageClickEvent("menu", "attachment"));
                    Bundle args = new Bundle();
                    // currentAccount must be set, because its id becomes the "account" argument of
                    // the attachment page.
                    args.putLong("account", currentAccount.getId());
                    getLeftNavController().navigate(R.id.attachmentManagerFragment, args, options);
                    return;

                case 7:
                    // to contact list page
                    StatisticsTracker.getInstance()
                            .track(new PageClickEvent("menu", "contact"));
                    getLeftNavController().navigate(R.id.action_sidebar_to_contact_list, null, options);
                    return;

                case 10:
                    // to b contact list page
                    StatisticsTracker.getInstance()
                            .track(new PageClickEvent("menu", "contact"));
                    getLeftNavController().navigate(R.id.bContactListDisplayFragment, null, options);
                    return;

                default:
                    Logger2.info(logTag, "FolderListFragment: viewFolderOrChangeAccount(): "
                            + "Clicked on unset item in drawer. Offending item is " + item);
                    return;
            }

        } else if (item instanceof Folder2) {
            // Groups that are plain Folder2 objects are selected directly, with no section type
            // update.
            selectedFolder = (Folder2) item;
        } else {
            Logger2.error(logTag, "viewFolderOrChangeAccount(): invalid item");
        }

        // Only the first matching check in this chain is tracked. A folder that reports more than
        // one role counts once, under the earliest category.
        if (selectedFolder != null) {
            selectFolder(selectedFolder);

            // stat
            if (selectedFolder.isDrafts()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("menu", "drafts"));
            } else if (selectedFolder.isInbox()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("menu", "inbox"));
            } else if (selectedFolder.isOutgoing()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("menu", "outgoing"));
            } else if (selectedFolder.isUnread()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("menu", "unread"));
            } else if (selectedFolder.isSent()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("menu", "sent"));
            } else if (selectedFolder.isSpam()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("menu", "spam"));
            } else if (selectedFolder.isTrash()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("menu", "trash"));
            } else if (selectedFolder.isStart()) {
                StatisticsTracker.getInstance().track(new PageClickEvent("menu", "start"));
            }
        }
    }

    /**
     * childPosition is a flat index over every descendant of the group's folder, taken in
     * depth-first order to match getChildItemCount. findFolderAt converts it back to a folder. The
     * one-element array carries the counter through the recursion.
     */
    private void onChildItemClicked(int groupPosition, int childPosition) {
        DrawerItem parentItem = (DrawerItem) folderAdapter.getGroup(groupPosition);
        int[] position = new int[] { childPosition };
        Folder2 folder = folderAdapter.findFolderAt(position, parentItem.folder);
        if (folder != null) {
            ToastDataSource.checkOutboxWhenSend(folder.getAccountId());
            selectFolder(folder);
        }
    }

    /**
     * A folder with no URI is ignored. The pending check has to run before setValue: setValue
     * calls onFolderChanged at once on active observers, which replaces selectedFolderKey, so
     * comparing afterwards would always match.
     */
    private void selectFolder(Folder2 folder) {
        if (folder.getFolderUri() == null) {
            return;
        }
        // Remember a folder other than the selected one until the drawer closes
        if (!FolderUtils.matcher.isSameFolder(folder.getFolderUri(), selectedFolderKey)) {
            pendingFolder = folder;
        }
        sidebarViewModel.getCurrentFolder().setValue(folder);
        if (!isWidgetMode) {
            handleStartIconAction();
        } else {
            // The listener is copied to a local before the null check and the call.
            WidgetFolderClickListener listener = widgetFolderListener;
            if (listener != null) {
                listener.onFolderClick(folder);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id) {
        onChildItemClicked(groupPosition, childPosition);
        // Returning true tells ExpandableListView that the click is handled.
        return true;
    }

    /**
     * mutate gives this drawable its own state, so changing its level does not affect other
     * drawables loaded from the same resource. It starts at level 1.
     */
    protected Drawable getArrowDrawable(boolean down) {
        Drawable dr;
        if (down) {
            dr = getResources().getDrawable(R.drawable.account_rotate_arrow_from_close, null);
        } else {
            dr = getResources().getDrawable(R.drawable.account_rotate_arrow_from_open, null);
        }
        dr.mutate().setLevel(1);
        return dr;
    }

    /**
     * A second tap while the animation is running cancels it, sets the given arrow straight to
     * level 10000 and starts nothing new. Otherwise the level rises from 0 to 10000 over 500 ms.
     * For example, an animated value of 0.25 gives level 2500.
     */
    private void startArrowAnimation(Drawable arrow) {
        if (arrow == null) {
            return;
        }
        if (arrowAnimator != null && arrowAnimator.isRunning()) {
            arrowAnimator.cancel();
            arrow.setLevel(10000);
            return;
        }

        arrowAnimator = ValueAnimator.ofFloat(0f, 1f);
        arrowAnimator.setDuration(500);
        arrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                int drawableLevel = (int) (10000 * currentValue);
                arrow.setLevel(drawableLevel);
            }
        });
        // On cancel the animator is moved to fraction 1, so it ends at its final value instead of
        // stopping partway.
        arrowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                ((ValueAnimator) animation).setCurrentFraction(1);
            }
        });
        arrowAnimator.start();
    }

    /**
     * items is the flat list of top-level rows, plus an optional header row, that the list shows
     * as groups. Sub-folder rows hang off each group's children. folders is the last list received
     * from setFolders.
     */
    public class FolderAdapter extends AnimatedExpandableListView.BaseAdapter {

        private List items = new ArrayList();
        private List folders = null;
        /**
         * Pool of sub-folder DrawerItems keyed by folder key. indexFolderItems must fill it before
         * addSubFolders reads it, because addSubFolders calls setLabel on whatever entry it finds.
         */
        Map folderItemMap = new HashMap<>();

        public int getItemType(DrawerItem item) {
            return item.viewType;
        }

        /**** Item Source data and management ****/

        private void rebuildItems() {
            // The rows are built into a new list and then swapped in, so adapter calls during the
            // build still see the old rows.
            ArrayList newItems = new ArrayList();
            buildItems(newItems);
            // Inform what we have now.
            items = newItems;
            notifyDataSetChanged();
        }

        private boolean isFolderListEmpty() {
            return folders == null || folders.isEmpty();
        }

        /**
         * The expanded state of a group is its pin state in PinnedFolderStore, keyed by the
         * current account's id and the folder key. currentAccount must therefore be set.
         */
        private boolean isGroupExpanded(DrawerItem groupItem) {
            return PinnedFolderStore.isPinned(currentAccount.getId(), groupItem.folder.getKey());
        }

        /**
         * Runs in four passes: index and clear; link children and compute depth; sort top-level
         * folders into sections; then append the sections with their backgrounds.
         */
        private void buildItems(List newItems) {
            // If no folder, only show the waiting item for an account that is not initialized yet.
            if (isFolderListEmpty()) {
                // With no folders, the waiting row appears only while the account is not
                // initialized. An initialized account with no folders gets an empty list.
                if (!currentAccount.isInitialized()) {
                    newItems.add(DrawerItem.createWaitingForSync());
                }
                return;
            }

            // first indexing folders
            Map<Long, Folder2> foldersMap = new HashMap<>();
            // Children lists are cleared first, so repeated rebuilds over the same folder objects
            // do not pile up duplicates. Parents are later looked up by getParent().getId() in
            // this map, which is keyed by getKey().
            for (Folder2 folder : (List<Folder2>) folders) {
                folder.getChildren().clear();
                foldersMap.put(folder.getKey(), folder);
            }

            for (Folder2 folder : (List<Folder2>) folders) {
                if (folder == null) {
                    continue;
                }

                // Depth is reset before linking. A folder whose parent is not in the list keeps
                // depth 0 and is attached to no parent.
                folder.setDepth(0);
                if (folder.getParent() == null || TextUtils.isEmpty(folder.getParent().toString())) {
                    continue;
                }

                Folder2 parent = foldersMap.get(folder.getParent().getId());
                if (parent == null) {
                    continue;
                }

                // depth: one level per ancestor
                Folder2 grandpa = parent;
                // Depth counts the ancestors found in the map. For example, if C's parent is B and
                // B's parent is the root A, the loop visits B (depth 1), then A (depth 2), then
                // stops because A has no parent.
                while (grandpa != null) {
                    folder.setDepth(folder.getDepth() + 1);
                    if (grandpa.getParent() != null && !TextUtils.isEmpty(grandpa.getParent().toString())) {
                        grandpa = foldersMap.get(grandpa.getParent().getId());
                    } else {
                        grandpa = null;
                    }
                }

                // The contains check stops a folder listed twice from being added twice. If an
                // expanded child has a collapsed parent, expansion is pushed upward until a root
                // or an already expanded ancestor is reached. For a collapsed chain A > B > C with
                // C expanded, both B and A become expanded.
                if (!parent.getChildren().contains(folder)) {
                    parent.getChildren().add(folder);
                    if (folder.isExpanded() && !parent.isExpanded()) {
                        while (parent != null) {
                            parent.setExpanded(true);
                            if (parent.getParent() == null || TextUtils.isEmpty(parent.getParent().toString())) {
                                break;
                            }
                            parent = foldersMap.get(parent.getParent().getId());
                            if (parent != null && parent.isExpanded()) {
                                break;
                            }
                        }
                    }
                }
            }

            List<DrawerItem> localSectionList = new ArrayList();
            List<DrawerItem> accountList = new ArrayList();
            List<DrawerItem> primaryList = new ArrayList();
            List<DrawerItem> secondaryList = new ArrayList();
            List<Folder2> localChildren = new ArrayList();

            // The match is checked before sub-folders are skipped, so a selected sub-folder also
            // counts as present.
            boolean displayingCurrentFolder = false;

            for (Folder2 folder : (List<Folder2>) folders) {
                if (!displayingCurrentFolder && FolderUtils.matcher.isSameFolder(folder.getFolderUri(), selectedFolderKey)) {
                    displayingCurrentFolder = true;
                }

                // Skip sub-folders here
                if (folder.getParent() != null && !TextUtils.isEmpty(folder.getParent().toString())) {
                    continue;
                }

                DrawerItem drawerItem;
                // Inbox roots form the top section with type 1. Type-1 folders go to the header
                // section, special local folders to the local section, and the rest to the primary
                // section, each with type 3. Sub-folder rows are indexed with their root's type.
                // Local folders are indexed later by addLocalSection.
                if (folder.isInbox()) {
                    drawerItem = DrawerItem.createFolder(folder, 1);
                    accountList.add(drawerItem);
                    if (folder.getChildren().size() > 0) {
                        indexFolderItems(folder.getChildren(), 1);
                    }
                } else if (folder.isTypeOf(1)) {
                    drawerItem = DrawerItem.createFolder(folder, 3);
                    secondaryList.add(drawerItem);
                    if (folder.getChildren().size() > 0) {
                        indexFolderItems(folder.getChildren(), 3);
                    }
                } else if (folder.isSpecialLocal()) {
                    drawerItem = DrawerItem.createFolder(folder, 3);
                    localSectionList.add(drawerItem);
                    localChildren.add(folder);
                } else {
                    drawerItem = DrawerItem.createFolder(folder, 3);
                    primaryList.add(drawerItem);
                    if (folder.getChildren().size() > 0) {
                        indexFolderItems(folder.getChildren(), 3);
                    }
                }
            }

            // The selected folder is no longer in the list.
            if (!displayingCurrentFolder) {
                if (selectedFolderKey != FolderWrapper.factory.empty() && currentAccount != null) {
                    Logger2.info(logTag, "Current folder (%1$s) has disappeared for %2$s", selectedFolderKey.toString(),
                            currentAccount.getDisplayName());
                    switchAccount(currentAccount, true);
                }
            }

            // inbox list
            addSection(newItems, accountList, -1);

            // primary list
            int start = newItems.size() + 2;
            addSection(newItems, primaryList, -1);
            // The first range ends two rows past the inbox section, so it covers the inbox rows
            // plus the first two primary rows. For example, 1 inbox and 4 primary rows give start
            // 3 and size 5. Rows 0 to 2 become HEAD, BODY and TAIL.
            setBackgroundTypes(newItems, 0, start);

            int mid = newItems.size();
            // This range covers the remaining primary rows. With the numbers above, rows 3 and 4
            // become HEAD and TAIL.
            setBackgroundTypes(newItems, start, mid);

            // mailbox folder list
            addSection(newItems, secondaryList, R.string.mailbox_folder);
            int end = newItems.size();
            // Starting at mid + 1 skips the "mailbox folder" header row that addSection puts at
            // index mid when the section is not empty.
            setBackgroundTypes(newItems, mid + 1, end);

            // Extra sections (local folder and its local children)
            addLocalSection(newItems, localSectionList, localChildren);
            mid = newItems.size();
            // The local section's rows form their own range. The synthetic parent built by
            // addLocalSection counts as one row.
            setBackgroundTypes(newItems, end, mid);

            // The attachment and contacts rows are added only outside widget mode. The b-contacts
            // row also needs a non-combined current account and FeatureCheck.isEnabled().
            if (!isWidgetMode) { // not widget
                // Extra items (e.g. attachment mgr)
                newItems.add(DrawerItem.createAttachment(R.string.attachment_mgr_name));
                // add contact
                newItems.add(DrawerItem.createContact(R.string.drawer_contacts));
                // b-contact
                Account2 account = currentAccount;
                if (account != null && !currentAccount.isCombined() && FeatureCheck.isEnabled()) {
                    newItems.add(DrawerItem.createBContact(R.string.b_contacts));
                }
                setBackgroundTypes(newItems, mid, newItems.size());
            }
        }

        /**
         * Only top-level rows go into items. Each row's sub-folders are attached to that row's
         * children through addSubFolders, so they never take a group position.
         */
        private void addSection(List items, List<DrawerItem> section, int headerResId) {
            if (section.size() > 0) {
                if (headerResId != -1) {
                    items.add(DrawerItem.createHeader(headerResId));
                }
                for (DrawerItem item : section) {
                    items.add(item);
                    addSubFolders(item.folder.getChildren(), item);
                }
            }
        }

        /**
         * Recurses through the folder tree and takes each row from the pool, setting its label
         * again from the formatted folder name. Nested folders are attached to their direct parent
         * row.
         */
        private void addSubFolders(List folders, DrawerItem parent) {
            for (Folder2 folder : (List<Folder2>) folders) {
                // get from pool for reuse
                DrawerItem child = (DrawerItem) folderItemMap.get(folder.getKey());
                child.setLabel(new SpannableStringBuilder(FolderTitleFormatter.INSTANCE.formatAddress(folder.getName(), true)));
                parent.children.add(child);
                if (folder.getChildren().size() > 0) {
                    addSubFolders(folder.getChildren(), child);
                }
            }
        }

        /**
         * With no local folders nothing is added. With two or more, they are grouped under a new
         * Folder2 built with fixed id and type constants, the localized local-folder name and the
         * first child's account id. The children get depth 1 and become that folder's sub-folders.
         * With exactly one, that folder's own children are indexed and it is added as a normal
         * row.
         */
        private void addLocalSection(List items, List<DrawerItem> localSectionList, List localChildren) {
            if (localSectionList.size() == 0) {
                return;
            }

            if (localSectionList.size() > 1) {
                Folder2 localFolder = new Folder2();
                localFolder.setId(16777216L);
                localFolder.setName(getString(R.string.local_folder));
                localFolder.setAccountId(((Folder2) localChildren.get(0)).getAccountId());
                localFolder.setLocal(true);
                localFolder.setType(8192);
                localFolder.setChildren(localChildren);
                for (Object folder : localChildren) {
                    Folder2 child = (Folder2) folder;
                    child.setDepth(1);
                }
                DrawerItem localSectionItem = DrawerItem.createFolder(localFolder, 3);

                // index the local children
                indexFolderItems(localFolder.getChildren(), 3);

                addSection(items, Collections.singletonList(localSectionItem), -1);
            } else {
                indexFolderItems(((Folder2) localChildren.get(0)).getChildren(), 3);
                addSection(items, localSectionList, -1);
            }
        }

        /**
         * Creates a fresh DrawerItem for every descendant, with the given section type. An
         * existing entry for the same key is replaced.
         */
        private void indexFolderItems(List children, int folderType) {
            for (Object obj : children) {
                Folder2 folder = (Folder2) obj;
                folderItemMap.put(folder.getKey(), DrawerItem.createFolder(folder, folderType));
                if (folder.getChildren().size() > 0) {
                    indexFolderItems(folder.getChildren(), folderType);
                }
            }
        }

        /**
         * An empty list or a range that is empty, reversed or out of bounds is ignored. mid holds
         * the row count of the range: three or more rows give HEAD, BODY…, TAIL, two give HEAD and
         * TAIL, and one gives SINGLE. For example, range 6 to 10 gives HEAD, BODY, BODY, TAIL.
         * Null rows are skipped but still counted.
         */
        private void setBackgroundTypes(List items, int start, int end) {
            if (items == null || items.size() <= 0 || end <= start || start < 0 || end > items.size()) {
                return;
            }

            int mid = end - start;
            for (int i = start; i < end; i++) {
                DrawerItem item = (DrawerItem) items.get(i);
                if (item == null) {
                    continue;
                }

                if (mid >= 3) {
                    if (i == start) {
                        item.setBackgroundType(DrawerItem.BackgroundType.MULTI_HEAD);
                    } else if (i == (end - 1)) {
                        item.setBackgroundType(DrawerItem.BackgroundType.MULTI_TAIL);
                    } else {
                        item.setBackgroundType(DrawerItem.BackgroundType.MULTI_BODY);
                    }
                } else if (mid == 2) {
                    if (i == start) {
                        item.setBackgroundType(DrawerItem.BackgroundType.MULTI_HEAD);
                    } else {
                        item.setBackgroundType(DrawerItem.BackgroundType.MULTI_TAIL);
                    }
                } else {
                    item.setBackgroundType(DrawerItem.BackgroundType.SINGLE);
                }
            }
        }

        // for group
        private void toggleFolderGroup(
                final DrawerItem groupItem,
                final ImageView arrowView,
                final int groupPosition,
                final View groupView) {

            // The new state is the opposite of the stored pin state. The arrow drawable is
            // replaced first, so startArrowAnimation animates the new one. The item's unread field
            // stores the expanded flag, which expandOpenGroups and getGroupView read.
            boolean expanded = !isGroupExpanded(groupItem);
            updateArrow(arrowView, expanded);

            startArrowAnimation(arrowView.getDrawable());
            groupItem.unread = expanded;

            if (expanded) {
                PinnedFolderStore.pin(currentAccount.getId(), groupItem.folder.getKey());
                binding.list.expandGroupWithAnimation(groupPosition);
            } else {
                PinnedFolderStore.unpin(currentAccount.getId(), groupItem.folder.getKey());
                binding.list.collapseGroupWithAnimation(groupPosition);
            }
        }

        /**
         * down selects the arrow pointing from closed and the "open custom folder" description.
         * Otherwise it selects the arrow from open and the "close" description.
         */
        private void updateArrow(ImageView arrowView, boolean down) {
            Drawable dr = getArrowDrawable(down);
            arrowView.setImageDrawable(dr);
            int desc;
            if (down) {
                desc = R.string.open_custom_folder;
            } else {
                desc = R.string.close_custom_folder;
            }
            arrowView.setContentDescription(getString(desc));
        }

        /**
         * Runs after every notifyDataSetChanged and does nothing when the view or the list's
         * adapter is gone. The group index equals the items index, because getGroup reads items
         * directly. Only depth-0 folder rows whose unread flag is set are expanded.
         */
        private void expandOpenGroups() {
            FragmentSidebarBinding b = binding;
            if (b == null || b.list.getAdapter() == null) {
                return;
            }

            for (int i = 0; i < items.size(); i++) {
                DrawerItem item = (DrawerItem) items.get(i);
                if (item.viewType == 0 && item.unread) {
                    if (item.folder.getDepth() != 0) {
                        continue;
                    }
                    if (binding.list.getExpandableListAdapter() != null) {
                        binding.list.expandGroup(i);
                    }
                }
            }
        }

        /**
         * Keeps a reference to the caller's list. foldersEqual compares elements with isSameAs, so
         * a list with the same folders in the same order does not cause a rebuild.
         */
        public void setFolders(List folders) {
            if (folders != null && !foldersEqual(folders, this.folders)) {
                this.folders = folders;
                rebuildItems();
            }
        }

        /**** ExpandableListAdapter Impl ****/
        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each row.
            return false;
        }

        @Override
        public DrawerItem getGroupItem(int groupPosition) {
            return (DrawerItem) getGroup(groupPosition);
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            DrawerItem groupItem = (DrawerItem) getGroup(groupPosition);
            return (DrawerItem) groupItem.children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildItemCount(int groupPosition) {
            // The count covers all descendants, not just direct children, so nested sub-folders
            // appear flattened under their top-level group. A group without a folder has no
            // children.
            DrawerItem drawerItem = (DrawerItem) getGroup(groupPosition);
            Folder2 item = drawerItem.folder;

            if (item != null) {
                return countDescendants(item);
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Out-of-range positions return null instead of throwing, and getGroupId maps that
            // null to -1.
            if (groupPosition >= items.size()) {
                return null;
            }
            return items.get(groupPosition);
        }

        /**
         * Find the folder at the given position among the descendants of parent.
         * @param position single-element array holding the 0-based offset; it is decremented while searching
         * @return Folder2 null if not found.
         */
        public Folder2 findFolderAt(int[] position, Folder2 parent) {
            // Walks the children in depth-first preorder and decrements position[0] at each folder
            // it passes. For A with children [B (with child D), C], positions 0, 1 and 2 give B, D
            // and C. It descends only when getHasChildren() is true, which matches
            // countDescendants.
            for (Object obj : parent.getChildren()) {
                Folder2 child = (Folder2) obj;
                if (position[0] == 0) {
                    return child;
                }
                position[0] -= 1;
                if (child.getHasChildren()) {
                    Folder2 target = findFolderAt(position, child);
                    if (target != null) {
                        return target;
                    }
                }
            }
            return null;
        }

        public int countDescendants(Folder2 folder) {
            // Returns 0 when the has-children flag is false, even if the children list is not
            // empty. Each child adds 1 plus its own descendants. For example, [B (with D), C]
            // gives (1 + 1) + (0 + 1) = 3.
            if (!folder.getHasChildren() || folder.getChildren().size() <= 0) {
                return 0;
            }
            int count = 0;
            for (Object obj : folder.getChildren()) {
                Folder2 child = (Folder2) obj;
                count += countDescendants(child);
                count++;
            }
            return count;
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            Object group = getGroup(groupPosition);
            return (group == null) ? -1 : group.hashCode();
        }

        @Override
        public int getGroupType(int groupPosition) {
            DrawerItem current = (DrawerItem) getGroup(groupPosition);
            return current.viewType;
        }

        @Override
        public int getGroupTypeCount() {
            // The list requires every value returned by getGroupType to be below this count, so
            // any viewType from 0 to 10 fits.
            return 11;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final DrawerItem groupItem = (DrawerItem) getGroup(groupPosition);

            // Begin setting up the view.
            final View returnView = groupItem.getView(convertView, parent);

            // If this is a folder, we need to do some additional work.
            if (groupItem.viewType == 0) {
                // Highlighting depends on both the selected key and the selected section type. The
                // same folder can appear with different types.
                boolean isCurrentFolder = groupItem.isHighlighted(selectedFolderKey, selectedFolderType);

                FolderItemView folderItem = ((FolderItemView) returnView);
                final ImageView arrowView = folderItem.arrowView;
                final ImageView spacerView = folderItem.spacerView;

                if (arrowView != null) {
                    // GroupInfo is responsible for keeping track of the info of visible groups.
                    final AnimatedExpandableListView.GroupInfo groupInfo = getGroupInfo(groupPosition);

                    // Show the arrow only on top-level folders that have sub-folders.
                    boolean hasSubFolders = false;
                    // An arrow is shown only for depth-0 folders that report children and have a
                    // non-empty children list. All other folder rows show the spacer.
                    if (groupItem.folder.getDepth() == 0 && groupItem.folder.getHasChildren() && groupItem.folder.getChildren().size() > 0) {
                        hasSubFolders = true;
                    }

                    if (hasSubFolders) {
                        arrowView.setVisibility(View.VISIBLE);
                        spacerView.setVisibility(View.GONE);
                    } else {
                        spacerView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                    }

                    // The arrow is set from the pin state only when the group is not marked
                    // expanded in its GroupInfo. This keeps a drawable that toggleFolderGroup is
                    // still animating from being replaced.
                    if (!groupInfo.expanded && arrowView.getVisibility() == View.VISIBLE) {
                        boolean isGroupExpanded = isGroupExpanded(groupItem);
                        // If the group is expanded, the arrow needs to be facing downward.
                        updateArrow(arrowView, isGroupExpanded);
                    }

                    // A new listener is made on every bind, so it always uses the group item and
                    // position of this bind.
                    arrowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleFolderGroup(groupItem, arrowView, groupPosition, v);
                        }
                    });
                }

                // When the highlighted row's color differs from currentFolder's, both the row view
                // and currentFolder take the list folder's color.
                if (isCurrentFolder && currentFolder != null
                        && groupItem.folder.getColor() != currentFolder.getColor()) {
                    folderItem.setColor(groupItem.folder.getColor());
                    currentFolder.setColor(groupItem.folder.getColor());
                }
            }

            AnimatedExpandableListView.GroupInfo groupInfo = getGroupInfo(groupPosition);
            // An expanded group that is not animating returns before the background step, so its
            // view keeps the background it already has.
            if (groupInfo.expanded && !groupInfo.isAnimating()) {
                return returnView;
            }

            switch (groupItem.getBackgroundType()) {
                case SINGLE: {
                    Folder2 groupFolder = groupItem.folder;
                    // childrenEmpty is true only for a non-null folder with a non-null, empty
                    // children list.
                    boolean childrenEmpty = (groupFolder != null && groupFolder.getChildren() != null)
                            && (groupItem.folder.getChildren().size() == 0);
                    // An expanded group with sub-folders uses the head background with no bottom
                    // padding, so its child rows continue the card. A lone collapsed row is a
                    // closed card with ui_12_dp bottom padding.
                    if (groupItem.folder != null && groupItem.unread && groupItem.folder.getHasChildren() && !childrenEmpty) {
                        returnView.setBackgroundResource(R.drawable.folder_list_item_bg_selector_head);
                        returnView.setPadding(returnView.getPaddingLeft(), returnView.getPaddingTop(),
                                returnView.getPaddingRight(), 0);
                    } else {
                        returnView.setBackgroundResource(R.drawable.folder_list_item_bg_selector_single);
                        returnView.setPadding(returnView.getPaddingLeft(), returnView.getPaddingTop(),
                            returnView.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.ui_12_dp));
                    }
                    break;
                }

                case MULTI_HEAD:
                    returnView.setBackgroundResource(R.drawable.folder_list_item_bg_selector_head);
                    returnView.setPadding(returnView.getPaddingLeft(), returnView.getPaddingTop(), returnView.getPaddingRight(), 0);
                    break;

                case MULTI_BODY:
                    returnView.setBackgroundResource(R.drawable.folder_list_item_bg_selector_body);
                    returnView.setPadding(returnView.getPaddingLeft(), returnView.getPaddingTop(), returnView.getPaddingRight(), 0);
                    break;

                case MULTI_TAIL: {
                    // An expanded tail with sub-folders uses the body background. The last child
                    // row then takes the tail in getChildItemView.
                    if (groupItem.unread && groupItem.folder != null && groupItem.folder.getHasChildren()) {
                        returnView.setBackgroundResource(R.drawable.folder_list_item_bg_selector_body);
                        returnView.setPadding(returnView.getPaddingLeft(), returnView.getPaddingTop(),
                                returnView.getPaddingRight(), 0);
                    } else {
                        returnView.setBackgroundResource(R.drawable.folder_list_item_bg_selector_tail);
                        returnView.setPadding(returnView.getPaddingLeft(), returnView.getPaddingTop(),
                                returnView.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.ui_12_dp));
                    }
                    break;
                }

                // UNDEFINED rows get zero bottom padding and no background change.
                case UNDEFINED:
                    returnView.setPadding(returnView.getPaddingLeft(), returnView.getPaddingTop(), returnView.getPaddingRight(), 0);
                    break;

                default:
                    break;
            }

            return returnView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // A new DrawerItem with type 2 is built for every bind from the folder that
            // findFolderAt finds. The last child closes the card only when its group is MULTI_TAIL
            // or SINGLE.
            Folder2 parentFolder = ((DrawerItem) getGroup(groupPosition)).folder;
            int[] position = new int[] { childPosition };
            final DrawerItem item = DrawerItem.createFolder(findFolderAt(position, parentFolder), 2);
            View itemView = item.getView(convertView, parent);
            if (isLastChild && (((DrawerItem) getGroup(groupPosition)).getBackgroundType() == DrawerItem.BackgroundType.MULTI_TAIL
                    || ((DrawerItem) getGroup(groupPosition)).getBackgroundType() == DrawerItem.BackgroundType.SINGLE)) {
                itemView.setBackgroundResource(R.drawable.folder_list_item_bg_selector_tail);
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(),
                        getResources().getDimensionPixelSize(R.dimen.ui_12_dp));
            } else {
                itemView.setBackgroundResource(R.drawable.folder_list_item_bg_selector_body);
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), 0);
            }
            return itemView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // All children are selectable!
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-expanding after every change keeps groups marked as open expanded when the rows
            // are rebuilt.
            super.notifyDataSetChanged();
            expandOpenGroups();
        }
    }

    public void setWidgetFolderClickListener(WidgetFolderClickListener listener) {
        widgetFolderListener = listener;
    }

    /**
     * With getFolders true, the header is refreshed through updateAccountHeader. With false, only
     * selectedFolderType is reset to 1.
     */
    protected void switchAccount(Account2 account, boolean getFolders) {
        if (getFolders) {
            updateAccountHeader(account);
        } else {
            selectedFolderType = 1;
        }
    }

    /**
     * Compare two List<Folder2> element by element, using .isSameAs() rather than .equals().
     *
     * @param first source list to compare
     * @param second list to compare the first to
     * @return whether the two lists are the same, or not
     */
    private boolean foldersEqual(List<Folder2> first, List<Folder2> second) {
        // dispense with refs and nulls first
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }

        // have to be careful here - collection types may not support index matching
        ListIterator<Folder2> e1 = first.listIterator();
        ListIterator<Folder2> e2 = second.listIterator();
        while (e1.hasNext() && e2.hasNext()) {
            Folder2 folder1 = e1.next();
            Folder2 folder2 = e2.next();
            // Null elements match only null. Non-null elements are compared with isSameAs. If the
            // loop ends with elements left in either list, the sizes differ, so [a, b] against [a]
            // is not equal.
            if (!(folder1 == null ? folder2 == null : folder1.isSameAs(folder2))) {
                return false;
            }
        }
        return !(e1.hasNext() || e2.hasNext());
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept in a field until onDestroyView, and the list, header and avatar are
        // reached through it.
        binding = FragmentSidebarBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment handles both kinds of click itself. Clearing the empty view, the divider
        // and the selector highlight leaves the row appearance to the backgrounds set in
        // getGroupView.
        binding.list.setOnGroupClickListener(this);
        binding.list.setOnChildClickListener(this);
        binding.list.setEmptyView(null);
        binding.list.setDivider(null);

        // transparent list selector
        binding.list.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Widget mode hides the header, its arrow, the avatar and the action bar. Otherwise the
        // end icon opens settings, and the header title and arrow open the account list.
        if (isWidgetMode) {
            binding.titleContainer.setVisibility(View.GONE);
            binding.dividerLine.setVisibility(View.GONE);
            binding.arrowRight.setVisibility(View.GONE);
            binding.avatar.setVisibility(View.GONE);
            getActionBar().hide();

        } else {
            setEndIcon(R.drawable.ic_setting, getString(R.string.settings_activity_title));

            // bind listener
            View.OnClickListener listener = clickedView -> openAccountList();

            binding.titleContainer.setOnClickListener(listener);
            binding.arrowRight.setOnClickListener(listener);
        }

        // The restore is posted before setupObservers attaches the adapter. Because the post runs
        // after this method returns, the adapter is in place by then.
        setStartIconVisible(false);

        // do it when all views bound
        postRestoreScroll();
        setTitleResizableExpand();
        setupObservers();
    }

    @Override
    public void startIconClick(View view) {
        handleStartIconAction();
    }

    @Override
    public void endIconClick(View view) {
        // Opens settings as single-top and pops the left back stack to the sidebar, keeping the
        // sidebar itself.
        super.endIconClick(view);

        // stat
        StatisticsTracker.getInstance()
                .track(new PageClickEvent("menu", "set"));

        KeyboardUtil.hideSoftInput(view);

        NavOptions options = NavigationUtils.getLeftNavOptions()
                .setLaunchSingleTop(true)
                .setPopUpTo(R.id.sidebarFragment, false)
                .build();
        getLeftNavController().navigate(R.id.settingWrapperFragment, null, options);
    }

    @Override
    protected void focusFirstAccessibilityView() {
        super.focusFirstAccessibilityView();
        // On pad or J18 layouts the end view is always updated. Otherwise it is updated only when
        // the activity's drawer layout exists and its start drawer is open.
        if (isPadOrJ18()) {
            updateEndViewAccessibility();
        } else {
            DrawerLayout mDrawerLayout = (DrawerLayout) thisActivity.findViewById(R.id.drawer_layout);
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                updateEndViewAccessibility();
            }
        }
    }

    public void updateEndViewAccessibility() {
        // Only large screens change anything. The value passed is 0 on pad or J18 layouts and 300
        // otherwise.
        if (ActionBarUtils.isLargeScreen()) {
            if (isPadOrJ18()) {
                setEndViewAccessibility(0);
            } else {
                setEndViewAccessibility(300);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the view models are obtained, so isWidgetMode is known before
        // onViewCreated uses it.
        readArguments(getArguments());

        sidebarViewModel = getActivityViewModel(AppViewModel.class);
        drawerViewModel = getActivityViewModel(DrawerViewModel.class);
    }

    // save selected folder type
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        FolderWrapper folderWrapper = selectedFolderKey;
        if (folderWrapper != null) {
            // The selected folder is saved as its string form under "flf-selected-folder", and the
            // type under "flf-selected-type".
            outState.putString("flf-selected-folder", folderWrapper.toString());
        }
        outState.putInt("flf-selected-type", selectedFolderType);
    }

    @Override
    public void onDestroyView() {
        // The running animator is cancelled, so it no longer updates a drawable of the old view.
        if (arrowAnimator != null) {
            arrowAnimator.cancel();
            arrowAnimator = null;
        }

        // The scroll position must be saved before binding is set to null. The pending restore is
        // removed so it does not run against this view. Clearing currentAccount lets the next
        // updateAccountHeader redraw the header even for the same account.
        saveScrollPosition();
        binding.list.removeCallbacks(restoreScrollRunnable);
        binding.list.setOnGroupClickListener(null);
        binding.list.setOnChildClickListener(null);
        if (folderAdapter != null) {
            folderAdapter = null;
        }

        super.onDestroyView();
        binding = null;
        currentAccount = null;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_gray;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.setLength(sb.length() - 1); // pull out the trailing '}' so we can append values
        // Appends the adapter's group count, or -1 when there is no adapter, then the closing
        // brace again.
        sb.append(folderAdapter != null ? folderAdapter.getGroupCount() : -1).append("}");
        return sb.toString();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        onGroupItemClicked(groupPosition, v);
        // Returning true stops ExpandableListView from expanding or collapsing the group on a tap.
        // Expansion happens only through the arrow and expandOpenGroups.
        return true;
    }
}
