/*
 * Adapter that shows one row per bank card. Each list element is a group of bills, and only the
 * first bill in a group fills the row. A row shows the bank icon (loaded with Glide), the card
 * number, the bank name, a due badge, the bill cycle, the due date, the free period, the new
 * balance and the minimum payment. Views are reused through a ViewHolder stored in the row's tag.
 */
package com.velberia.bankbill;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.bumptech.glide.Glide;
import com.velberia.info.utils.InfoUtils;
import com.velberia.mail.utils.Utils;

import java.util.ArrayList;

public class BankCardListAdapter extends BaseAdapter {
    private ArrayList<ArrayList<BankBill>> mBankList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The raw ArrayList is stored as-is and is expected to hold ArrayList<BankBill> groups. A
     * wrong element type fails only when getView casts it.
     */
    public BankCardListAdapter(Context context, ArrayList list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBankList = list;
    }

    @Override
    public int getCount() {
        return mBankList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so code handling item clicks has to index the backing list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bank_card_list_item_layout, null);
            holder = new ViewHolder();
            holder.mBankIcon = (ImageView) convertView.findViewById(R.id.bank_icon);
            holder.mNameCard = (TextView) convertView.findViewById(R.id.name_card);
            holder.mBankName = (TextView) convertView.findViewById(R.id.bank_name);
            holder.mBillCycle = (TextView) convertView.findViewById(R.id.bill_cycle);
            holder.mDueDate = (TextView) convertView.findViewById(R.id.due_date);
            holder.mFreePeriod = (TextView) convertView.findViewById(R.id.free_period);
            holder.mNewBalance = (TextView) convertView.findViewById(R.id.new_balance);
            holder.mMinPayment = (TextView) convertView.findViewById(R.id.min_payment_content);
            holder.mDueText = (TextView) convertView.findViewById(R.id.due_text);
            holder.mDayText = (TextView) convertView.findViewById(R.id.day_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArrayList<BankBill> temp = mBankList.get(position);
        // The first bill stands for the whole group, so every inner list must be non-empty or
        // get(0) throws.
        BankBill bankBill = temp.get(0);
        Resources res = mContext.getResources();
        Glide.with(mContext).
                load(bankBill.getIconUrl()).
                apply(InfoUtils.getGlideOption()).
                into(holder.mBankIcon);
        holder.mNameCard.setText(res.getString(R.string.bank_card_list_card_num_fmt,
                bankBill.getCardNumber()));
        holder.mBankName.setText(bankBill.getBankName());
        // A value of 0 shows "today" with the due badge. A negative value shows days before with
        // the overdue badge, and a positive value shows days after with the due badge. For
        // example, -3 gives the day_before plural for 3 with the over_due text.
        int daysValue = BankBillUtils.countDays(bankBill.getPaymentDueDate());
        if (daysValue == 0) {
            holder.mDayText.setText(mContext.getString(R.string.today_text));
            holder.mDueText.setText(R.string.due);
            holder.mDueText.setBackgroundResource(R.drawable.due_date_bg);
        } else if (daysValue < 0) {
            holder.mDayText.setText(Utils.
                    formatPlural(mContext, R.plurals.day_before, Math.abs(daysValue)));
            holder.mDueText.setText(R.string.over_due);
            holder.mDueText.setBackgroundResource(R.drawable.over_due_date_bg);
        } else {
            holder.mDayText.setText(Utils.formatPlural(mContext, R.plurals.day_after, Math.abs(daysValue)));
            holder.mDueText.setText(R.string.due);
            holder.mDueText.setBackgroundResource(R.drawable.due_date_bg);
        }

        holder.mBillCycle.setText(res.getString(R.string.bill_cycle_text) + ": " +
                BankBillUtils.parseBillCycle(mContext, bankBill.getBillStartDate(), bankBill.getBillEndDate()));
        holder.mDueDate.setText(res.getString(R.string.due_date_text) + ": " +
                BankBillUtils.formatDate4Bill(mContext, bankBill.getPaymentDueDate()));
        // The free period is shown as an absolute day count, so a negative value shows the same
        // text as its positive counterpart.
        String freePeriodDays = Utils.formatPlural(mContext, R.plurals.day, Math.abs(bankBill.getFreePeriod()));
        holder.mFreePeriod.setText(res.getString(R.string.free_period_text) + ": " + freePeriodDays);
        // Amounts are shown with String.valueOf, with no currency or grouping format applied.
        holder.mNewBalance.setText(String.valueOf(bankBill.getNewBalance()));
        holder.mMinPayment.setText(String.valueOf(bankBill.getMinPayment()));
        return convertView;
    }

    static class ViewHolder {
        ImageView mBankIcon;
        TextView mNameCard;
        TextView mBankName;
        TextView mBillCycle;
        TextView mDueDate;
        TextView mFreePeriod;
        TextView mNewBalance;
        TextView mMinPayment;
        TextView mDueText;
        TextView mDayText;
    }



}
