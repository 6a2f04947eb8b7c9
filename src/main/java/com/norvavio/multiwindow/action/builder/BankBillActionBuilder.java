/*
 * Builds the action chain for an intent that asks to open the bank-bill list: it requires an
 * available account, then navigates the left pane.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import com.android.email.R;
import com.norvavio.multiwindow.action.chain.ActionChain;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.main.MainFragment;

/**
 * 当收到的请求指定打开账单时处理过程
 */

public class BankBillActionBuilder implements OnActionBuilder {

    @Override
    public void onBuild(Intent intent, String dataType, ActionChain chain) {
        // The intent's extras, which may be null, become the bundle for the bank-bill destination
        // reached inside MainFragment.
        chain.setNeedAccountAvailable(true)
                .append(new IDActionNavigateNode(HandlerHost.LEFT, MainFragment.class)
                .setActionId(R.id.bankBillFragment).setBundle(intent.getExtras()));
    }
}
