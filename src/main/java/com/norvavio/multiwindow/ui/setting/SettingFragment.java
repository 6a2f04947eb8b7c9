/*
 * Builds the settings list screen. Display entries come from the preference XML and get click
 * handlers from a view-model map of preference keys to navigation destination ids. One row per
 * non-virtual account is added under the "settings_account" category whenever the activity-scoped
 * account list changes. Clicks either navigate the activity-level controller or, in two-panel
 * layouts, mark a row selected and navigate the right-hand panel. The last selected key is kept in
 * SettingViewModel and restored in an idle callback after each account refresh, and the last
 * clicked account id goes into the activity view model's saved state; createViewModel relies on
 * mViewModel having been set in onCreatePreferences.
 */
package com.norvavio.multiwindow.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import androidx.navigation.NavOptions;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.android.email.R;
import com.velberia.email.activity.setup.AccountIconUtil;
import com.android.email.providers.Account;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.j18.J18ManagerKt;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;
import com.norvavio.multiwindow.ui.setting.viewmodel.SettingViewModel;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.norvavio.multiwindow.view.IPreferenceSelectable;
import com.norvavio.multiwindow.view.NavigationItemPreference;
import com.norvavio.multiwindow.view.SelectableTextPreference;

import java.util.List;
import java.util.Map;

public class SettingFragment extends BasePreferenceFragment {
    /**
     * Row currently highlighted; setSelected clears its highlight before switching to another row.
     */
    private IPreferenceSelectable mCurrentSelectPreference;
    private SettingViewModel mSettingViewModel;
    private PreferenceCategory mCategory;

    private ApplicationViewModel mViewModel;

    public static SettingFragment getInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);
        mSettingViewModel = getFragmentViewModel(SettingViewModel.class);
        //todo 使用共享viewModel进行传值
        mViewModel = getActivityViewModel(ApplicationViewModel.class);
        // Needs mSettingViewModel set above and the XML already loaded, so that findPreference can
        // locate the keys.
        initDisplayPreference();
    }

    @Override
    protected void createViewModel() {
        // Each new account list rebuilds or updates the account rows through createAccountList.
        mViewModel.getAccounts().observe(getViewLifecycleOwner(), this::createAccountList);
    }


    /**
     * 初始化左侧默认显示选项配置
     * todo key和id需要统一。?
     */
    private void initDisplayPreference() {
        Map<String, Integer> displayInfo = mSettingViewModel.getDisplayInfo();
        // Entries with an empty key, a null or zero destination id, or no matching preference on
        // screen are skipped, so only rows present in the XML get a handler.
        for(String key : displayInfo.keySet()){
            if (TextUtils.isEmpty(key)){
                continue;
            }
            Integer destinationId = displayInfo.get(key);
            if(destinationId == null || destinationId == 0){
                continue;
            }
            NavigationItemPreference preference = findPreference(key);
            if(preference == null){
                continue;
            }
            //添加点击监听器
            preference.setOnPreferenceClickListener(clickedPreference -> {
                //todo id后续需要调整
                if (destinationId == com.android.email.R.id.accountAdd) {
                    // In two-panel mode the right panel is reset to the welcome page first so it
                    // no longer shows the previous detail page.
                    if(PlatFormUtilKt.isPadOrJ18Extra(this, ScreenManagerKt::isShouldShowTwoPanel)){
                        // 如果当前展示为两个页面需要清空右侧列表
                        J18ManagerKt.clearAndNavigateToWelcome(getRightNavController().getRealNavController());
                    }
                    //todo 添加账号还需要优化 本地操作不会立即执行，延迟
                    if (getView() != null) {
                        // Posting defers the navigation to a later message on the view's thread,
                        // after the current click handling has finished.
                        getView().post(() -> getActivityNavController().navigate(destinationId,
                                null, getNavOptions()));
                    }
                } else {
                    NavControllerWrapper rightNavController = getRightNavController();
                    // Navigation is skipped when the right panel already shows this destination in
                    // two-panel mode, so repeated clicks do not push duplicate pages; in one-panel
                    // mode it always proceeds.
                    if (rightNavController.getCurrentDestination() == null
                            || rightNavController.getCurrentDestination().getId() != destinationId
                            || ScreenManagerKt.isShouldShowOnePanel(this)) {
                        setSelected(preference, destinationId,true);
                    }
                }
                //重置
                mSelectedId = -1;
                return true;
            });
        }
    }

    /**
     * 设置选中状态
     */
    private void setSelected(IPreferenceSelectable newPreference, Integer destinationId, boolean shouldNavigate) {
        // Null arrives when the idle handler's key matches no preference.
        if (newPreference == null) {
            return;
        }
        // Account rows are not in the display map, so the lookup in the idle handler gives them a
        // null destination; here it becomes the account settings page.
        if(newPreference instanceof SelectableTextPreference){
            // 如果发现目的地为null，则它应该是一个account的配置，目的地也需要更换
            if (destinationId == null) {
                destinationId = R.id.accountSettingWrapperFragment;
            }
        }
        if (mCurrentSelectPreference != null) {
            mCurrentSelectPreference.setSelected(false);
        }
        mCurrentSelectPreference = newPreference;
        mSettingViewModel.setLastSelectedKey(newPreference.getKey());
        // The highlight is drawn only in two-panel layouts, while the key is saved in every
        // layout.
        if(PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowTwoPanel)){
            mCurrentSelectPreference.setSelected(true);
        }
        if (shouldNavigate) {
            getRightNavController().navigate(destinationId, null, getNavOptions());
        }
    }

    private NavOptions getNavOptions() {
        return NavigationUtils.getPopupToRightOptions();
    }

    /**
     * 创建账户列表
     */
    @SuppressLint("RestrictedApi")
    private void createAccountList(List<Account> accountList) {
        // A null or empty list leaves the existing rows untouched.
        if (accountList == null || accountList.isEmpty()) {
            return;
        }
        mCategory = findPreference("settings_account");
        int size = accountList.size();
        //过滤了虚拟账号，所以大于1就代表着多个真实账号
        size = size > 1 ? size - 1 : size;
        if (size != mCategory.getPreferenceCount() - 1) {
            //创建时已经添加一个自定义的添加账号选项，所以需要-1
            //查找对应view
            Preference addAccount = mCategory.findPreference(getString(R.string.settings_add_account));
            addAccount.setOrder(1);
            mCategory.removeAll();
            mCategory.addPreference(addAccount);
        }

        String lastSelectedKey = mSettingViewModel.getLastSelectedKey();
        boolean isExist = false;
        // Existing rows keyed by email address get a new title; missing ones are created.
        for (int index = 0; index < accountList.size(); index++) {
            if (accountList.get(index).isVirtualAccount()) {
                continue;
            }
            String displayName = accountList.get(index).getDisplayName();
            String emailAddress = accountList.get(index).getEmailAddress();
            addAccountPreference(accountList.get(index).accountKey(), displayName, emailAddress, mCategory);
            if (TextUtils.equals(emailAddress, lastSelectedKey)) {
                isExist = true;
            }
        }
        // 如果配置文件存在还有不存在，不存在就清掉
        if (!isExist && lastSelectedKey != null && findPreference(lastSelectedKey) == null) {
            mSettingViewModel.setLastSelectedKey(null);
        }
        //避免冲突将多个设置好的任务放入交给主线程空闲时执行。
        Looper.getMainLooper().getQueue().addIdleHandler(
                new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        Context context = getContext();
                        // A null context means the fragment detached before the queue went idle,
                        // so nothing is selected.
                        if (context != null) {
                            // Dropped so that setSelected does not unset the row that was held
                            // before the rebuild.
                            mCurrentSelectPreference = null;
                            String selectKey = mSettingViewModel.getLastSelectedKey();
                            if (selectKey == null) {
                                selectKey = context.getString(R.string.settings_display);
                            }

                            // Navigation happens only in two-panel mode and only while the right
                            // panel is still on its welcome or root page, so a detail page the
                            // user opened is not replaced.
                            boolean shouldNavigate = PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowTwoPanel) && isRightWelcomeOrRoot();
                            setSelected((IPreferenceSelectable) findPreference(selectKey), mSettingViewModel.getDisplayInfo().get(selectKey), shouldNavigate);
                        }
                        return false;
                    }
                });

    }

    /**
     * 仅双面板需要 右侧fragment管理
     * 右侧当前页面是否为welcome页或根页面
     */
    private boolean isRightWelcomeOrRoot() {
        boolean isWelcome = getRightNavController().getCurrentDestination() != null && getRightNavController().getCurrentDestination().getId() == R.id.welcomeFragment;
        boolean isAccountAdd = getRightNavController().getCurrentDestination() != null && getRightNavController().getCurrentDestination().getId() == R.id.accountSettingWrapperFragment;
        // && binds before ||: true on the welcome page, or when the right stack has no previous
        // entry and the current page is not the account settings wrapper.
        return isWelcome || getRightNavController().getPreviousBackStackEntry() == null && !isAccountAdd;
    }

    /**
     * 更新账户条目标题, 不存在就添加一个新的
     */
    private void addAccountPreference(long serviceId, String displayName, String emailAddress,
                                      PreferenceCategory category) {
        if (category == null) {
            return;
        }
        //如果存在就直接更新title
        SelectableTextPreference ruleItemPreference = category.findPreference(emailAddress);
        // An existing row only gets its title refreshed; icon and summary stay as first set.
        if (ruleItemPreference != null) {
            ruleItemPreference.setTitle(displayName);
            return;
        }

        SelectableTextPreference textPreference = new SelectableTextPreference(mActivity);
        int iconId = AccountIconUtil.getAccountTypeIconID(emailAddress, mActivity);
        textPreference.setIcon(iconId);
        textPreference.setLayoutResource(R.layout.setting_account_text_preference);
        textPreference.setTitle(displayName);
        textPreference.setSingleLineTitle(true);
        textPreference.setSummary(emailAddress);
        // The email address is the key that createAccountList compares against the saved
        // last-selected key.
        textPreference.setKey(emailAddress);
        textPreference.setOrder(0);
        textPreference.setSelected(false);
        textPreference.setOnPreferenceClickListener(clickedPreference -> {
            if(isPadOrJ18()){
                NavControllerWrapper wrapper = getRightNavController();
                // A repeat click on the account already selected while its settings page is shown
                // is ignored.
                if (mSelectedId == serviceId && wrapper.getCurrentDestination().getId() == R.id.accountSettingWrapperFragment) {
                    //已选中且已显示，不再响应点击
                    return true;
                }
                //记录点击Id
                saveServiceId(serviceId);
                // The account id is stored before navigation starts.
                setSelected((SelectableTextPreference) clickedPreference, R.id.accountSettingWrapperFragment, true);
            }else {
                // 记录最后选中的id
                saveServiceId(serviceId);
                // In one-panel mode the account settings page opens through the activity
                // controller instead of the right panel.
                getActivityNavController().navigate(R.id.accountSettingWrapperFragment, null, NavigationUtils.getRightNavOptions().build());
            }
            return true;
        });
        //添加账号条目
        category.addPreference(textPreference);
    }

    /**
     * -1 means no account selected; display-entry clicks reset it to this value.
     */
    private long mSelectedId = -1;

    /**
     * 记录最后选中的id
     */
    private void saveServiceId(long serviceId) {
        mSelectedId = serviceId;
        // Also stored under "account_id_flag" in the activity-scoped view model's saved state,
        // where other screens sharing that view model can read it.
        mViewModel.getSavedStateHandle().set("account_id_flag", serviceId);
    }
}
