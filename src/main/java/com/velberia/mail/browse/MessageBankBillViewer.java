/*
 * Shows the bank bills attached to a conversation message as cards inside the controller's card
 * view. bindCard stores the message, parses its bank bill JSON into BankBill objects, and builds
 * one BankBillCardInfoView per bill through inflateDriveView. inflateDriveView fills in the bank
 * icon, card number, bank name, due status, dates and amounts.
 */
package com.velberia.mail.browse;

import com.android.email.browse.ConversationMessage;
import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import com.android.email.R;
import com.bumptech.glide.Glide;
import com.velberia.bankbill.BankBill;
import com.velberia.bankbill.BankBillUtils;
import com.velberia.info.utils.InfoUtils;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.ui.cardinfo.BankBillCardInfoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageBankBillViewer implements MessageCardViewer {

    /**
     * Source of the context and of the card container used on every bind.
     */
    private MessageCardInfoController messageCardInfoController;

    private ConversationMessage message;


    public MessageBankBillViewer(MessageCardInfoController messageCardInfoController) {
        this.messageCardInfoController = messageCardInfoController;
    }

    @Override
    public void bindCard(ConversationMessage message) {
        // Kept in a field so the private bindCard can read it; each call replaces the previous
        // message.
        this.message = message;
        bindCard();
    }

    private void bindCard() {
        final String bankBill = message.getBankBill();

        List<BankBill> bankBills = new ArrayList<>();
        try {
            // Expects a JSON array of strings, each handed to BankBill together with the message
            // id; on malformed JSON the bills parsed before the error are kept and the rest are
            // skipped.
            JSONArray jsonArray = new JSONArray(bankBill);
            for (int i = 0; i < jsonArray.length(); i++) {
                bankBills.add(new BankBill(jsonArray.getString(i), message.id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no bills the container is left untouched.
        if (bankBills.size() > 0) {
            MessageCardInfoView messageCardInfoView = messageCardInfoController.getMessageCardInfoView();
            Context context = messageCardInfoController.getContext();
            for(BankBill bankBill1 : bankBills){
                BankBillCardInfoView bankBillCardInfoView = inflateDriveView(bankBill1);
                // Only a card that lands in an empty container is added without spacing, and every
                // later card gets a top margin of the ui_20_dp dimension; children left in the
                // container from earlier binds also trigger the margin.
                if (messageCardInfoView.getChildCount() == 0) {
                    messageCardInfoView.addView(bankBillCardInfoView);
                } else {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, (int) (context.getResources().getDimension(R.dimen.ui_20_dp)), 0, 0);
                    messageCardInfoView.addView(bankBillCardInfoView, lp);
                }
            }
        }
    }

    private BankBillCardInfoView inflateDriveView(BankBill bankBill) {
        Context context = messageCardInfoController.getContext();
        BankBillCardInfoView bankBillCardInfoView = new BankBillCardInfoView(context);
        bankBillCardInfoView.setTitle(context.getResources().getString(R.string.drawer_bank_bill));
        Resources resources = context.getResources();

        // Glide loads the icon into mBankIcon in the background, using the shared request options
        // from InfoUtils.
        Glide.with(messageCardInfoController.getContext()).load(bankBill.getIconUrl()).apply(InfoUtils.getGlideOption()).into(bankBillCardInfoView.mBankIcon);

        bankBillCardInfoView.mNameCard.setText(resources.getString(R.string.bank_card_list_card_num_fmt, bankBill.getCardNumber()));
        bankBillCardInfoView.mBankName.setText(bankBill.getBankName());
        // Days until the payment due date; zero, negative and positive values pick the today,
        // overdue and upcoming texts. Example: -3 shows the day_before plural with 3 and the
        // over_due label on the over_due background, while 2 shows day_after with 2 and the due
        // label.
        int countDays = BankBillUtils.countDays(bankBill.getPaymentDueDate());
        if (countDays == 0) {
            bankBillCardInfoView.mDayText.setText(context.getString(R.string.today_text));
            bankBillCardInfoView.mDueText.setText(R.string.due);
            bankBillCardInfoView.mDueText.setBackgroundResource(R.drawable.due_date_bg);

        } else if (countDays < 0) {
            bankBillCardInfoView.mDayText.setText(Utils.formatPlural(context, R.plurals.day_before, Math.abs(countDays)));
            bankBillCardInfoView.mDueText.setText(R.string.over_due);
            bankBillCardInfoView.mDueText.setBackgroundResource(R.drawable.over_due_date_bg);
        } else {
            bankBillCardInfoView.mDayText.setText(Utils.formatPlural(context, R.plurals.day_after, Math.abs(countDays)));
            bankBillCardInfoView.mDueText.setText(R.string.due);
            bankBillCardInfoView.mDueText.setBackgroundResource(R.drawable.due_date_bg);
        }

        bankBillCardInfoView.mBillCycle.setText(
            resources.getString(R.string.bill_cycle_text)
                + ": "
                + BankBillUtils.parseBillCycle(context, bankBill.getBillStartDate(), bankBill.getBillEndDate())
        );

        bankBillCardInfoView.mDueDate.setText(
            resources.getString(R.string.due_date_text)
                + ": "
                + BankBillUtils.formatDate4Bill(context, bankBill.getPaymentDueDate())
        );

        // The free period is shown as an absolute day count, so a negative value prints the same
        // as its positive.
        String day = Utils.formatPlural(context, R.plurals.day, Math.abs(bankBill.getFreePeriod()));
        bankBillCardInfoView.mFreePeriod.setText(
            resources.getString(R.string.free_period_text)
                + ": "
                + day
        );
        // Both amounts are printed with String.valueOf, with no currency formatting.
        bankBillCardInfoView.mNewBalance.setText(String.valueOf(bankBill.getNewBalance()));

        bankBillCardInfoView.mMinPayment.setText(String.valueOf(bankBill.getMinPayment()));

        return bankBillCardInfoView;
    }
}
