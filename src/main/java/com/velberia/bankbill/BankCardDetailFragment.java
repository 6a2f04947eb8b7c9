/*
 * Shows one card's bills. The arguments carry a parcelable list of BankBill under BANK_CARD_BILLS.
 * The first bill fills a header with icon, card number, bank and holder name, due status, bill
 * cycle, due date and free period, and the whole list feeds a BillListAdapter below it. Tapping a
 * bill row loads the email whose id matches the bill and opens its conversation. onCreateView
 * builds the views and onActivityCreated fills them, which ties it to a hosting BankBillActivity.
 */
package com.velberia.bankbill;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.AttachmentManagerUtilities;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.mail.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BankCardDetailFragment extends Fragment {

    /**
     * Argument key; its value is an ArrayList of BankBill parcelables.
     */
    public static final String BANK_CARD_BILLS = "bank_card_bills";

    private ListView mBillListView;

    private TextView mNameCard;

    private TextView mBankName;

    private ImageView mBankIcon;

    private TextView mBillCycle;

    private TextView mDueDate;

    private TextView mFreePeriod;

    private TextView mDueText;

    private TextView mDayText;

    private BillListAdapter mAdapter;

    /**
     * Same order as the adapter rows; click positions map into it after subtracting the header
     * count.
     */
    private ArrayList<BankBill> mBillList = new ArrayList<BankBill>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bank_card_detail_layout, container, false);
        mBillListView = (ListView)rootView.findViewById(R.id.bill_list);
        View headerView = inflater.inflate(R.layout.bill_list_header_layout, null);
        mBankIcon = (ImageView)headerView.findViewById(R.id.bank_icon);
        mNameCard = (TextView)headerView.findViewById(R.id.name_card);
        mBankName = (TextView)headerView.findViewById(R.id.bank_name);
        mBillCycle = (TextView)headerView.findViewById(R.id.bill_cycle_content);
        mDueDate = (TextView)headerView.findViewById(R.id.due_date_content);
        mFreePeriod = (TextView)headerView.findViewById(R.id.free_period_content);
        mDueText = (TextView)headerView.findViewById(R.id.due_text);
        mDayText = (TextView)headerView.findViewById(R.id.day_text);
        // The header scrolls with the list and is added before setAdapter, which older platform
        // versions require.
        mBillListView.addHeaderView(headerView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BankBillActivity)getActivity()).getActionBarController().changeMode(
                BankBillActionBarController.BANK_DETAIL_LIST);
        // Requires arguments holding a non-empty list: the first bill feeds the header, and an
        // empty list makes get(0) throw IndexOutOfBoundsException.
        mBillList.addAll(getArguments().<BankBill> getParcelableArrayList(BANK_CARD_BILLS));
        BankBill bill = mBillList.get(0);
        // The loader is initialized before getInstance is used to display the icon.
        BankBillUtils.ensureImageLoader(getActivity().getApplicationContext());
        ImageLoader.getInstance().displayImage(bill.getIconUrl(), mBankIcon,
                BankBillUtils.getBankIconDisplayOption(), null);
        mNameCard.setText(getString(R.string.bill_list_card_num_fmt, bill.getCardNumber()));
        // A null or empty user name shows the bank name alone.
        if (TextUtils.isEmpty(bill.getUserName())) {
            mBankName.setText(bill.getBankName());
        } else {
            mBankName.setText(getString(R.string.bill_list_card_name_fmt, bill.getBankName(),
                    bill.getUserName()));
        }
        // The sign picks the state: 0 shows today with the due label; -3 gives the day_before
        // plural for 3 with the over-due label and background; 5 gives the day_after plural for 5
        // with the due label.
        int daysCount = BankBillUtils.countDays(bill.getPaymentDueDate());
        if (daysCount == 0) {
            mDayText.setText(getString(R.string.today_text));
            mDueText.setText(R.string.due);
            mDueText.setBackgroundResource(R.drawable.due_date_bg);
        } else if (daysCount < 0) {
            mDayText.setText(Utils.formatPlural(getActivity(), R.plurals.day_before,
                    Math.abs(daysCount)));
            mDueText.setText(R.string.over_due);
            mDueText.setBackgroundResource(R.drawable.over_due_date_bg);
        } else {
            mDayText.setText(Utils.formatPlural(getActivity(), R.plurals.day_after,
                    Math.abs(daysCount)));
            mDueText.setText(R.string.due);
            mDueText.setBackgroundResource(R.drawable.due_date_bg);
        }
        mBillCycle.setText(BankBillUtils.parseBillCycle(getActivity(), bill.getBillStartDate(),
                bill.getBillEndDate()));
        mDueDate.setText(BankBillUtils.formatDate4Bill(getActivity(), bill.getPaymentDueDate()));
        // The absolute value keeps the displayed count non-negative.
        String freePeriod = Utils.formatPlural(getActivity(), R.plurals.day,
                Math.abs(bill.getFreePeriod()));
        mFreePeriod.setText(freePeriod);
        mAdapter = new BillListAdapter(getActivity(), mBillList);
        mBillListView.setAdapter(mAdapter);
        mBillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerViewsCount = mBillListView.getHeaderViewsCount();
                // Positions include the header row: with one header, position 0 is the header and
                // is ignored, while position 1 maps to mBillList index 0.
                if (position >= headerViewsCount) {
                    BankBill bill = mBillList.get(position - headerViewsCount);
                    // The bill id is used as the message id; a missing message or a null intent
                    // makes the tap do nothing.
                    EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(
                            getActivity(), bill.getID());
                    if (msg != null) {
                        Intent intent = AttachmentManagerUtilities.buildConversationIntent(
                                getActivity(), (int)msg.mMailboxKey, (int)msg.mAccountKey,
                                (int)msg.mId);
                        if (intent != null) {
                            KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_12");
                            // setFlags replaces any flags the builder set on the intent rather
                            // than adding to them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
