/*
 * Binds the bank_card_list_item_layout layout, whose root is a LinearLayout, to typed fields for
 * its required views. The inflate overloads inflate without letting the inflater attach, add the
 * root to the parent themselves when asked, and then pass it to bind. bind looks up each id in
 * sorted name order and calls the private constructor only after all of them are found. If an id
 * is missing, bind throws a NullPointerException naming the first one that failed.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

/**
 * Created only through bind, because the constructor is private. The final fields keep the views
 * that were found at bind time.
 */
public final class BankCardListItemLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView bankIcon;

    @NonNull
    public final TextView bankName;

    @NonNull
    public final TextView billCycle;

    @NonNull
    public final TextView curDebtText;

    /**
     * A LinearLayout container, bound apart from the TextViews dayText, dueDate and dueText.
     * Hiding this container also hides every child the layout places inside it.
     */
    @NonNull
    public final LinearLayout dateArea;

    @NonNull
    public final TextView dayText;

    @NonNull
    public final TextView dueDate;

    @NonNull
    public final TextView dueText;

    @NonNull
    public final TextView freePeriod;

    @NonNull
    public final TextView minPayment;

    @NonNull
    public final TextView minPaymentContent;

    @NonNull
    public final TextView nameCard;

    @NonNull
    public final TextView newBalance;

    /**
     * This is the last id bind checks, so it is reported only when every earlier view exists.
     */
    @NonNull
    public final ImageView rightArrow;

    /**
     * Parameters arrive by position in the same order as the fields and as the argument list in
     * bind. Most of them are TextViews, so swapping two would compile but store the views in the
     * wrong fields.
     */
    private BankCardListItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView bankIcon,
            @NonNull TextView bankName, @NonNull TextView billCycle, @NonNull TextView curDebtText,
            @NonNull LinearLayout dateArea, @NonNull TextView dayText, @NonNull TextView dueDate,
            @NonNull TextView dueText, @NonNull TextView freePeriod, @NonNull TextView minPayment,
            @NonNull TextView minPaymentContent, @NonNull TextView nameCard, @NonNull TextView newBalance,
            @NonNull ImageView rightArrow) {
        this.rootView = rootView;
        this.bankIcon = bankIcon;
        this.bankName = bankName;
        this.billCycle = billCycle;
        this.curDebtText = curDebtText;
        this.dateArea = dateArea;
        this.dayText = dayText;
        this.dueDate = dueDate;
        this.dueText = dueText;
        this.freePeriod = freePeriod;
        this.minPayment = minPayment;
        this.minPaymentContent = minPaymentContent;
        this.nameCard = nameCard;
        this.newBalance = newBalance;
        this.rightArrow = rightArrow;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BankCardListItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BankCardListItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false, so the inflater returns this layout's root rather than
        // parent, and bind casts the right view to LinearLayout.
        View root = inflater.inflate(R.layout.bank_card_list_item_layout, parent, false);
        // A null parent with attachToParent true makes addView throw NullPointerException. Because
        // the root is added before bind runs, it stays in parent if bind fails.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BankCardListItemLayoutBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up, so the throw below names the view that was
        // missing.
        int id;
        missingId: {
            // Each null result skips all later lookups. For example, if bank_icon and bank_name
            // are found but bill_cycle is missing, control reaches the throw with id set to
            // bill_cycle.
            id = R.id.bank_icon;
            ImageView bankIcon = (ImageView) rootView.findViewById(id);
            if (bankIcon != null) {
                id = R.id.bank_name;
                TextView bankName = (TextView) rootView.findViewById(id);
                if (bankName != null) {
                    id = R.id.bill_cycle;
                    TextView billCycle = (TextView) rootView.findViewById(id);
                    if (billCycle != null) {
                        id = R.id.cur_debt_text;
                        TextView curDebtText = (TextView) rootView.findViewById(id);
                        if (curDebtText != null) {
                            id = R.id.date_area;
                            LinearLayout dateArea = (LinearLayout) rootView.findViewById(id);
                            if (dateArea != null) {
                                id = R.id.day_text;
                                TextView dayText = (TextView) rootView.findViewById(id);
                                if (dayText != null) {
                                    id = R.id.due_date;
                                    TextView dueDate = (TextView) rootView.findViewById(id);
                                    if (dueDate != null) {
                                        id = R.id.due_text;
                                        TextView dueText = (TextView) rootView.findViewById(id);
                                        if (dueText != null) {
                                            id = R.id.free_period;
                                            TextView freePeriod = (TextView) rootView.findViewById(id);
                                            if (freePeriod != null) {
                                                id = R.id.min_payment;
                                                TextView minPayment = (TextView) rootView.findViewById(id);
                                                if (minPayment != null) {
                                                    id = R.id.min_payment_content;
                                                    TextView minPaymentContent = (TextView) rootView.findViewById(id);
                                                    if (minPaymentContent != null) {
                                                        id = R.id.name_card;
                                                        TextView nameCard = (TextView) rootView.findViewById(id);
                                                        if (nameCard != null) {
                                                            id = R.id.new_balance;
                                                            TextView newBalance = (TextView) rootView.findViewById(id);
                                                            if (newBalance != null) {
                                                                id = R.id.right_arrow;
                                                                ImageView rightArrow = (ImageView) rootView.findViewById(id);
                                                                if (rightArrow != null) {
                                                                    // Reached only when every lookup returned non-null.
                                                                    // rootView is cast to LinearLayout here, last, so a
                                                                    // root of the wrong class throws ClassCastException
                                                                    // only after all views are found.
                                                                    return new BankCardListItemLayoutBinding((LinearLayout) rootView, bankIcon, bankName, billCycle, curDebtText, dateArea, dayText, dueDate, dueText, freePeriod, minPayment, minPaymentContent, nameCard, newBalance, rightArrow);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the package:type/entry form of the id, so a missing due_date
        // reports "Missing required view with ID: <package>:id/due_date".
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
