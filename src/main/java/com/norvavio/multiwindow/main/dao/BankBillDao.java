/*
 * Contract for looking up a single bank bill bean from a selection clause.
 */
package com.norvavio.multiwindow.main.dao;

import androidx.lifecycle.ViewModel;

import com.norvavio.multiwindow.bean.BankBillBean;

public interface BankBillDao {
    BankBillBean getBankBill(String where, ViewModel viewModel);
}
