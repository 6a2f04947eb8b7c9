/*
 * Lists the names of every account of type com.android.ldap held by AccountManager. Tapping a row
 * starts LDAPClientSettings with an edit-account action and the tapped account's name as the
 * "account" extra. The indicator area is updated for the current orientation on create and again
 * on each configuration change.
 */
package com.android.email.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.email.EmailUtility;
import com.android.email.R;
import com.android.email.activity.setup.LDAPClientSettings;

import java.util.ArrayList;

public class LDAPAccountsList extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ldap_accounts_list);

        EmailUtility.updateIndicatorArea(this, getResources().getConfiguration().orientation);
        // The array is final so the click listener can index it later.
        final Account[] accounts = AccountManager.get(this).getAccountsByType("com.android.ldap");

        if (accounts != null) {
            ArrayList<String> arLdapAccount = new ArrayList<String>();
            // The list keeps the same order as the accounts array, so a row position is also an
            // index into accounts.
            for (Account account : accounts) {
                String targetAddress = account.name;
                arLdapAccount.add(targetAddress);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.insert_quick_response_white, arLdapAccount);
            ListView list = (ListView)findViewById(R.id.ldaplist);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(LDAPAccountsList.this, LDAPClientSettings.class);
                    intent.setAction("com.android.email.EDIT_ACCOUNT_LDAP");
                    // The position indexes accounts directly, which relies on the order kept
                    // above; a null entry starts the screen with no "account" extra.
                    if (accounts[position] != null) {
                        intent.putExtra("account", accounts[position].name);
                    }
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the indicator area for the new orientation.
        EmailUtility.updateIndicatorArea(this, newConfig.orientation);
    }
}
