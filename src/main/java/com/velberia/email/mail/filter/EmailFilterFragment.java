/*
 * Shows an account's filter rules, with an empty view when there are none, and offers a
 * multi-select mode for deleting rules. onViewCreated reads the account from the arguments, puts
 * it into the activity-shared view model, and observes both the rule list and the account's local
 * mailboxes, whose values go into the shared view model. A long press enters multi-select, starts
 * an action mode and then forwards the press as a click. Selection is held both as adapter
 * positions and as item ids, and the action mode title and select-all button are recomputed after
 * each change. Deleting maps the selected positions to rule ids through the current rule list.
 */
package com.velberia.email.mail.filter;

import com.android.email.databinding.FragmentEmailFilterBinding;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.mail.providers.UiFilterRule;
import com.android.emailcommon.provider.Account;
import com.velberia.email.statistics.event.FilterRuleEvent;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.velberia.email.mail.filter.adapter.EmailFilterRuleManagerAdapter;

import com.velberia.email.mail.filter.listener.EmailFilterItemClickListener;

import com.velberia.email.mail.filter.viewmodel.EmaiLFilterViewModel;

import com.norvavio.multiwindow.filterrule.viewmodel.FilterRuleViewModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import statistics.StatisticsTracker;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.WpsAlertDialog;
import miuix.internal.util.ViewUtils;
import miuix.view.EditActionMode;

import util.ToastUtils;

public class EmailFilterFragment extends BaseFragment implements AdapterView.OnItemLongClickListener {
    RecyclerView ruleList;
    FragmentEmailFilterBinding binding;
    ActionBar actionBar;
    LinearLayout emptyView;
    NestedScrollView scrollView;
    /**
     * Selected adapter positions; this same Set instance is passed to the adapter's constructor.
     */
    private final Set selectedPositions = new HashSet();
    /**
     * Item ids of the selected rows, added and removed together with selectedPositions; its size
     * drives the title count and the select-all test.
     */
    private final CopyOnWriteArrayList selectedIds = new CopyOnWriteArrayList();
    private LiveData rules;
    /**
     * Holds the account's local mailbox list, not rule states; each value is assigned to the
     * shared view model.
     */
    private LiveData ruleStates;
    private FilterRuleViewModel ruleViewModel;
    private EmaiLFilterViewModel sharedViewModel;
    private EmailFilterRuleManagerAdapter ruleAdapter;
    private EmailFilterItemClickListener itemClickHandler;
    private Account account;
    /**
     * True while multi-select is active; enterMultiSelect and exitMultiSelect return early when it
     * already has the wanted value, so repeated calls do nothing.
     */
    private boolean editMode;
    private ActionMode actionMode;

    private void updateActionModeTitle() {
        // Everything counts as selected when the id count equals the adapter's real item count,
        // for example 3 of 3; then the second button offers select-none with the filled icon.
        boolean isSelectAll = ruleAdapter.getRealItemCount() == selectedIds.size();
        if (selectedIds.isEmpty()) {
            // Relies on actionMode being set, which onCreateActionMode does before it first calls
            // this.
            actionMode.setTitle(getText(R.string.email_filter_choose_item));
        } else {
            actionMode.setTitle(getResources()
                    .getQuantityString(R.plurals.num_selected, selectedIds.size(), selectedIds.size()));
        }
        ((EditActionMode) actionMode).setButton(
                android.R.id.button2,
                getString(isSelectAll ? R.string.str_select_none : R.string.str_select_all),
                null,
                isSelectAll ? R.drawable.ic_select_all : R.drawable.ic_select_all_normal);
    }

    /**
     * Outside multi-select it restores the back icon, the add icon and the normal title.
     */
    private void refreshActionMode() {
        if (isMultiSelect()) {
            updateActionModeTitle();
        } else {
            setStartIcon(R.drawable.ic_action_back, getString(R.string.back));
            setEndIcon(R.drawable.ic_add, getString(R.string.email_filter_add_new_rule));
            actionBar.setTitle(getText(R.string.email_filter_rule));
        }
    }

    private void initActionBar() {
        actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            ActionBarUtils.setupActionBar(actionBar);
            actionBar.setDisplayOptions(0x8);
            setStartIcon(R.drawable.ic_action_back, getString(R.string.back));
            actionBar.setTitle(getText(R.string.email_filter_rule));
            setEndIcon(R.drawable.ic_add, getString(R.string.email_filter_add_new_rule));
        }
    }

    private void initViewModel() {
        ruleViewModel = getFragmentViewModel(FilterRuleViewModel.class);
        sharedViewModel = getActivityViewModel(EmaiLFilterViewModel.class);
    }

    private void showDeleteConfirmDialog() {
        new WpsAlertDialog.Builder(getContext()).setTitle(R.string.email_filter_delete_rule)
                .setMessage(getString(R.string.email_filter_delete_rule_warning))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm,
                        (dialog, which) -> onDeleteConfirmed(dialog, which)).show();
    }

    public boolean isMultiSelect() {
        return editMode;
    }

    /**
     * selectedIds.remove(id) with a long boxes it and removes that value, not an index, because
     * Java does not narrow long to int to pick remove(int).
     */
    public void toggleItemSelection(int position, long id) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
            selectedIds.add(id);
        } else {
            selectedPositions.remove(position);
            selectedIds.remove(id);
        }
        // Only the toggled row is rebound, then the title and select-all button follow the new
        // count.
        ruleAdapter.notifyItemChanged(position);
        refreshActionMode();
    }

    protected void toggleSelectAll() {
        // Selects all unless everything is already selected, in which case it clears; with 5 rules
        // and 2 chosen, all 5 become selected.
        boolean isSelectAll = ruleAdapter.getRealItemCount() != selectedIds.size();
        selectedPositions.clear();
        selectedIds.clear();
        if (isSelectAll) {
            for (int i = 0; i < ruleAdapter.getRealItemCount(); i++) {
                selectedPositions.add(i);
                // Positions 0 to count minus 1 and their adapter ids are added together so both
                // collections stay in step.
                selectedIds.add(ruleAdapter.getItemId(i));
            }
        }
        ruleAdapter.notifyDataSetChanged();
        refreshActionMode();

    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    protected void onDeleteClicked() {
        // With nothing chosen it shows a toast and leaves multi-select instead of asking for
        // confirmation.
        if (selectedIds.isEmpty()) {
            ToastUtils.showToastRes(R.string.email_filter_no_delete_rule_choosed);
            exitMultiSelect();
        } else {
            showDeleteConfirmDialog();
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteSelectedRules();
    }

    public void deleteSelectedRules() {
        // Selected positions index into this list, the same value last passed to the adapter by
        // the rules observer.
        List currentRules = (List) rules.getValue();
        if (currentRules == null) {
            return;
        }
        // One string id per selected position; HashSet iteration order is unspecified, so the
        // array is not in row order.
        String[] ruleIds = new String[selectedPositions.size()];
        int i = 0;
        Iterator iterator = selectedPositions.iterator();
        while (iterator.hasNext()) {
            ruleIds[i++] = String.valueOf(((UiFilterRule) currentRules.get((Integer) iterator.next())).getId());
        }
        // Both selections are cleared right after the delete request, so nothing stays selected
        // for the next list update.
        ruleViewModel.deleteFilterRule(ruleIds, account.mId);
        selectedPositions.clear();
        selectedIds.clear();
        if (currentRules.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        StatisticsTracker.getInstance().track(new FilterRuleEvent("delrules", EventId.emptyString));
        exitMultiSelect();
    }

    @Override
    public void startIconClick(View view) {
        handleBack();
    }

    /**
     * Back first leaves multi-select; otherwise it closes the right-hand navigation when
     * isPadOrJ18 holds, or navigates up on the left one.
     */
    private void handleBack() {
        if (isMultiSelect()) {
            exitMultiSelect();
        } else if (isPadOrJ18()) {
            getRightNavController().close();
        } else {
            getLeftNavController().navigateUp();
        }
    }

    @Override
    public void endIconClick(View view) {
        // Opens the editor destination with no bundle, unlike openRuleEditor, which passes a rule
        // id and account key.
        navigate(R.id.account_email_filter_create);
        StatisticsTracker.getInstance().track(new FilterRuleEvent("newrules", EventId.emptyString));
    }

    private void bindViews() {
        emptyView = binding.viewGroupEmptyRule;
        scrollView = binding.getRoot().findViewById(R.id.scroll_view);
        scrollView.setClipToPadding(false);
        initRecyclerView(binding.getRoot());
    }

    private void initAdapter() {
        ruleAdapter = new EmailFilterRuleManagerAdapter(getThemedContext(), selectedPositions);
        ruleAdapter.setItemClickListener(itemClickHandler);
        ruleAdapter.setItemLongClickListener(this);
        ruleList.setAdapter(ruleAdapter);
    }

    private void initRecyclerView(View rootView) {
        ruleList = rootView.findViewById(R.id.email_filer_rule_list);
        ruleList.setLayoutManager(new LinearLayoutManager(getContext()));
        ruleList.setClipToPadding(false);
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onInflateView2(inflater, container, savedInstanceState);
        binding = FragmentEmailFilterBinding.inflate(inflater, container, false);
        bindViews();
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.Theme_EmailFilterFragment);
        initViewModel();
        itemClickHandler = new EmailFilterItemClickListener(this);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Entering first means the forwarded click finds the fragment already in multi-select;
        // returning true consumes the press.
        enterMultiSelect();
        itemClickHandler.onItemClick(parent, view, position, id);
        return true;
    }

    private void enterMultiSelect() {
        if (editMode) {
            return;
        }
        editMode = true;
        // Leftover selections are cleared before the adapter switches to mode 1 and every row is
        // rebound.
        selectedIds.clear();
        selectedPositions.clear();
        ruleAdapter.setMode(1);
        ruleAdapter.notifyDataSetChanged();
        // The callback stores the started mode into actionMode in onCreateActionMode.
        startActionMode(new ActionModeCallback());
        refreshActionMode();
    }

    private void exitMultiSelect() {
        if (!editMode) {
            return;
        }
        // The flag is reset before refreshActionMode so the normal icons and title come back.
        editMode = false;
        selectedPositions.clear();
        refreshActionMode();
        ruleAdapter.setMode(0);
        ruleAdapter.notifyDataSetChanged();
        // Finishing the mode leads to onDestroyActionMode, which clears the field.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The account comes from the arguments, so without them the screen leaves at once.
        if (getArguments() == null) {
            popBackStack();
            return;
        }
        if (view != null) {
            view.setBackgroundResource(R.color.page_background_color_surface_low);
        }
        editMode = false;
        initActionBar();
        account = getArguments().getParcelable("account");
        // Sharing the account lets the folder chooser, which reads mAccount from the same
        // activity-scoped view model, load its mailboxes.
        sharedViewModel.mAccount = account;
        rules = ruleViewModel.getUiFilterRuleList(account.mId);
        rules.observe(getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(List rules) {
                onRulesChanged(rules);
            }

            public void onRulesChanged(List rules) {
                ruleAdapter.setUiFilterRules(rules);
                // An empty list hides the scroll view, shows the empty view and logs a no-rules
                // event each time it is delivered.
                if (rules.size() == 0) {
                    scrollView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    StatisticsTracker.getInstance().track(new FilterRuleEvent(EventId.emptyString, "norules"));
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        ruleStates = ruleViewModel.getLocalMailboxes(account.mId);
        if (ruleStates != null) {
            ruleStates.observe(getViewLifecycleOwner(), new Observer<List>() {
                @Override
                public void onChanged(List folderStates) {
                    onStatesChanged(folderStates);
                }

                public void onStatesChanged(List folderStates) {
                    sharedViewModel.mMailBoxes = folderStates;
                }
            });
        }
        // Runs after the observers are registered; LiveData delivers only once the view lifecycle
        // is started, after this method returns, so ruleAdapter exists by the first delivery.
        initAdapter();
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
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_gray;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any open action mode together with the view.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onContentInsetChanged(Rect insets) {
        super.onContentInsetChanged(insets);
        // Both targets are checked for null because insets can arrive while there is no view.
        if (getView() != null) {
            ViewUtils.l(getView(), insets.top);
        }
        if (scrollView != null) {
            ViewUtils.k(scrollView, insets.bottom);
        }
    }

    public void openRuleEditor(int position) {
        // position indexes the current rules value; the rule id and account key go in the bundle
        // for the same destination endIconClick opens.
        UiFilterRule rule = (UiFilterRule) ((List) rules.getValue()).get(position);
        Bundle bundle = new Bundle();
        bundle.putLong("FilterRule", rule.getId());
        bundle.putLong("accountKey=?", account.mId);
        navigate(R.id.account_email_filter_create, bundle);
    }

    /**
     * Handles the action mode buttons: delete asks for confirmation, button1 cancels through
     * handleBack, and button2 toggles select-all.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.bottom_btn_delete) {
                onDeleteClicked();
                return true;
            } else if (menuItem.getItemId() == android.R.id.button1) {
                handleBack();
                return true;
            } else if (menuItem.getItemId() == android.R.id.button2) {
                toggleSelectAll();
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // An existing mode is kept and its menu is not inflated again.
            if (actionMode != null) {
                return true;
            }
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.email_filter_action_mode_menu, menu);
            ((EditActionMode) actionMode).setButton(
                    android.R.id.button1,
                    getString(R.string.cancel),
                    null,
                    R.drawable.ic_close_normal);
            updateActionModeTitle();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets the next enterMultiSelect set up a fresh mode, since
            // onCreateActionMode skips setup while one is stored.
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return true;
        }
    }
}
