/*
 * Adapter that lists one row per bill, taken directly from the list. Each row shows the month and
 * year of the bill's end date, the bill cycle from its start and end dates, and the new balance.
 * Row views are reused through a ViewHolder kept in the view's tag.
 */
package com.velberia.bankbill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.email.R;

import java.util.ArrayList;

public class BillListAdapter extends BaseAdapter {
    private ArrayList<BankBill> mBillList;
    private Context mContext;
    private LayoutInflater mInflater;

    public BillListAdapter(Context context, ArrayList<BankBill> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBillList = list;
    }

    @Override
    public int getCount() {
        return mBillList.size();
    }

    @Override
    public Object getItem(int position) {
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
            // Inflating against the parent with attach set to false keeps the root layout
            // parameters without adding the row to the list twice.
            convertView = mInflater.inflate(R.layout.bill_list_item_layout, parent, false);
            holder = new ViewHolder();
            // The month and year ids come from a different R class than the other views. They must
            // exist in bill_list_item_layout, or findViewById returns null and setText fails.
            holder.mMonthView = (TextView) convertView.findViewById(com.market.sdk.R.id.month);
            holder.mYearView = (TextView) convertView.findViewById(com.market.sdk.R.id.year);
            holder.mBillCycle = (TextView) convertView.findViewById(R.id.bill_cycle);
            holder.mNewBalance = (TextView) convertView.findViewById(R.id.new_balance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BankBill bankBill = mBillList.get(position);
        // Month and year both come from the bill's end date, not its start date.
        holder.mMonthView.setText(BankBillUtils.parseBillMonth(mContext, bankBill.getBillEndDate()));
        holder.mYearView.setText(BankBillUtils.parseBillYear(bankBill.getBillEndDate()));
        holder.mBillCycle.setText(BankBillUtils.parseBillCycle(mContext, bankBill.getBillStartDate(),
                bankBill.getBillEndDate()));
        holder.mNewBalance.setText(String.valueOf(bankBill.getNewBalance()));
        return convertView;
    }

    static class ViewHolder {
        TextView mMonthView;
        TextView mBillCycle;
        TextView mNewBalance;
        TextView mYearView;
    }
}
