/*
 * Drives the bank-bill screen's custom action bar for the hosting activity. initCustomView must
 * run first: it binds the title, back and settings views and stores the activity that changeMode
 * and finishActivity rely on. changeMode sets the title, the back icon and whether settings is
 * visible for one of three screens; any other value changes nothing. The back button pops one
 * fragment, or ends the activity when the back stack is empty. The settings button opens the
 * settings fragment only once the protocol has been accepted, and otherwise shows a toast.
 */
package com.velberia.bankbill;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.emailcommon.utility.Utility;

public class BankBillActionBarController {

    public static final int BANK_CARD_LIST = 1;

    public static final int BANK_DETAIL_LIST = 2;

    public static final int BILL_CENTER_SETTING = 3;

    private View mCustomView;

    private TextView mActionBarTitle;

    private ImageView mBackButton;

    private ImageView mBillSetting;

    private Activity mActivity;

    /**
     * A null view leaves every field unset, so a non-null view is needed before changeMode or
     * finishActivity is called.
     */
    public void initCustomView(Activity activity, View view) {
        if (view != null) {
            mCustomView = view;
            mActivity = activity;
            mActionBarTitle = (TextView)mCustomView.findViewById(R.id.bill_actionbar_title);
            mBackButton = (ImageView)mCustomView.findViewById(R.id.bill_actionbar_back_btn);
            mBillSetting = (ImageView)mCustomView.findViewById(R.id.bill_actionbar_setting);
            mBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
            mBillSetting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The preference is read on every click, so accepting the protocol later takes
                    // effect without rebinding the listener.
                    boolean isProtocolChecked = BankBillsPreference.get(
                            mActivity.getApplicationContext()).isProtocolChecked();
                    if (isProtocolChecked) {
                        KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_07");
                        FragmentManager fragmentManager = mActivity.getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        Fragment fragment = new BillCenterSettingFragment();
                        // The settings fragment replaces the current one in the shared container
                        // and is pushed on the back stack, so back returns to the previous screen
                        // instead of closing the activity.
                        transaction.replace(R.id.bank_fragment_container, fragment);
                        transaction.addToBackStack("BillCenterSettingFragment");
                        // This commits even after the activity state was saved, at the cost that
                        // the transaction may be lost if that state is restored.
                        transaction.commitAllowingStateLoss();
                    } else {
                        Utility.showToast(mActivity.getApplicationContext(),
                                R.string.protocol_setting_toast);
                    }
                }
            });
        }
    }

    /**
     * Fragments call this once their view is ready; mode should be one of the three constants
     * above.
     */
    public void changeMode(int mode) {

        switch (mode) {
            case BANK_CARD_LIST:
                // Only the card list shows the settings button and the inbox-style back icon; the
                // other screens hide settings and use a plain back arrow.
                mBillSetting.setVisibility(View.VISIBLE);
                mActionBarTitle.setText(mActivity.getString(R.string.drawer_bank_bill));
                mBackButton.setImageResource(R.drawable.conversation_list_backgroup_actionbar_inbox);
                break;
            case BANK_DETAIL_LIST:
                mBillSetting.setVisibility(View.GONE);
                mActionBarTitle.setText(mActivity.getString(R.string.bank_card_detail));
                mBackButton.setImageResource(R.drawable.miui_actionbar_back);
                break;
            case BILL_CENTER_SETTING:
                mBillSetting.setVisibility(View.GONE);
                mActionBarTitle.setText(mActivity.getString(R.string.bill_center_setting));
                mBackButton.setImageResource(R.drawable.miui_actionbar_back);
            default:
                break;
        }
    }

    /**
     * With entries on the back stack one is popped at once (for example detail back to list); with
     * zero entries the activity finishes.
     */
    public void finishActivity() {
        FragmentManager fm = mActivity.getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            mActivity.finish();
        }
    }
}
