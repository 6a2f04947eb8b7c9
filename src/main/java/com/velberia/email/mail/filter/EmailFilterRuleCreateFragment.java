/*
 * Drives a screen for creating or editing a mail filter rule, which is a list of keyword
 * conditions plus a target mailbox. onCreate reads the rule id; loadRule then either restores the
 * rule and snapshots its conditions, or seeds a subject and a second condition. onInflateView2
 * pre-fills conditions from the account, sender and subject arguments and loads that account's
 * mailboxes, and bindViews wires the clicks. onViewCreated then builds the adapter and the action
 * bar. The account, mailbox list and chosen mailbox live in the activity-scoped view model, so
 * they survive a trip to the folder picker. The done icon is enabled only while every condition
 * has non-blank text and a mailbox is set.
 */
package com.velberia.email.mail.filter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.email.sdk.api.Contact2;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.FilterCondition;
import com.android.emailcommon.provider.FilterRule;
import com.android.emailcommon.provider.Mailbox;
import com.norvavio.multiwindow.bean.UiMailbox;
import com.velberia.email.statistics.event.FilterRuleEvent;
import com.velberia.mail.utils.ActionBarUtils;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.android.email.databinding.FragmentEmailFilterRuleCreateBinding;

import com.norvavio.multiwindow.filterrule.viewmodel.FilterRuleViewModel;

import com.velberia.email.mail.filter.adapter.EmailFilterRuleAdapter;
import com.velberia.email.mail.filter.viewmodel.EmaiLFilterViewModel;
import com.velberia.email.mail.filter.viewmodel.EmailFilterRuleCreateViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.norvavio.multiwindow.utils.KeyboardUtil;
import miuix.appcompat.app.WpsAlertDialog;
import statistics.StatisticsTracker;
import util.ToastUtils;

public class EmailFilterRuleCreateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Raw list of FilterCondition shared with the adapter. Each add or remove changes it in place
     * and then hands it back through setConditions so the list redraws.
     */
    private List conditions;
    /**
     * Copies (id, type, content) of the conditions as loaded, made before any edit so the save
     * step can compare old against new; stays null in create mode.
     */
    private List originalConditions;
    /**
     * Set as soon as a rule id argument is present, even if the rule then fails to load.
     */
    private boolean isEditMode = false;
    FragmentEmailFilterRuleCreateBinding binding;
    RecyclerView recyclerView;
    ScrollView scrollView;
    private FilterRule filterRule;
    private FilterRuleViewModel ruleViewModel;
    private EmailFilterRuleCreateViewModel filterStateViewModel;
    private EmaiLFilterViewModel activityViewModel;

    private long accountId;
    private long ruleId;

    private EmailFilterRuleAdapter conditionAdapter;

    /**
     * Set only in edit mode, and only by adding or removing a condition; text edits go through
     * inputCheckListener and leave it untouched.
     */
    private boolean hasChanged = false;

    /**
     * Each item click from the adapter removes the condition at that position after a bounds
     * check. hasChanged is set first, even when removeCondition refuses to drop the last remaining
     * condition.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isEditMode) {
                hasChanged = true;
            }
            if (position >= 0 && position < conditions.size()) {
                removeCondition(position);
                updateEndActionState();
            }
        }
    };

    /**
     * FilterRuleViewModel is scoped to this fragment, while EmaiLFilterViewModel is scoped to the
     * activity so the mailbox chosen on another screen is visible here.
     */
    private void initViewModel() {
        ruleViewModel = getFragmentViewModel(FilterRuleViewModel.class);

        activityViewModel = getActivityViewModel(EmaiLFilterViewModel.class);
    }

    /**
     * Called by the adapter when a condition's text changes, so the done icon tracks validity
     * while the user types.
     */
    private EditTextInputCheck inputCheckListener = new EditTextInputCheck() {
        @Override
        public void onInputChanged() {
            updateEndActionState();
        }
    };

    public interface EditTextInputCheck {
        void onInputChanged();
    }

    /**
     * Reads conditionAdapter and the action bar end view, so it must only run after
     * initRecyclerView and initActionBar have both run.
     */
    private void updateEndActionState() {
        View endIconWidget = mActionBarView.getEndView();
        endIconWidget.setEnabled(isInputValid());
        endIconWidget.setContentDescription(
                isInputValid() ? getString(R.string.done_action)
                        : getString(R.string.email_filter_continue_add_rule_first)
        );
    }

    /**
     * Caps the list at 10 conditions. A new condition defaults to subject-include, and curEditItem
     * is set to the new size: with 3 conditions, adding one makes 4 and curEditItem becomes 4.
     */
    private void addConditionItem() {
        if (isEditMode) {
            hasChanged = true;
        }
        if(conditions.size() < 10){
            FilterCondition condition = new FilterCondition();
            condition.setType(FilterCondition.TYPE_THEME_INCLUDE);
            conditions.add(condition);
            filterStateViewModel.curEditItem = conditions.size();
            conditionAdapter.setConditions(conditions);
            updateEndActionState();
        }else{
            ToastUtils.showToast(getResources().getQuantityString(R.plurals.email_filter_rule_max_tips, 10, 10), android.widget.Toast.LENGTH_SHORT);
        }
    }

    /**
     * Checks the adapter's list rather than the field. Content that is null, empty or
     * whitespace-only fails; an empty list passes the keyword check, so only the mailbox matters
     * then.
     */
    private boolean isInputValid() {
        boolean mailboxValid = activityViewModel.mMailBox != null;
        boolean keywordsValid = true;
        for (FilterCondition condition : conditionAdapter.getConditions()) {
            if (TextUtils.isEmpty(condition.getContent()) ||
                    condition.getContent().trim().isEmpty()) {
                keywordsValid = false;
                break;
            }
        }
        return keywordsValid && mailboxValid;
    }

    /**
     * Only the positive button deletes; cancel just dismisses the dialog.
     */
    private void showDeleteRuleDialog() {
        new WpsAlertDialog.Builder(getContext())
                .setTitle(R.string.email_filter_delete_rule)
                .setMessage(getString(R.string.email_filter_delete_rule_warning))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    deleteRule(dialog, which);
                })
                .show();
    }

    /**
     * Returns the first mailbox of the loaded list, or null when nothing has loaded yet or the
     * account has no local mailboxes.
     */
    private Mailbox getSelectedMailbox() {
        if (activityViewModel.mMailBoxes != null && activityViewModel.mMailBoxes.size() > 0) {
            return (Mailbox) activityViewModel.mMailBoxes.get(0);
        }
        return null;
    }

    private void initActionBar() {
        // 仅显示标题
        getAppCompatActionBar().setDisplayOptions(8);
        ActionBarUtils.setupActionBar(getAppCompatActionBar());
        setStartIcon(R.drawable.ic_close_normal, getString(R.string.cancel));
        setEndIcon(R.drawable.ic_done_normal, getString(R.string.done_action));
        // The done icon starts disabled unless the pre-filled conditions and mailbox already pass
        // isInputValid.
        updateEndActionState();
    }

    /**
     * Stable ids plus the shared state model let the adapter keep track of which condition row is
     * highlighted across the redraws after add and remove.
     */
    private void initRecyclerView() {
        conditionAdapter = new EmailFilterRuleAdapter();
        conditionAdapter.setHasStableIds(true);
        conditionAdapter.setConditions(conditions);
        conditionAdapter.setmEditTextChecker(inputCheckListener);
        conditionAdapter.setOnItemClickListener(itemClickListener);
        conditionAdapter.setmEmailFilterRuleCreateViewModel(filterStateViewModel);
        recyclerView.setAdapter(conditionAdapter);
    }

    private void initFromArguments() {
        //解析参数中的账户、发件人和主题，预填过滤条件
        long accountId = getArguments().getLong("account", -1);
        // Skipped when coming back from the folder picker: onResume clears that flag only after
        // the view is rebuilt, so the user's folder choice and edited conditions are not
        // overwritten by the arguments.
        if (accountId != -1 && !filterStateViewModel.isChooseFolderButtonClicked()) {
            //如果当前创建与上次创建不是同一个账户需要清除
            if (activityViewModel.mAccount != null &&
                    activityViewModel.mAccount.mId != accountId) {
                activityViewModel.clear();
            }
            activityViewModel.mAccount = Account.restoreAccountWithId(getContext(), accountId);
            String sender = getArguments().getString("from");
            String subject = getArguments().getString("subject");
            if (!TextUtils.isEmpty(subject)) {
                ((FilterCondition) (conditions.get(0))).setContent(subject);
            }
            // The sender only goes in when a second condition exists. It turns that slot into a
            // sender-include condition holding just the parsed address.
            if (!TextUtils.isEmpty(sender) && conditions.size() > 1) {
                ((FilterCondition) (conditions.get(1))).setType(FilterCondition.TYPE_SENDER_INCLUDE);
                ((FilterCondition) (conditions.get(1))).setContent(Contact2.Companion.fromAddress(sender).getAddress());
            }
            //加载对应邮箱的文件夹
            final LiveData<List<UiMailbox>> liveData =
                    ruleViewModel.getLocalMailboxes(activityViewModel.mAccount.mId);
            // The observer removes itself after its first delivery, so later changes to the
            // mailbox table do not reset the selection. On that delivery it always selects the
            // first mailbox.
            liveData.observe(getViewLifecycleOwner(), new Observer<List<UiMailbox>>() {
                @Override
                public void onChanged(List<UiMailbox> mailboxes) {
                    activityViewModel.mMailBoxes = mailboxes;
                    activityViewModel.mMailBox = getSelectedMailbox();
                    if (activityViewModel.mMailBox != null ) {
                        binding.imgFolder.setImageResource(R.drawable.ic_choosed);
                        binding.tvFolderName.setText(activityViewModel.mMailBox.mDisplayName);
                        binding.tvFolderName.setContentDescription(activityViewModel.mMailBox.mDisplayName + getResources().getString(R.string.folder));
                    }
                    updateEndActionState();
                    //数据加载完成删除监听
                    liveData.removeObserver(this);
                }
            });
        }
    }

    /**
     * A rule id other than -1 means edit mode: load the rule, fetch its conditions by condition
     * key and its mailbox by local mailbox key, then copy each condition into originalConditions.
     * Otherwise it seeds two conditions and sets curEditItem to 1, the index of the second.
     */
    private void loadRule(long ruleId) {
        if (ruleId != -1) {
            //进入编辑页面上报
            StatisticsTracker.getInstance().track(new FilterRuleEvent("editrules", EventId.emptyString));
            isEditMode = true;
            filterRule = EmailContent.restoreContentWithId(getContext(), FilterRule.class,
                    FilterRule.CONTENT_URI, FilterRule.CONTENT_PROJECTION, ruleId);
            if (filterRule != null) {
                originalConditions = new ArrayList();
                conditions = ruleViewModel.getFilterRuleConditionList(filterRule.getConditionKey());
                activityViewModel.mMailBox =
                        Mailbox.restoreMailboxWithId(getContext(), filterRule.getLocalMailboxKey());
                for (FilterCondition condition : (List<FilterCondition>) conditions) {
                    FilterCondition originalCondition = new FilterCondition();
                    originalCondition.mId = condition.mId;
                    originalCondition.setType(condition.getType());
                    originalCondition.setContent(condition.getContent());
                    originalConditions.add(originalCondition);
                }
            }
        } else {
            conditions = new ArrayList<>();
            filterStateViewModel.curEditItem = 1;
            FilterCondition subjectCondition = new FilterCondition();
            subjectCondition.setType(FilterCondition.TYPE_THEME_INCLUDE);
            FilterCondition senderCondition = new FilterCondition();
            senderCondition.setType(0);

            //默认选中已加载文件夹中的第一个
            activityViewModel.mMailBox = getSelectedMailbox();
            conditions.add(subjectCondition);
            conditions.add(senderCondition);
        }
    }

    /**
     * Repeats the folder icon and name setup from the mailbox observer, because on a return from
     * the folder picker that observer is never registered.
     */
    private void bindViews() {
        this.scrollView = binding.scrollView;
        this.recyclerView = binding.listAddRule;
        View deleteContainer = binding.llAddConditionAndMailbox;
        View deleteImageView = binding.llEditDeleteRule;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.llChooseFolder.setOnClickListener(this);
        deleteContainer.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
        if (activityViewModel.mMailBox != null) {
            binding.imgFolder.setImageResource(R.drawable.ic_choosed);  //设置icon
            binding.tvFolderName.setText(activityViewModel.mMailBox.mDisplayName);
            binding.tvFolderName.setContentDescription(activityViewModel.mMailBox.mDisplayName + getResources().getString(R.string.folder));
        }
        if (ruleId == -1) {
            //创建页面不显示删除按钮，调整底部的布局外边距
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deleteContainer.getLayoutParams();
            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.email_filter_condition_recycle_view_margin_end_no_delete_bottom));
            deleteContainer.setLayoutParams(params);
        }
        if (isEditMode) {
            setTitle(R.string.email_filter_edit_rule);
            deleteImageView.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.email_filter_add_new_rule);
            deleteImageView.setVisibility(View.GONE);
        }
        if (activityViewModel.mMailBox != null) {
            // The end icon is only forced visible when a mailbox is already known; its enabled
            // state is still set by updateEndActionState.
            setEndIconVisible(true);
        }
    }

    /**
     * Reached only through the delete dialog, which onClick opens only when filterRule is
     * non-null. Deletion is keyed by the rule id, with the account id taken from the arguments.
     */
    private void deleteRule(DialogInterface dialog, int which) {
        String[] whereArgs = new String[]{
                String.valueOf(filterRule.mId)
        };
        ruleViewModel.deleteFilterRule(whereArgs, accountId);
        StatisticsTracker.getInstance().track(new FilterRuleEvent("delrules", EventId.emptyString));
        popBackStack();
    }

    /**
     * Keeps at least one condition. curEditItem is shifted so the same row stays highlighted: with
     * 4 conditions and curEditItem 2, removing position 0 makes it 1, while removing position 3
     * leaves it at 2.
     */
    private void removeCondition(int position) {
        //不允许条件列表减少至0个元素
        if (conditions.size() > 1) {
            if (position < filterStateViewModel.curEditItem) {
                //被删除的关键字项小于被选中的关键字项，被选中的关键字项上移一行
                filterStateViewModel.curEditItem--;
            } else if (position == filterStateViewModel.curEditItem) {
                //被删除的关键字项等于被选中的关键字项，选中移除后的最后一项
                filterStateViewModel.curEditItem = conditions.size() - 1;
            }
            conditions.remove(position);
            conditionAdapter.setConditions(conditions);
        }
    }

    /**
     * Clears the activity-scoped mailbox so the next time this screen opens, it does not start
     * with the cancelled choice.
     */
    @Override
    public void startIconClick(View startIconWidget) {
        super.startIconClick(startIconWidget);
        //取消时清理邮箱选择
        activityViewModel.mMailBox = null;
    }

    /**
     * Does nothing while input is invalid. Edit mode passes both the snapshot and the current list
     * plus hasChanged. Create mode takes the adapter's list and uses the selected account and
     * mailbox. The toast and back navigation happen whether or not creation reported success.
     */
    @Override
    public void endIconClick(View endIconWidget) {
        super.endIconClick(endIconWidget);

        if (isInputValid()) {
            if (isEditMode) {
                filterStateViewModel.saveFilterRuleContentValue(filterRule, activityViewModel,
                        originalConditions, conditions, hasChanged);
            } else {
                //创建
                conditions = conditionAdapter.getConditions();
                boolean res = ruleViewModel.createFilterRule(activityViewModel.mAccount.mId,
                        activityViewModel.mMailBox.mDisplayName,
                        activityViewModel.mMailBox.mId, conditions);
                //创建成功上报
                if(res) {
                    StatisticsTracker.getInstance().track(new FilterRuleEvent("confirmrules", EventId.emptyString));
                }
            }
            ToastUtils.showToastRes(R.string.emial_filter_create_hint);
            popBackStack();
        }
    }

    /**
     * The state model and initViewModel must come before loadRule, which writes curEditItem and
     * uses both the rule and activity models. Resize mode shrinks the window for the keyboard so
     * the lower controls stay reachable.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterStateViewModel = getFragmentViewModel(EmailFilterRuleCreateViewModel.class);
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViewModel();
        accountId = getArguments().getLong("accountKey=?");
        // A missing rule id defaults to -1, which loadRule and bindViews treat as create mode.
        ruleId = getArguments().getLong("FilterRule", -1);
        loadRule(ruleId);
    }

    /**
     * The binding is inflated first because initFromArguments' observer and bindViews both write
     * into it.
     */
    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onInflateView2(inflater, container, savedInstanceState);
        binding = FragmentEmailFilterRuleCreateBinding.inflate(inflater, container, false);
        initFromArguments();
        bindViews();
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideSoftInput(getActivity());
    }

    /**
     * After a return from the folder picker, the scroll to the bottom is posted so it runs after
     * layout, when the full content height is known. The guard covers a view or activity gone by
     * then. The flag is cleared so later resumes neither scroll nor block argument parsing.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (filterStateViewModel.isChooseFolderButtonClicked()) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (null == scrollView || null == thisActivity
                            || EmailFilterRuleCreateFragment.this.isDetached()) {
                        return;
                    }
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);//滚动到最下面
                }
            });
            filterStateViewModel.setChooseFolderButtonClicked(false);

            KeyboardUtil.hideSoftInput(getActivity());
        }
    }

    /**
     * The adapter is created before the action bar because initActionBar calls
     * updateEndActionState, which reads the adapter.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        initActionBar();
    }

    /**
     * Opening the folder picker sets the return flag and clears the highlighted condition (-1)
     * before navigating. Adding a condition matches either the text view id or the whole add
     * container.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_choose_folder) {
            filterStateViewModel.setChooseFolderButtonClicked(true);
            filterStateViewModel.curEditItem = -1;
            navigate(R.id.local_folder_create);
        } else if (id == R.id.tv_add_filter_key_word || v == binding.llAddConditionAndMailbox) {
            addConditionItem();
        } else if (id == R.id.ll_edit_delete_rule) {
            if (filterRule != null) {
                showDeleteRuleDialog();
            }
        }
    }

    /**
     * The system action bar holds the start and end icons set in initActionBar; the fragment's own
     * action bar is turned off.
     */
    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_gray;
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }
}
