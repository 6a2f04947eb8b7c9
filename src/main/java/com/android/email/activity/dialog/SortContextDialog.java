/*
 * Shows a sort-order chooser as a fragment dialog and passes the chosen order to the hosting
 * EmailActivity. newInstance stores the account flags in static fields and puts the checked
 * position and list type into the arguments. onAttach must run before onCreateDialog, which builds
 * the dialog from those values. The click handlers convert between list positions and sort orders
 * through onRealOrder.
 */
package com.android.email.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.EmailActivity;

public class SortContextDialog extends DialogFragment {

    /**
     * Static, so this account bookkeeping is shared by every instance and carries over from one
     * dialog to the next.
     */
    private static long mAccountId = -1;

    private static long mPreviousAccountId = -1;

    private static boolean mIsNotAllbox = false;

    private static boolean mIsEasAccount = false;

    private Context mContext = null;

    public static SortContextDialog newInstance(int itemListType, int checkedItem,
            boolean isNotAllbox, boolean isEasAccount, long accountId) {
        SortContextDialog f = new SortContextDialog();
        mIsNotAllbox = isNotAllbox;
        mIsEasAccount = isEasAccount;
        mAccountId = accountId;
        // When the account differs from the previous call, the caller's checked item is dropped
        // and the first entry is preselected; for the same account it is kept.
        if (mAccountId != mPreviousAccountId) {
            checkedItem = 0;
            mPreviousAccountId = mAccountId;
        }
        // Supply the checked item and list type as arguments.
        Bundle args = new Bundle();
        args.putInt("dialog_mode", checkedItem);
        args.putInt("item_list_type", itemListType);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int mode = getArguments().getInt("dialog_mode");
        int listItemType = getArguments().getInt("item_list_type");
        // The default entry array is used unless mIsNotAllbox is set, in which case the EAS flag
        // chooses between two other arrays.
        int mSortEntry = R.array.sort_context_dialog_0025;
        if (mIsNotAllbox) {
            if (mIsEasAccount) {
                mSortEntry = R.array.email_list_type_eas_orders_ascent;
            } else {
                mSortEntry = R.array.email_list_type_orders_ascent_to_allbox;
            }
        }
        EmailCommonDialog dialog = null;
        // A list type of -1 gives a plain list with no checked entry; any other value gives
        // single-choice items, with the stored order converted to its list position.
        if (listItemType == -1) {
            dialog = new EmailCommonDialog(mContext, 2);
            dialog.setListItems(mSortEntry,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int sort) {
                            // The order is applied only when the host is an EmailActivity, but the
                            // dialog is dismissed either way.
                            if (mContext instanceof EmailActivity) {
                                EmailActivity activity = (EmailActivity) mContext;
                                int orderType = onRealOrder(sort, false);
                                activity.setSortQueryMethod(orderType);
                            }
                            dlg.dismiss();
                        }
                    });
        } else {
            dialog = new EmailCommonDialog(mContext, 4);
            dialog.setSingleChoiceItems(mSortEntry, onRealOrder(mode, true),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int sort) {
                            if (mContext instanceof EmailActivity) {
                                EmailActivity activity = (EmailActivity) mContext;
                                int orderType = onRealOrder(sort, false);
                                activity.setSortQueryMethod(orderType);
                            }
                            dlg.dismiss();
                        }
                    });
        }
        dialog.setTitle(R.string.dialog_sorting_title);
        dialog.setSoundEffectOnShowEnabled(false);
        return dialog;
    }

    /*
     * Maps between the list position and the real sort order.
     */
    private int onRealOrder(int orderType, boolean isSet) {
        int realOrder = orderType;
        // If orderType <= 6, no need to change.
        if (orderType > 6) {
            // Orders of 6 or less pass through unchanged; above that, isSet turns an order into a
            // smaller position and otherwise a position becomes a larger order. With mIsNotAllbox
            // false, order 10 gives delta (10-6)/2+1 = 3 and position 7, and position 7 gives
            // delta 7-6+2 = 3 and order 10; with mIsNotAllbox true, order 10 maps to position 8
            // and back.
            int deltaValue = 0;
            int deltaValue1 = 6;
            if (!mIsNotAllbox) {
                if (isSet) {
                    deltaValue = (orderType - deltaValue1) / 2 + 1;
                } else {
                    deltaValue = orderType - deltaValue1 + 2;
                }
            } else {
                if (isSet) {
                    deltaValue = (orderType - deltaValue1) / 2;
                } else {
                    deltaValue = orderType - deltaValue1;
                }
            }
            if (isSet) {
                realOrder = realOrder - deltaValue;
            } else {
                realOrder = realOrder + deltaValue;
            }
        }
        return realOrder;
    }
}
