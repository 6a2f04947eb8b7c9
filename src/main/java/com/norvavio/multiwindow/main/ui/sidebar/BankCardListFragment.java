/*
 * Shows the sidebar's bank bill screen. It reads the account list from the activity-wide view
 * model, decides whether to start bill parsing, and switches between four panels: enable parsing,
 * parsing in progress, no bills, and the bill list. Bill data arrives through the fragment view
 * model's LiveData into mBillList, which the adapter reads. A content observer on the bill URI and
 * a BankBillsService status listener both trigger a fresh query. Detail, protocol and settings
 * pages open in the right-hand navigation controller, and both listeners live from onViewCreated
 * to onDestroyView.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

import com.android.email.R;
import com.android.email.databinding.BankCardListLayoutBinding;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.bankbill.BankBill;
import com.velberia.bankbill.BankBillsPreference;
import com.velberia.bankbill.BankBillsService;
import com.velberia.bankbill.BankCardListAdapter;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.emailcommon.utility.Utility;
import com.android.email.providers.Account;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.main.viewmode.BankCardViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.utils.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

public class BankCardListFragment extends BaseFragment {

    public static String PROTOCOL_URL = "https://app.mailvendor.example/html/billParseProtocol/billParseProtocol.html";
    /**
     * Set in onInflateView2 and set to null in onDestroyView; the status listener reads it, which
     * is why that listener is removed before this field is cleared.
     */
    BankCardListLayoutBinding mBinding = null;

    private BankCardViewModel mViewModel;

    private BankCardListAdapter mAdapter;
    /**
     * Shared by reference with mAdapter, so it is cleared and refilled in place rather than
     * replaced; each element is itself a list of BankBill.
     */
    private final ArrayList<ArrayList<BankBill>> mBillList = new ArrayList<>();

    /**
     * Callbacks of mBillObserver are dispatched through this handler.
     */
    public Handler mHandler = new Handler();
    private BankBillsService.IProcessListener mStatusListener;
    private List<Account> mAccounts;

    /**
     * Re-runs the bill query whenever the bill notification URI changes; registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    private final ContentObserver mBillObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            executeQuery();
        }
    };

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView reads mBinding, so the binding has to be inflated before it runs.
        mBinding = BankCardListLayoutBinding.inflate(inflater,container,false);
        initView();
        return mBinding.getRoot();
    }

    private void initView() {
        setTitle(R.string.drawer_bank_bill);
        setStartContentDescription(getString(R.string.mi_slide_menu));
        setEndIcon(R.drawable.ic_setting, getString(R.string.menu_settings));
        mBinding.protocolText.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url_web", PROTOCOL_URL);
            bundle.putString("actionbar_title_text",
                    getString(R.string.service_protocol_title));
            if(getRightNavController() != null) {
                getRightNavController().navigate(R.id.onlyWebViewFragment, bundle,
                        getNavOptions());
            }
        });
        // The protocol box starts selected; each click flips it, copies the new value into the
        // import button's enabled state and persists it in BankBillsPreference.
        mBinding.checkProtocol.setSelected(true);
        mBinding.checkProtocol.setOnClickListener(view -> {
            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_05");
            BankBillsPreference preference = BankBillsPreference.get(thisActivity);
            boolean selected = !mBinding.checkProtocol.isSelected();
            mBinding.checkProtocol.setSelected(selected);
            mBinding.importButton.setEnabled(selected);
            preference.setProtocolChecked(selected);
        });
        mBinding.importButton.setOnClickListener(view -> {
            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_06");
            // Stores the bill settings for the current accounts, shows the parsing panel at once,
            // then asks the service to filter bill mail; progress comes back through
            // mStatusListener.
            mViewModel.updateBillPreference(mAccounts);
            updateBankBillView(true , false);
            BankBillsService.processFilterBillMail(getApplicationContext(), true);
        });

        // The adapter holds mBillList itself, which is why the LiveData observer mutates that list
        // and then calls notifyDataSetChanged.
        mAdapter = new BankCardListAdapter(thisActivity, mBillList);
        mBinding.bankCardList.setAdapter(mAdapter);
        mBinding.bankCardList.setOnItemClickListener((parent, view1, position, id) -> {
            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_11");
            Bundle bundle = new Bundle();
            // The detail page receives only the clicked row index, under the key
            // bank_bill_detail_click.
            bundle.putInt("bank_bill_detail_click", position);
            if(getRightNavController() != null) {
                getRightNavController().navigate(R.id.bankCardDetailFragment, bundle,
                        getNavOptions());
            }
        });
    }

    /**
     * Used by every right-pane navigation in this class: launchSingleTop avoids stacking a second
     * copy of the target, and popUpTo(nav_right, inclusive) pops the right pane's stack including
     * nav_right before the new destination is pushed.
     */
    private NavOptions getNavOptions() {
        return NavigationUtils.getNavOptions().setLaunchSingleTop(true)
                .setPopUpTo(R.id.nav_right, true).build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel= getFragmentViewModel(BankCardViewModel.class);

        // Every emission of the account list re-evaluates the screen: null leaves it, otherwise
        // initComponents runs again and may start another parse.
        getActivityViewModel(ApplicationViewModel.class).getAccounts().observe(
                getViewLifecycleOwner(), accounts ->{
                    if(accounts == null){
                        navigateUp();
                    } else {
                        mAccounts = accounts;
                        initComponents();
                    }
                });

        // The null check keeps a single listener per view; onDestroyView unregisters it and resets
        // the field, so the next view registers a new one.
        if(mStatusListener == null) {
            mStatusListener = status -> {
                // Refreshes only while the enable-parsing panel is hidden. Statuses 1 to 4 all
                // re-query, and statuses 2, 3 and 4 also show their matching error string as a
                // toast.
                if (mBinding.plsParseBillArea.getVisibility() != View.VISIBLE) {
                    if (status == 1 || status == 2
                            || status == 4
                            || status == 3) {
                        executeQuery();
                    }
                }
                String message = null;
                switch (status) {
                    case 2:
                        message = getString(R.string.network_invaild);
                        break;
                    case 3:
                        message = getString(R.string.fetch_bank_sender_list_failure);
                        break;
                    case 4:
                        message = getString(R.string.interact_with_server_error);
                        break;
                }
                if (message != null) {
                    Utility.showToast(message);
                }
            };
            BankBillsService.registProcessListener(mStatusListener);
        }

        getApplicationContext().getContentResolver().registerContentObserver(
                EmailContent.Message.NOTIFIRE_BILL_URI,false, mBillObserver
        );

        // Replaces the shared list's contents and redraws with isParsing false, so any emission
        // leaves the parsing panel and shows the list, the empty state or the enable-parsing
        // panel.
        mViewModel.getBankBillLiveData().observe(getViewLifecycleOwner(), bankBillBeans -> {
            mBillList.clear();
            if (bankBillBeans != null && bankBillBeans.size() > 0) {
                mBillList.addAll(bankBillBeans);
                mAdapter.notifyDataSetChanged();
            }
            updateBankBillView(false, PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowTwoPanel));
        });
    }

    /**
     * Forces the protocol flag on, then parses when the settings page set the bind-switch-changed
     * flag or no bills are loaded. Example: the first account emission with an empty mBillList
     * gives isParsing true, so the parsing panel shows, the flag is reset and the service is
     * started.
     */
    private void initComponents() {
        BankBillsPreference preference = BankBillsPreference.get(thisActivity);
        preference.setProtocolChecked(true);
        boolean isParsing = preference.isBindSwitchChanged() || mBillList.size() == 0;
        updateBankBillView(isParsing, PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowTwoPanel));
        if (isParsing) {
            preference.setBindSwitchChanged(false);
            BankBillsService.processFilterBillMail(thisActivity, true);
        }
    }

    /**
     * Each branch sets all five views, so exactly one of the four panels stays visible and nothing
     * from an earlier state remains. With no account switched on, the enable-parsing panel wins
     * whatever isParsing is. In two-panel mode an empty result opens the bill center settings
     * instead of showing the arrow.
     */
    private void updateBankBillView(boolean isParsing , boolean isTwoPanel) {
        //是否已有开启解析的邮箱
        boolean isHashSwitchOn = (mAccounts != null && mViewModel.isAnyOneOn(mAccounts));
        //是否已有账单数据
        boolean isHasBillList = mBillList.size() != 0;
        if (isHashSwitchOn) {
            if (isParsing) {
                mBinding.plsParseBillArea.setVisibility(View.GONE);
                mBinding.noBillArea.setVisibility(View.GONE);
                mBinding.parseBillArea.setVisibility(View.VISIBLE);
                mBinding.bankCardList.setVisibility(View.GONE);
                mBinding.noBillArrow.setVisibility(View.GONE);
            } else {
                mBinding.plsParseBillArea.setVisibility(View.GONE);
                mBinding.parseBillArea.setVisibility(View.GONE);
                if (isHasBillList) {
                    mBinding.noBillArea.setVisibility(View.GONE);
                    mBinding.bankCardList.setVisibility(View.VISIBLE);
                    mBinding.noBillArrow.setVisibility(View.GONE);
                } else {
                    mBinding.noBillArea.setVisibility(View.VISIBLE);
                    mBinding.bankCardList.setVisibility(View.GONE);
                    if (isTwoPanel) {
                        mBinding.noBillArrow.setVisibility(View.GONE);
                        this.intentToBillCenter();
                    } else {
                        mBinding.noBillArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            mBinding.plsParseBillArea.setVisibility(View.VISIBLE);
            mBinding.noBillArea.setVisibility(View.GONE);
            mBinding.parseBillArea.setVisibility(View.GONE);
            mBinding.bankCardList.setVisibility(View.GONE);
            mBinding.noBillArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the first non-null account list arrives, so earlier observer or status
     * callbacks are dropped.
     */
    private void executeQuery() {
        if(mAccounts != null) {
            mViewModel.executeQuery(mAccounts);
        }
    }

    @Override
    public void startIconClick(View startIcon) {
        // On pad or J18 layouts the right pane is also reset to the welcome page after leaving.
        navigateUp();
        if (isPadOrJ18() && getRightNavController() != null) {
            getRightNavController().navigate(R.id.welcomeFragment, null, getNavOptions());
        }
    }

    @Override
    public void endIconClick(View endIcon) {
        // The settings page stays closed until the protocol has been accepted.
        if (!BankBillsPreference.get(thisActivity).isProtocolChecked()){
            Utility.showToast(R.string.protocol_setting_toast);
            return;
        }
        KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_07");
        openBillCenter();
    }

    private void openBillCenter() {
        NavControllerWrapper wrapper = getRightNavController();
        if(wrapper != null) {
            wrapper.navigate(R.id.bank_card_to_bill_center_setting,
                    null, getNavOptions());
        }
    }
    private void intentToBillCenter() {
        NavControllerWrapper wrapper = getRightNavController();
        if (wrapper != null) {
            NavDestination navDestination = wrapper.getCurrentDestination();
            // updateBankBillView can run on every LiveData emission, so this check stops the
            // settings page from being pushed again while it is already showing.
            if (navDestination != null && navDestination.getId() == R.id.billCenterSettingWrapper) {
                return;
            }
            wrapper.navigate(R.id.bank_card_to_bill_center_setting,
                    null, getNavOptions());
            // In one-panel mode the welcome placeholder is then pushed on the same controller.
            if (ScreenManagerKt.isShouldShowOnePanel(this)) {
                wrapper.navigate(R.id.welcomeFragmentPlaceHolder);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are removed before mBinding is set to null, so late status callbacks
        // cannot reach a released view.
        if (mStatusListener != null) {
            BankBillsService.unregistProcessListener(mStatusListener);
            mStatusListener = null;
        }
        getApplicationContext().getContentResolver().unregisterContentObserver(mBillObserver);
        mBinding = null;
    }
}
