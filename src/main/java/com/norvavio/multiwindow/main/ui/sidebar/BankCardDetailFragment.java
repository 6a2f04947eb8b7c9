/*
 * Shows the detail of one bank card: a list header with the bank's icon, name, due status, bill
 * cycle, due date and free period, then one row per bill, where a tap opens that bill's email
 * message. In onViewCreated, the position from the arguments picks one group out of the bill lists
 * that BankCardViewModel queries for the current accounts. Each result that is emitted either
 * fills the views through initView or leaves the screen through exit. The header is inflated on
 * its own and added to the list, so click positions count it first.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.R;
import com.android.email.databinding.BankCardDetailLayoutBinding;
import com.android.email.databinding.BillListHeaderLayoutBinding;
import com.android.emailcommon.provider.EmailContent;
import com.bumptech.glide.Glide;
import com.velberia.bankbill.BankBill;
import com.velberia.bankbill.BankBillUtils;
import com.velberia.bankbill.BillListAdapter;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.info.utils.InfoUtils;
import com.android.email.providers.Folder;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.detailcontent.viewmodel.ChatViewModel;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.main.viewmode.BankCardViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.utils.NavigationUtils;

import java.util.ArrayList;

public class BankCardDetailFragment extends BaseFragment {

    /**
     * Set in onInflateView2 and cleared in onDestroyView, so it is only valid while the view
     * exists.
     */
    BankCardDetailLayoutBinding mBinding;
    private ApplicationViewModel mViewModel;
    private ChatViewModel mChatViewModel;
    /**
     * Index into the outer list of bill groups; it stays 0 when no arguments are passed.
     */
    private int mPosition;

    BillListHeaderLayoutBinding mBillHead;

    @Nullable
    @Override
    public View onInflateView2(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = BankCardDetailLayoutBinding.inflate(inflater, container, false);
        // The header is attached here, before initView sets the adapter, so it comes before every
        // bill row and shifts item positions by the header count.
        mBillHead = BillListHeaderLayoutBinding.inflate(inflater);
        mBinding.billList.addHeaderView(mBillHead.getRoot());
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChatViewModel = getActivityViewModel(ChatViewModel.class);
        mViewModel = getActivityViewModel(ApplicationViewModel.class);
        BankCardViewModel cardViewModel = getFragmentViewModel(BankCardViewModel.class);
        setTitle(R.string.bank_card_detail);
        setStartIconVisible(needShowBackBtn());

        if (getArguments() != null) {
            mPosition = getArguments().getInt("bank_bill_detail_click");
        }

        // Every emission runs this again; a null result, an empty group or a position past the end
        // calls exit. For example, with two groups and mPosition 2, the check 2 > 2 fails and the
        // screen exits.
        cardViewModel.executeQuery(mViewModel.getAccounts().getValue()).observe(getViewLifecycleOwner(), billLists -> {
            if (billLists != null && billLists.size() > mPosition && billLists.get(mPosition).size() != 0) {
                initView(billLists.get(mPosition));
            } else exit();
        });
    }

    /**
     * 设置billheader数据，设置billlist数据与item点击事件
     *
     * @param billList bean
     */
    private void initView(ArrayList<BankBill> billList) {
        // The group is known to be non-empty from the check in onViewCreated; its first bill
        // supplies all the header values.
        BankBill bill = billList.get(0);

        Glide.with(this).
                load(bill.getIconUrl())
                .apply(InfoUtils.getGlideOption())
                .into(mBillHead.bankIcon);

        mBillHead.bankName.setText(getString(R.string.bill_list_card_num_fmt, bill.getCardNumber()));
        if (TextUtils.isEmpty(bill.getUserName())) {
            mBillHead.bankName.setText(bill.getBankName());
        } else {
            mBillHead.bankName.setText(getString(R.string.bill_list_card_name_fmt, bill.getBankName(), bill.getUserName()));
        }

        // Zero means due today, a negative count means overdue by its absolute value, and a
        // positive count means days still left. For example, -3 formats day_before with 3 and
        // labels the bill over due.
        int days = BankBillUtils.countDays(bill.getPaymentDueDate());

        if (days == 0) {
            mBillHead.dayText.setText(getString(R.string.today_text));
            mBillHead.dueText.setText(R.string.due);

            // Dark mode picks the dark variant of the same background.
            if (Utils.isDarkMode()) {
                mBillHead.dueText.setBackgroundResource(R.drawable.due_date_bg_dark);
            } else {
                mBillHead.dueText.setBackgroundResource(R.drawable.due_date_bg);
            }
        } else {
            if (days < 0) {
                mBillHead.dayText.setText(Utils.formatPlural(thisActivity, R.plurals.day_before, Math.abs(days)));
                mBillHead.dueText.setText(R.string.over_due);
                if (Utils.isDarkMode()) {
                    mBillHead.dueText.setBackgroundResource(R.drawable.over_due_date_bg_dark);
                } else {
                    mBillHead.dueText.setBackgroundResource(R.drawable.over_due_date_bg);
                }
            } else {
                mBillHead.dayText.setText(Utils.formatPlural(thisActivity, R.plurals.day_after, Math.abs(days)));
                mBillHead.dueText.setText(R.string.due);
                if (Utils.isDarkMode()) {
                    mBillHead.dueText.setBackgroundResource(R.drawable.due_date_bg_dark);
                } else {
                    mBillHead.dueText.setBackgroundResource(R.drawable.due_date_bg);
                }
            }
        }
        mBillHead.billCycleContent.setText(BankBillUtils.parseBillCycle(thisActivity, bill.getBillStartDate(), bill
                .getBillEndDate()));

        mBillHead.dueDateContent.setText(BankBillUtils.formatDate4Bill(thisActivity, bill.getPaymentDueDate()));
        // The free period is shown as an absolute number of days, so a negative value reads the
        // same as a positive one.
        String dayText = Utils.formatPlural(thisActivity, R.plurals.day, Math.abs(bill.getFreePeriod()));
        mBillHead.freePeriodContent.setText(dayText);

        BillListAdapter adapter = new BillListAdapter(thisActivity, billList);
        mBinding.billList.setAdapter(adapter);
        mBinding.billList.setOnItemClickListener((parent, view, position, id) -> {
            // ListView positions include header rows; with one header, a tap at position 1 maps to
            // billList index 0.
            int headerCount = mBinding.billList.getHeaderViewsCount();
            if (position < headerCount)
                return;

            // The message is reloaded by the bill's ID; if no message is found, the tap does
            // nothing.
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(thisActivity, billList.get(position - headerCount).getID());
            if (message != null) {
                Bundle bundle = new Bundle();
                Folder mailbox = AttachmentUtils.getFolder(thisActivity, message.mMailboxKey);
                if (mailbox == null)
                    return;

                // The account, the message's folder and fixed position and source-type values are
                // passed to the conversation detail destination.
                bundle.putParcelable("account", mViewModel.getAccount().getValue());
                bundle.putParcelable("folder", mailbox);
                bundle.putInt("conversationPosition", 0);
                bundle.putInt("conversationsourceType", 9);
                // The activity-scoped chat model gets the folder's conversation list URI and the
                // message id before the navigation runs.
                mChatViewModel.updateChatConversationData(
                        com.email.sdk.customUtil.sdk.Uri2.Companion.parse(mailbox.conversationListUri.toString()), message.mId);
                navigate(R.id.secureConversationDetailFragment, bundle
                    , NavigationUtils.getRightNavOptions().build());
                // The event is recorded only after a message and its folder were both found and
                // navigation was issued.
                KingsoftAgent.onEventHappened("WPSMAIL_BANK_BILL_12");
            }
        });
    }

    private void exit(){
        // On pad-style layouts the right-hand graph is reset to its nav_right root, popping
        // inclusively; elsewhere the screen just navigates up.
        if (isPadOrJ18())
        {
            getRightNavController().navigate(R.id.nav_right, null,
                NavigationUtils.getRightNavOptions()
                    .setPopUpTo(R.id.nav_right, true)
                    .build());
        } else
            navigateUp();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both bindings are dropped with the view, so none of them may be used between
        // onDestroyView and the next onInflateView2.
        mBillHead = null;
        mBinding = null;
    }
}
