package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

/**
 * The manual setup's choice of the account's type (POP3, IMAP or Exchange), for the account that
 * {@link SetupData} holds (the provider setup screen's manual setup starts it): the choice becomes the
 * protocol of the account's servers, and the setup goes on to the server screen of that type with the
 * account. Written from its caller.
 */
public class AccountSetupAccountType extends AccountSetupActivity implements View.OnClickListener {

    public static void actionSelectAccountType(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, AccountSetupAccountType.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_setup_account_type);
        setTitleRes(R.string.account_setup_account_type_headline);
        findViewById(R.id.pop).setOnClickListener(this);
        findViewById(R.id.imap).setOnClickListener(this);
        findViewById(R.id.exchange).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String protocol = id == R.id.pop ? HostAuth.SCHEME_POP3
                : id == R.id.imap ? HostAuth.SCHEME_IMAP : HostAuth.SCHEME_EAS;
        Account account = SetupData.getAccount();
        HostAuth recvAuth = account.getOrCreateHostAuthRecv(this);
        recvAuth.setConnection(protocol, recvAuth.mAddress, recvAuth.mPort, recvAuth.mFlags);
        HostAuth sendAuth = account.getOrCreateHostAuthSend(this);
        sendAuth.setConnection(HostAuth.SCHEME_EAS.equals(protocol) ? protocol : HostAuth.SCHEME_SMTP,
                sendAuth.mAddress, sendAuth.mPort, sendAuth.mFlags);
        AccountSetupBasics.setFlagsForProtocol(account, protocol);
        com.velberia.email.activity.setup.SetupData setup =
                new com.velberia.email.activity.setup.SetupData(SetupData.getFlowMode(), account);
        setup.setAllowAutodiscover(SetupData.isAllowAutodiscover());
        if (HostAuth.SCHEME_EAS.equals(protocol)) {
            AccountSetupExchange.start(this, setup);
        } else {
            AccountSetupIncoming.launch(this, setup);
        }
        finish();
    }
}
