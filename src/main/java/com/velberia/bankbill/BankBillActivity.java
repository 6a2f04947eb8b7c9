/*
 * Hosts the bank-bill fragments in a single container. onCreate installs the custom action bar
 * layout and hands its view to the shared controller. It logs a statistics event when launched
 * from a notification and shows the card list as the first screen. Fragments reach the controller
 * through getActionBarController to switch the title mode.
 */
package com.velberia.bankbill;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;

import miui.app.Activity;

public class BankBillActivity extends Activity {

    private BankBillActionBarController mActionBarController = new BankBillActionBarController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_bill_layout);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Showing only the custom option hides the default title and home icon, leaving just
            // the custom layout.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.bank_bills_action_bar);
            // Without an action bar the controller stays unbound.
            mActionBarController.initCustomView(this, actionBar.getCustomView());
        }
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("is_from_notification", false)) {
            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_10");
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new BankCardListFragment();
        // replace clears any fragment already in the container, and the transaction is not put on
        // the back stack, so back on the list finishes the activity.
        transaction.replace(R.id.bank_fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       return super.dispatchTouchEvent(ev);
    }

    public BankBillActionBarController getActionBarController() {
        return mActionBarController;
    }
}
