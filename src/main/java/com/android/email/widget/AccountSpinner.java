/*
 * Shows the chosen sender as text and, when more than one sender address is available, opens a
 * popup list to pick another. updateAccounts narrows the account list by compose mode, and
 * refreshItems rebuilds the flattened reply-from list, display names, popup items and adapter from
 * it. setCurrentAccount or a popup click then sets currentAccount and selectedPosition and
 * refreshes the label and check marks. The inherited arrow rotation follows the popup through
 * expand and collapse, and sender changes are reported through OnAccountChangedListener.
 */
package com.android.email.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.android.email.providers.Account;
import com.android.email.providers.Message;
import com.android.email.providers.ReplyFromAccount;
import com.android.email.utils.AccountUtils;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * 发件人选择View
 */
public class AccountSpinner extends RotateIconTextView implements View.OnClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    /**
     * Flattened reply-from entries of every account in accounts, in account order; positions here
     * line up one to one with popupItems and displayNames, so a popup position indexes all three.
     */
    private final List<ReplyFromAccount> replyFromAccounts = Lists.newArrayList();
    private final List<String> displayNames = Lists.newArrayList();
    /**
     * Stays null until setCurrentAccount finds a candidate or the user picks a row; selection
     * checks compare it by address.
     */
    private ReplyFromAccount currentAccount;
    /**
     * Built lazily on the first click; once it exists, refreshItems stops rebuilding the lists.
     */
    private COUIPopupListWindow popupWindow;
    private List<PopupListItem> popupItems;
    private OnAccountChangedListener accountChangedListener;
    /**
     * Index of currentAccount in replyFromAccounts, used by updateCheckedItem to mark a single
     * row.
     */
    private int selectedPosition;
    private List<Account> accounts;
    private AccountSpinnerAdapter spinnerAdapter;

    public AccountSpinner(Context context, @Nullable AttributeSet attr) {
        this(context, attr, 0);
    }

    public AccountSpinner(Context context, @Nullable AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    /**
     * 刷新可选项<br>
     * 可选项取决于{@link #accounts}和{@link #currentAccount}
     */
    private void refreshItems() {
        // 没有可选项，直接隐藏
        if (accounts == null || accounts.size() == 0) {
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);

        // Once the popup window exists the lists and adapter are left as they were built, even if
        // accounts changed; only visibility is updated above.
        if (popupWindow != null) {
            return;
        }

        popupItems = new ArrayList<>();
        replyFromAccounts.clear();
        displayNames.clear();
        // 刷新发件人
        for (Account account : accounts) {
            replyFromAccounts.addAll(account.getReplyFromAccounts());
        }

        // 发件人数不大于1时，不允许下拉
        if (replyFromAccounts.size() <= 1) {
            // With zero or one sender the arrow is removed and clicks are disabled, so onClick
            // cannot open a popup with nothing to choose.
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            setClickable(false);
        } else {
            // The arrow goes at the end edge; it is the same RotateDrawable the base class
            // animates.
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rotateIcon, null);
            setClickable(true);
        }

        for (ReplyFromAccount account : replyFromAccounts) {
            String displayName = account.account.getDisplayName();
            displayNames.add(displayName);

            // currentAccount此时可能为空
            boolean checked = currentAccount != null && account.address.equals(currentAccount.address);
            popupItems.add(new PopupListItem(null, displayName, true, checked, true));
        }

        // A fresh adapter per rebuild; updateCheckedItem does nothing until one exists.
        spinnerAdapter = new AccountSpinnerAdapter(getContext());
        spinnerAdapter.setItems(popupItems);
    }

    private void ensurePopupWindow() {
        if (popupWindow != null) {
            return;
        }

        // refreshItems should have run first, since popupItems is only assigned there.
        popupWindow = new COUIPopupListWindow(getContext());
        popupWindow.setItemList(popupItems);
        // Dismissals from outside taps, window size changes or layout changes are reported to
        // onDismiss, which collapses the arrow and restores focus.
        popupWindow.setDismissTouchOutside(true);
        popupWindow.setOnItemClickListener(this);
        popupWindow.setOnDismissListener(this);
        popupWindow.setDismissWhenWindowSizeChange(true);
        popupWindow.setDismissWhenLayoutChange(true);
        // The popup does not need to interact with the input method.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    private void updateCheckedItem() {
        if (popupItems == null || spinnerAdapter == null) {
            return;
        }

        // Marks only the row at selectedPosition as checked, then has the adapter redraw.
        for (int i = 0; i < popupItems.size(); i++) {
            popupItems.get(i).setChecked(i == selectedPosition);
        }

        spinnerAdapter.setItems(popupItems);
        spinnerAdapter.notifyDataSetChanged();
    }

    private void updateSelectedText() {
        if (currentAccount != null && currentAccount.account != null) {
            setText(currentAccount.account.getDisplayName());
        }
    }

    /**
     * 可选项个数
     */
    public int getCount() {
        return replyFromAccounts.size();
    }

    /**
     * 获取当前设置选择的发件人，可以为空
     */
    public ReplyFromAccount getCurrentAccount() {
        return currentAccount;
    }

    /**
     * 可选发件人的显示名
     */
    public List<String> getDisplayNames() {
        // Returns the field itself, so callers see it cleared and refilled on each rebuild.
        return displayNames;
    }

    /**
     * 获取可选发件人列表
     *
     * @return 可选发件人列表
     */
    public List<ReplyFromAccount> getReplyFromAccounts() {
        return replyFromAccounts;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * 通过地址查询可选发件人
     */
    public ReplyFromAccount findAccountByAddress(String address) {
        // A null or empty address yields null without scanning.
        if (TextUtils.isEmpty(address)) {
            return null;
        }

        for (ReplyFromAccount replyItem : replyFromAccounts) {
            if (address.equals(replyItem.address)) {
                return replyItem;
            }
        }

        return null;
    }

    /**
     * 用来更新可选发件人列表
     *
     * @param mode            打开编辑页的方式
     * @param account         当前账号
     * @param mailboxAccounts 有效账号
     * @param message         引用选择的邮件
     */
    public void updateAccounts(int mode, Account account, Account[] mailboxAccounts, Message message) {
        List<Account> resultAccounts;
        // Starts from the accounts currently held, filtered against mailboxAccounts by
        // AccountUtils.filterAccounts; both branches below use this result.
        List<Account> accounts = AccountUtils.filterAccounts(this.accounts, mailboxAccounts, true);

        // 这两种方式下可选全部账号，其余方式只保留与邮件对应的账号
        if (mode == -1 || mode == 3) {
            resultAccounts = accounts;
        } else {
            // Prefers the account whose uri matches the quoted message's account; if none matches,
            // the passed account is kept.
            if (message != null && message.accountUri != null) {
                for (Account accountItem : accounts) {
                    if (accountItem.uri.equals(message.accountUri)) {
                        account = accountItem;
                        break;
                    }
                }
            }
            // ImmutableList.of rejects null, so account must be non-null on this path; the list
            // holds exactly one account.
            resultAccounts = ImmutableList.of(account);
        }

        this.accounts = resultAccounts;
        refreshItems();
    }

    @Override
    public void onClick(View v) {
        // This replaces the base toggle. The popup's showing state decides whether the arrow
        // expands or collapses, and the base content click listener is not used.
        ensurePopupWindow();
        // Expands before showing, so the arrow turns as the popup appears.
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                expand();
                popupWindow.show(v);
            } else {
                collapse();
                // This dismissal is also reported to onDismiss.
                popupWindow.dismiss();
            }
        }
        // Focus returns to this view in both branches.
        requestFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses a still-open popup when the view leaves the window, so it does not stay up
        // without its anchor.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Runs for reported dismissals, including outside taps and the dismiss after a pick,
        // keeping the arrow in step with the popup.
        collapse();
        requestFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 不可用项目直接过滤
        if (!popupItems.get(position).isEnable()) {
            return;
        }

        // Picking the address already selected changes nothing and fires no callback; the popup is
        // still dismissed below.
        if (!TextUtils.equals(currentAccount.address, replyFromAccounts.get(position).address)) {
            selectedPosition = position;
            currentAccount = replyFromAccounts.get(position);
            updateSelectedText();
            updateCheckedItem();

            if (accountChangedListener != null) {
                accountChangedListener.onAccountChanged();
            }
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 选中指定的发件人
     */
    public void setCurrentAccount(ReplyFromAccount account) {
        // Membership uses ReplyFromAccount equality; when the account is found, no change callback
        // fires.
        if (replyFromAccounts.contains(account)) {
            // 选择的发件人包含在可选发件人中，修改为对应的发件人
            currentAccount = account;
        } else {
            // 其他情况，需要检查可选项数量是否大于0
            // 大于0选择第一项
            // 不能选择会导致currentAccount为空
            if (replyFromAccounts.size() <= 0) {
                return;
            }

            // Falls back to the first candidate and reports the change, so a null or unknown
            // account still leaves a sender selected.
            currentAccount = replyFromAccounts.get(0);

            if (accountChangedListener != null) {
                accountChangedListener.onAccountChanged();
            }
        }
        // currentAccount is in the list on both paths, so this index points at a real row.
        selectedPosition = replyFromAccounts.indexOf(currentAccount);
        updateCheckedItem();
        updateSelectedText();
    }

    public void setOnAccountChangedListener(OnAccountChangedListener listener) {
        this.accountChangedListener = listener;
    }

    public interface OnAccountChangedListener {
        /**
         * 发件人变更回调
         */
        void onAccountChanged();
    }
}
