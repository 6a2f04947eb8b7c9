/*
 * Card view for a bank-bill email. It inflates the bank-bill layout into the given parent and
 * keeps references to its icon and text views in public fields, which stay null until
 * inflateContent runs. No footer views are added.
 */
package com.norvavio.mail.ui.cardinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;

/**
 * 邮件卡片信息 -- 银行账单
 */

public class BankBillCardInfoView extends CardInfoView {
    public TextView mNameCard;
    public TextView mBankName;
    public TextView mDueDate;
    public ImageView mBankIcon;
    public TextView mBillCycle;
    public TextView mFreePeriod;
    public TextView mNewBalance;
    public TextView mMinPayment;
    public TextView mDueText;
    public TextView mDayText;

    public BankBillCardInfoView(Context context) {
        super(context);
    }

    @Override
    public void inflateFooter(ViewGroup parent, LayoutInflater inflater) {

    }

    @Override
    public void inflateContent(ViewGroup parent, LayoutInflater inflater) {
        // With a non-null parent, this inflate overload attaches the layout to the parent and
        // returns the parent itself, so the lookups below search the whole parent, not only the
        // new layout.
        View view = inflater.inflate(R.layout.conversation_message_bankbill_info, parent);
        mBankIcon = view.findViewById(R.id.bank_icon);
        mNameCard = view.findViewById(R.id.name_card);
        mBankName = view.findViewById(R.id.bank_name);
        mBillCycle = view.findViewById(R.id.bill_cycle);
        mDueDate = view.findViewById(R.id.due_date);
        mFreePeriod = view.findViewById(R.id.free_period);
        mNewBalance = view.findViewById(R.id.new_balance);
        mMinPayment = view.findViewById(R.id.min_payment_content);
        mDueText = view.findViewById(R.id.due_text);
        mDayText = view.findViewById(R.id.day_text);
    }
}
