/*
 * Turns a cursor of parsed bank-bill rows into a list of BankBill objects. Each row's
 * billParseResult column holds a JSON array, and each element becomes one BankBill tagged with
 * that row's _id.
 */
package com.norvavio.multiwindow.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.velberia.bankbill.BankBill;
import com.velberia.log.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理银行账单的返回信息
 */

public class BankBillBean {
    private static final String TAG = "BankBillBean";

    private ArrayList<BankBill> mBankBillList;

    /**
     * Takes the cursor over and closes it in every case, even on error; a null or empty cursor
     * yields an empty list.
     */
    public BankBillBean(Cursor cursor) {
        mBankBillList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                long id;
                while (cursor.moveToNext()) {
                    String itemJsonString =
                            cursor.getString(cursor.getColumnIndex("billParseResult"));
                    if (!TextUtils.isEmpty(itemJsonString)) {
                        JSONArray items = new JSONArray(itemJsonString);
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            id = cursor.getLong(cursor.getColumnIndex("_id"));
                            BankBill bankBill = new BankBill(item.toString(), id);
                            // Bills whose analysis failed are dropped, so a row can add fewer
                            // bills than its array holds.
                            if (bankBill.isAnalyzeSucceed()) {
                                mBankBillList.add(bankBill);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed array stops all further parsing, but bills added before the error are
            // kept.
            e.printStackTrace();
            LogUtils.e(TAG, "solve cursor", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the field itself, so callers share this list.
     */
    public ArrayList<BankBill> getBankBillList() {
        return mBankBillList;
    }

    public void setBankBillList(ArrayList<BankBill> bankBillList) {
        mBankBillList = bankBillList;
    }

}
