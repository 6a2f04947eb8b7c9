/*
 * Supplies the multi-type adapter with account rows. It inflates folder_account_item, wraps it in
 * an AccountViewHolder that shares the owner given at construction, and claims only the view type
 * that ViewTypePool assigns to AccountItem.
 */
package com.norvavio.multiwindow.main.ui.accountlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.email.R;
import com.velberia.mail.mutiadapter.IViewProvider;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.velberia.mail.mutiadapter.ViewTypePool;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

/**
 * mutiAdapter数据列表布局
 */
public class AccountViewProvider implements IViewProvider<AccountViewHolder, AccountItem> {

    private LifecycleStoreOwner owner;

    public AccountViewProvider(LifecycleStoreOwner owner) {
        this.owner = owner;
    }

    @Override
    public AccountViewHolder createViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new AccountViewHolder(view, owner);
    }

    @Override
    public void bindViewHolder(@NonNull AccountViewHolder holder, @NonNull AccountItem item) {
        holder.bindItem(item);
    }

    @Override
    public boolean supportViewType(int viewType) {
        // The type id is looked up by the AccountItem class, so whether a type is supported
        // depends only on that class.
        return ViewTypePool.obtainType(AccountItem.class) == viewType;
    }

    @Override
    public Class<? extends MutiViewHolder> getViewHolderClass() {
        return AccountViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.folder_account_item;
    }
}
