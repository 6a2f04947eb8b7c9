/*
 * Loads bank bills off the main thread and publishes them, grouped per card, through one LiveData.
 * It also reads and sets the per-account bill switches that decide which accounts' bills the query
 * keeps. executeQuery builds a filter from those switches, fetches bills through BankBillDao,
 * sorts and groups them, then posts the result into the same mBills that getBankBillLiveData
 * returns. The three account loops share one rule: with more than one account, the first is
 * skipped.
 */
package com.norvavio.multiwindow.main.viewmode;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.velberia.bankbill.BankBill;
import com.velberia.bankbill.BankBillsPreference;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.multiwindow.bean.BankBillBean;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.main.dao.BankBillDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BankCardViewModel extends BaseViewModel {
  /**
   * Each inner list holds one card's bills; a null value means no bills were found.
   */
  private final MutableLiveData<ArrayList<ArrayList<BankBill>>> mBills = new MutableLiveData<>();

  public BankCardViewModel(Application application) {
    super(application);
  }

  public void updateBillPreference(List<Account> accounts) {
    AccountPreferences preferences;
    if (accounts != null) {
      for (int i = 0; i < accounts.size(); i++) {
        // With 3 accounts this touches indices 1 and 2; with a single account it touches index 0.
        if (i != 0 || accounts.size() <= 1) {
          preferences = AccountPreferences.get(context, accounts.get(i).getEmailAddress());
          preferences.setBillSwitch(true);
          preferences.setRecognizeSwitch(true);
        }
      }
    }
    // Runs even when accounts is null.
    BankBillsPreference.get(context).setAutoRemind(true);
  }

  public boolean isAnyOneOn(List<Account> accounts) {
    if (accounts != null) {
      for (int i = 0; i < accounts.size(); i++) {
        if (i != 0 || accounts.size() <= 1) {
          AccountPreferences preference = AccountPreferences.get(context,
              accounts.get(i).getEmailAddress());
          if (preference.isBillSwitchOn()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private String getQueryArgs(List<Account> accounts) {
    StringBuilder args = new StringBuilder();
    if (accounts != null) {
      for (int i = 0; i < accounts.size(); i++) {
        if (i != 0 || accounts.size() <= 1) {
          AccountPreferences preference = AccountPreferences.get(context,
              accounts.get(i).getEmailAddress());
          // Accounts with the switch off are excluded by key. For example, keys 5 (on) and 7 (off)
          // after a skipped first account give "accountKey != 7 AND billFlags & 48 == 32".
          if (!preference.isBillSwitchOn()) {
            args.append("accountKey").append(" != ").append(accounts.get(i).getAccountKey())
                .append(" AND ");
          }
        }
      }
    }

    // 16 + 32 masks two bits and keeps only rows where bit 32 is set and bit 16 is clear.
    args.append("billFlags").append(" & ").append(16 + 32).append(" == ").append(32);

    return args.toString();
  }

  public LiveData<ArrayList<ArrayList<BankBill>>> executeQuery(final List<Account> accounts) {
    ThreadPoolUtil.getSingleThreadPool().execute(() -> {
      String queryArgs = getQueryArgs(accounts);
      BankBillBean bankBill = DaoManager.getInstance().getDao(BankBillDao.class)
          .getBankBill(queryArgs, BankCardViewModel.this);
      if (bankBill == null) {
        // Posts null, not an empty list, when nothing matches.
        mBills.postValue(null);
        return;
      }
      ArrayList<BankBill> bankBillList = bankBill.getBankBillList();
      if (bankBillList == null || bankBillList.size() < 1) {
        mBills.postValue(null);
        return;
      }
      // Sorting before grouping keeps each card's list in BankBill's natural order.
      Collections.sort(bankBillList);

      HashMap<String, ArrayList<BankBill>> billArrayListHashMap = new HashMap<>(
          bankBillList.size());
      for (int i = 0; i < bankBillList.size(); i++) {
        BankBill bill = bankBillList.get(i);
        // Bills with the same bank name and card number go into one group.
        String key = bill.getBankName() + bill.getCardNumber();
        if (billArrayListHashMap.containsKey(key)) {
          billArrayListHashMap.get(key).add(bill);
        } else {
          ArrayList<BankBill> temporary = new ArrayList<>();
          temporary.add(bill);
          billArrayListHashMap.put(key, temporary);
        }
      }
      ArrayList<ArrayList<BankBill>> bills = new ArrayList<>();
      // Group order follows HashMap iteration, which is unspecified, so the outer list order can
      // differ between runs.
      if (billArrayListHashMap.size() > 0) {
        Set<Map.Entry<String, ArrayList<BankBill>>> set = billArrayListHashMap.entrySet();
        for (Map.Entry<String, ArrayList<BankBill>> entry : set) {
          bills.add(entry.getValue());
        }
      }
      mBills.postValue(bills);
    });
    // Returns at once, before the background work posts, so observers get the result later.
    return mBills;
  }

  public LiveData<ArrayList<ArrayList<BankBill>>> getBankBillLiveData() {
    return mBills;
  }
}
