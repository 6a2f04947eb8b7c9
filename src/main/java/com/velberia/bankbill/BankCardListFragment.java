package com.velberia.bankbill;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.android.email.databinding.BankCardListLayoutBinding;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.android.email.utils.AccountUtils;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.EmailApplication;
import com.velberia.email.statistics.KingsoftAgent;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The bank bills' first page (BankBillActivity's root fragment): the cards whose bills the
 * messages' parse results hold, one row per bank and card with its bills by due date; a row opens
 * the card's bills (BankCardDetailFragment). Before any account lets its mails be read for bills,
 * the page offers to (the service protocol's check and the import button), and with none found it
 * says so. Written from its callers (the activity, the detail page's arguments, the list adapter)
 * and the accounts' bill switches the settings page keeps; the list is read again whenever a
 * message's bills change (Message.NOTIFIRE_BILL_URI).
 */
public class BankCardListFragment extends Fragment {

    private final ArrayList<ArrayList<BankBill>> mBillList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ContentObserver mBillObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            executeQuery();
        }
    };
    private final BankBillsService.IProcessListener mStatusListener =
            type -> mHandler.post(this::executeQuery);

    private BankCardListLayoutBinding mBinding;
    private BankCardListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = BankCardListLayoutBinding.inflate(inflater, container, false);
        mAdapter = new BankCardListAdapter(getActivity(), mBillList);
        mBinding.bankCardList.setAdapter(mAdapter);
        mBinding.bankCardList.setOnItemClickListener((parent, view, position, id) -> {
            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_11");
            openCard(mBillList.get(position));
        });
        final BankBillsPreference preference = BankBillsPreference.get(getActivity());
        mBinding.checkProtocol.setSelected(preference.isProtocolChecked());
        mBinding.importButton.setEnabled(preference.isProtocolChecked());
        mBinding.checkProtocol.setOnClickListener(view -> {
            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_05");
            final boolean selected = !mBinding.checkProtocol.isSelected();
            mBinding.checkProtocol.setSelected(selected);
            mBinding.importButton.setEnabled(selected);
            preference.setProtocolChecked(selected);
        });
        mBinding.importButton.setOnClickListener(view -> {
            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_06");
            for (Account account : billAccounts()) {
                AccountPreferences.get(getActivity(), account.getEmailAddress()).setBillSwitch(true);
            }
            preference.setAutoRemind(true);
            showArea(mBinding.parseBillArea);
            BankBillsService.processFilterBillMail(getActivity().getApplicationContext(), true);
        });
        return mBinding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getContentResolver().registerContentObserver(
                EmailContent.Message.NOTIFIRE_BILL_URI, false, mBillObserver);
        BankBillsService.registProcessListener(mStatusListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BankBillActivity) getActivity()).getActionBarController().changeMode(
                BankBillActionBarController.BANK_CARD_LIST);
        executeQuery();
    }

    @Override
    public void onDestroyView() {
        getActivity().getContentResolver().unregisterContentObserver(mBillObserver);
        BankBillsService.unregistProcessListener(mStatusListener);
        super.onDestroyView();
    }

    /** The accounts whose mails may hold bills: all but the first (the combined one) where there are several. */
    private ArrayList<Account> billAccounts() {
        final Account[] accounts = AccountUtils.getAccounts(EmailApplication.getInstance());
        final ArrayList<Account> result = new ArrayList<>();
        for (int i = 0; i < accounts.length; i++) {
            if (i != 0 || accounts.length <= 1) {
                result.add(accounts[i]);
            }
        }
        return result;
    }

    /** The bills of the accounts whose bill switch is on, grouped by bank and card, off the main thread. */
    private void executeQuery() {
        if (getActivity() == null) {
            return;
        }
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                final StringBuilder selection = new StringBuilder();
                boolean anyOn = false;
                for (Account account : billAccounts()) {
                    if (AccountPreferences.get(context, account.getEmailAddress()).isBillSwitchOn()) {
                        anyOn = true;
                    } else {
                        selection.append(EmailContent.MessageColumns.ACCOUNT_KEY).append("!=")
                                .append(account.accountKey()).append(" AND ");
                    }
                }
                // A bill: bit 32 set, bit 16 (its account's switch was off) clear.
                selection.append("(").append(EmailContent.MessageColumns.BILL_FLAGS).append("&48)=32");
                final ArrayList<BankBill> bills = new ArrayList<>();
                try (Cursor cursor = context.getContentResolver().query(
                        EmailContent.Message.CONTENT_URI,
                        new String[] {EmailContent.MessageColumns.BILL_PARSE_RESULT, EmailContent.MessageColumns.ID},
                        selection.toString(), null, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        if (TextUtils.isEmpty(cursor.getString(0))) {
                            continue;
                        }
                        final JSONArray items = new JSONArray(cursor.getString(0));
                        for (int i = 0; i < items.length(); i++) {
                            final BankBill bill = new BankBill(items.getJSONObject(i).toString(), cursor.getLong(1));
                            if (bill.isAnalyzeSucceed()) {
                                bills.add(bill);
                            }
                        }
                    }
                } catch (JSONException e) {
                    com.velberia.log.utils.LogUtils.e(com.velberia.log.utils.LogUtils.TAG, "bank bills", e.getMessage());
                }
                Collections.sort(bills);
                final LinkedHashMap<String, ArrayList<BankBill>> cards = new LinkedHashMap<>();
                for (BankBill bill : bills) {
                    final String key = bill.getBankName() + bill.getCardNumber();
                    if (!cards.containsKey(key)) {
                        cards.put(key, new ArrayList<>());
                    }
                    cards.get(key).add(bill);
                }
                return new Object[] {anyOn, new ArrayList<>(cards.values())};
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object[] result) {
                if (mBinding == null) {
                    return;
                }
                mBillList.clear();
                mBillList.addAll((ArrayList<ArrayList<BankBill>>) result[1]);
                mAdapter.notifyDataSetChanged();
                if (!(Boolean) result[0]) {
                    showArea(mBinding.plsParseBillArea);
                } else {
                    showArea(mBillList.isEmpty() ? mBinding.noBillArea : mBinding.bankCardList);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Shows one of the page's states: the offer to read bills, the parsing, none found, or the cards. */
    private void showArea(View shown) {
        for (View area : new View[] {mBinding.plsParseBillArea, mBinding.parseBillArea,
                mBinding.noBillArea, mBinding.bankCardList}) {
            area.setVisibility(area == shown ? View.VISIBLE : View.GONE);
        }
    }

    /** The card's bills on their own page, above this one. */
    private void openCard(ArrayList<BankBill> bills) {
        final BankCardDetailFragment fragment = new BankCardDetailFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList(BankCardDetailFragment.BANK_CARD_BILLS, bills);
        fragment.setArguments(args);
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.bank_fragment_container, fragment);
        transaction.addToBackStack("BankCardDetailFragment");
        transaction.commitAllowingStateLoss();
    }
}
