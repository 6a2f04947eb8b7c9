/*
 * Binds the conversation_message_bankbill_info layout: a LinearLayout root with an ImageView,
 * eleven TextViews and an inner LinearLayout, date_area. bind looks up those thirteen children by
 * ID in the order of the fields. It stops at the first one missing and reports its resource name,
 * and otherwise builds the binding. messageBankbillView is not looked up; it is the root itself.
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

public final class ConversationMessageBankbillInfoBinding implements ViewBinding {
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

  /**
   * Set from the root in bind, not found by a lookup, so it is always identical to getRoot().
   */
  @NonNull
  public final LinearLayout messageBankbillView;

  @NonNull
  public final TextView minPayment;

  @NonNull
  public final TextView minPaymentContent;

  @NonNull
  public final TextView nameCard;

  @NonNull
  public final TextView newBalance;

  /**
   * Only stores references. bind has already checked every child for null.
   */
  private ConversationMessageBankbillInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bankIcon, @NonNull TextView bankName, @NonNull TextView billCycle,
      @NonNull TextView curDebtText, @NonNull LinearLayout dateArea, @NonNull TextView dayText,
      @NonNull TextView dueDate, @NonNull TextView dueText, @NonNull TextView freePeriod,
      @NonNull LinearLayout messageBankbillView, @NonNull TextView minPayment,
      @NonNull TextView minPaymentContent, @NonNull TextView nameCard,
      @NonNull TextView newBalance) {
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
    this.messageBankbillView = messageBankbillView;
    this.minPayment = minPayment;
    this.minPaymentContent = minPaymentContent;
    this.nameCard = nameCard;
    this.newBalance = newBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationMessageBankbillInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationMessageBankbillInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params. Attaching happens below and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.conversation_message_bankbill_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationMessageBankbillInfoBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves this labeled block with id naming the missing view. Reaching the end of the
    // block returns the finished binding instead.
    missingId: {
      id = R.id.bank_icon;
      ImageView bankIcon = rootView.findViewById(id);
      if (bankIcon == null) {
        break missingId;
      }

      id = R.id.bank_name;
      TextView bankName = rootView.findViewById(id);
      if (bankName == null) {
        break missingId;
      }

      id = R.id.bill_cycle;
      TextView billCycle = rootView.findViewById(id);
      if (billCycle == null) {
        break missingId;
      }

      id = R.id.cur_debt_text;
      TextView curDebtText = rootView.findViewById(id);
      if (curDebtText == null) {
        break missingId;
      }

      id = R.id.date_area;
      LinearLayout dateArea = rootView.findViewById(id);
      if (dateArea == null) {
        break missingId;
      }

      id = R.id.day_text;
      TextView dayText = rootView.findViewById(id);
      if (dayText == null) {
        break missingId;
      }

      id = R.id.due_date;
      TextView dueDate = rootView.findViewById(id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.due_text;
      TextView dueText = rootView.findViewById(id);
      if (dueText == null) {
        break missingId;
      }

      id = R.id.free_period;
      TextView freePeriod = rootView.findViewById(id);
      if (freePeriod == null) {
        break missingId;
      }

      // Runs between the free_period and min_payment checks. A root that is not a LinearLayout
      // fails here with a ClassCastException, after the first nine lookups have passed and before
      // the last four run.
      LinearLayout messageBankbillView = (LinearLayout) rootView;

      id = R.id.min_payment;
      TextView minPayment = rootView.findViewById(id);
      if (minPayment == null) {
        break missingId;
      }

      id = R.id.min_payment_content;
      TextView minPaymentContent = rootView.findViewById(id);
      if (minPaymentContent == null) {
        break missingId;
      }

      id = R.id.name_card;
      TextView nameCard = rootView.findViewById(id);
      if (nameCard == null) {
        break missingId;
      }

      id = R.id.new_balance;
      TextView newBalance = rootView.findViewById(id);
      if (newBalance == null) {
        break missingId;
      }

      // The second cast of the same root, for the private field. By this point it has already
      // succeeded once above.
      return new ConversationMessageBankbillInfoBinding((LinearLayout) rootView, bankIcon, bankName,
          billCycle, curDebtText, dateArea, dayText, dueDate, dueText, freePeriod,
          messageBankbillView, minPayment, minPaymentContent, nameCard, newBalance);
    }
    // For example, if due_date is absent, the exception message carries the resource name of
    // due_date, and none of the lookups after it ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
