/*
 * Lets users of Korean carrier builds pick a mail provider before account setup. The list shows
 * provider names chosen by carrier, followed by a manual-input entry. Tapping a provider opens
 * AccountSetupBasics with the provider name, and the last entry starts plain manual setup. State
 * is shared with the other setup screens through SetupData: its flow mode decides whether this
 * screen closes or redirects at once, and it carries the account and the authenticator response.
 * finish reports a cancellation to that response when one came in with the intent.
 */
package com.android.email.activity.setup;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.MessageCompose;
import com.android.email.ui.MailActivity;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class AccountSetupBasicsChoiceProviderForKOR
        extends ListActivity {
    /**
     * Set when the launching intent carried an authenticator response, so finish reports the
     * cancel back to it.
     */
    private boolean mReportAccountAuthenticatorError;

    /**
     * Display names shown in order for SKT builds; each name is also a key in mProviderDomains.
     */
    private static final String[] mProvidersForSKT = new String[] {
        "NATE", "Naver", "Daum", "Gmail", "Yahoo", "Hotmail",
    };

    private static final String[] mProvidersForLGT = new String[] {
        "Hotmail", "Naver", "Daum", "Gmail", "Yahoo",
    };

    /**
     * Maps each provider name to its mail domains, filled by an initializer block of an anonymous
     * HashMap subclass, which is why it declares serialVersionUID.
     */
    public static final HashMap<String, String[]> mProviderDomains = new HashMap<String, String[]>() {
        private static final long serialVersionUID = 1L;
        {
            put("NATE", new String[]{"nate.com", "lycos.co.kr", "empas.com", "netsgo.com"});
            put("Naver", new String[]{"naver.com"});
            put("Daum", new String[]{"daum.net"});
            put("Gmail", new String[]{"gmail.com"});
            put("Yahoo", new String[]{"yahoo.co.kr","yahoo.com", "ymail.com"});
            put("Hotmail", new String[]{"hotmail.com", "hotmail.co.kr", "live.co.kr"});
        }
    };

    @Override
    public void finish() {
        // Reports ERROR_CODE_CANCELED and then clears the response, so a second finish cannot
        // report it again.
        if (mReportAccountAuthenticatorError) {
            AccountAuthenticatorResponse response = SetupData.getAccountAuthenticatorResponse();
            if (response != null) {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
                SetupData.setAccountAuthenticatorResponse(null);
            }
        }
        Intent intent = MessageCompose.GetComposerIntent();
        // SetupData is reset only when no composer intent is pending, so a flow started from the
        // composer keeps its state.
        if(intent == null)
            SetupData.init(0);
        super.finish();
    }

    public static void actionNewAccount(Activity fromActivity) {
        Intent i = new Intent(fromActivity, AccountSetupBasicsChoiceProviderForKOR.class);
        // Resets SetupData to mode 0 before launching; CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance of this screen.
        SetupData.init(0);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fromActivity.startActivity(i);
    }

    public static void actionImapPopAccount(Activity fromActivity) {
        // Turns off account-change UI notifications, starts SetupData in mode 2 and forwards the
        // caller's authenticator response.
        Email.setNotifyUiAccountsChanged(false);
        SetupData.init(2);
        AccountAuthenticatorResponse response =
            fromActivity.getIntent().getParcelableExtra(
                    AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        Intent i = new Intent(fromActivity, AccountSetupBasicsChoiceProviderForKOR.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        fromActivity.startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int flowMode = SetupData.getFlowMode();
        if (flowMode == 6) {
            // Account already set up: go back to the composer or open its inbox
            Account account = SetupData.getAccount();
            if(account != null) {
                // Only a saved account redirects; with a pending composer intent,
                // AccountSetupBasics is opened with CLEAR_TOP instead of the inbox.
                if (account.isSaved()) {
                    Intent intent = MessageCompose.GetComposerIntent();

                    if (intent != null) {
                        intent = new Intent(this, AccountSetupBasics.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        MailActivity.launch(this, account.toProviderAccount());
                    }
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayUseLogoEnabled(false);
        int flowMode = SetupData.getFlowMode();
        // Flow mode 5 closes the screen without building the list.
        if (flowMode == 5) {
            finish();
        } else {
            if (flowMode == 6) {
                Account account = SetupData.getAccount();

                if(account != null) {
                    // Here the test is mId >= 0 rather than isSaved as in onResume.
                    if ((account).mId >= 0) {
                        Intent intent = MessageCompose.GetComposerIntent();
                        if(intent != null) {
                            intent = new Intent(this, AccountSetupBasics.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            MailActivity.launch(this, account.toProviderAccount());
                        }
                        // finish does not end onCreate, so the list and response setup below still
                        // run.
                        finish();
                    }
                }
            }

            ArrayList<String> displayArray = new ArrayList<String>();

            // The value "SKT" selects the SKT list; any other value gets the second list.
            if ("SKT".equals(EmailFeature.isKoreaIspAccountsetup())) {
                displayArray.addAll(Arrays.asList(mProvidersForSKT));
            } else {
                displayArray.addAll(Arrays.asList(mProvidersForLGT));
            }
            
            // The manual-input entry is appended last, which onListItemClick relies on.
            displayArray.add(getString(R.string.account_setup_basics_choice_provider_for_skt_manual_input));
            setListAdapter(new ArrayAdapter<String>(
                    this, R.layout.account_isp_list_item,
                    displayArray));
            // Get the authenticator response from the intent
            AccountAuthenticatorResponse response =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
            // Kept in SetupData so onListItemClick and later setup screens can pass it on.
            SetupData.setAccountAuthenticatorResponse(response);
            if (response != null) {
                mReportAccountAuthenticatorError = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // For an ArrayAdapter the item id equals the position, so with seven entries, id 6 selects
        // manual input.
        int selectedId = (int)id;

        String provider = (String)getListAdapter().getItem(position);
        // The last entry is the manual input option
        if (selectedId == getListAdapter().getCount() - 1) {
            AccountSetupBasics.actionNewAccount(this); 
        } else {
            Intent i = new Intent(this, AccountSetupBasics.class);
            i.setAction("ProviderChoiceAction");
            // The provider name is passed under "ProviderChoiceData" together with the
            // "ProviderChoiceAction" action.
            i.putExtra("ProviderChoiceData", provider);
            i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, SetupData.getAccountAuthenticatorResponse());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }
}
