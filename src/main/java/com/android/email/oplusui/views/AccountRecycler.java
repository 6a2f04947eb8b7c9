/*
 * Shows a vertical list of accounts, one row each with an avatar, display name and email address,
 * and reports a tapped row's account to a listener. The account list lives in mAccounts, is
 * replaced as a whole by updateAccounts, and is read directly by the inner adapter for both the
 * item count and each row's contents. Binding tags each row view with its Account, and the outer
 * view's onClick reads that tag back to find which account was tapped.
 */
package com.android.email.oplusui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.login.utils.AccountMatcher;
import com.android.email.providers.Account;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AccountRecycler extends RecyclerView implements View.OnClickListener {

    /**
     * The adapter and the outer view share this one list object; updateAccounts changes its
     * contents in place instead of replacing it, so the adapter never holds a stale reference.
     */
    private List<Account> mAccounts = new ArrayList<>();

    private LayoutInflater mInflater;

    private AccountAdapter mAdapter;

    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Account account);
    }

    public AccountRecycler(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        // With no item animator, the full rebind that follows notifyDataSetChanged redraws rows
        // without change animations.
        setItemAnimator(null);
        mInflater = LayoutInflater.from(getContext());
        mAdapter = new AccountAdapter();
        setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
    }

    /**
     * Returns the live list the adapter reads, so changes made through it only show on screen
     * after the adapter is notified.
     */
    public List<Account> getAccounts() {
        return mAccounts;
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The cast relies on onBindViewHolder having replaced the row's tag with its Account
            // before the row can be tapped.
            Account account = (Account) v.getTag();
            mItemClickListener.onItemClick(account);
        }
    }

    /**
     * Copies the given entries into the shared list, then rebinds every row; passing the list from
     * getAccounts empties it, because it is cleared before the copy.
     */
    public void updateAccounts(List<Account> accounts) {
        mAccounts.clear();
        mAccounts.addAll(accounts);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    private class AccountAdapter extends RecyclerView.Adapter<AccountHolder> {

        @NotNull
        @Override
        public AccountHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(R.layout.settings_listitem_account, parent, false);
            return new AccountHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return mAccounts.size();
        }

        @Override
        public void onBindViewHolder(AccountHolder holder, int position) {
            Account account = mAccounts.get(position);
            // This tag replaces the holder tag set in the constructor and is what onClick reads
            // back.
            holder.itemView.setTag(account);
            holder.mDisplayName.setText(account.getDisplayName());
            holder.mAddress.setText(account.getEmailAddress());
            AccountMatcher.setAccountIcon(account, holder.mAvatar);
        }
    }

    private class AccountHolder extends RecyclerView.ViewHolder {

        private ImageView mAvatar;

        private TextView mDisplayName;

        private TextView mAddress;

        AccountHolder(View itemView) {
            super(itemView);
            mAvatar = itemView.findViewById(R.id.iv_avatar);
            mDisplayName = itemView.findViewById(R.id.tv_display_name);
            mAddress = itemView.findViewById(R.id.tv_address);
            itemView.setTag(this);
            itemView.setBackground(getContext().getResources().getDrawable(R.drawable.bg_view_pressed));
            // Every row uses the outer view as its click listener, so row taps all arrive at
            // onClick.
            itemView.setOnClickListener(AccountRecycler.this);
        }
    }
}
