package com.sonyericsson.email.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.email.R;
import com.android.email.activity.setup.AccountSetupBasics;

/**
 * The branded accounts list: the mail domains this build presets (R.array.branded_account_domains), one row each;
 * the row picked starts a new account with that domain's address. Unregistered: only StartSetupAccount opens it.
 */
public class BrandedAccountsList extends Activity implements AdapterView.OnItemClickListener {
    private static final String EXTRA_NO_ACCOUNTS = "NO_ACCOUNTS";

    /** Whether this build presets any branded account. */
    public static boolean checkBrandAccountSettings(Context context) {
        return context.getResources().getStringArray(R.array.branded_account_domains).length > 0;
    }

    public static void actionSetupAccount(Activity fromActivity, boolean noAccounts) {
        Intent i = new Intent(fromActivity, BrandedAccountsList.class);
        i.putExtra(EXTRA_NO_ACCOUNTS, noAccounts);
        fromActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.branded_account_domains)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountSetupBasics.actionDefinedNewAccount(this, "@" + parent.getItemAtPosition(position));
        finish();
    }
}
