/*
 * Binds one account row in the sidebar account list and switches the active account when the row
 * is tapped. bindItem fills in the name, address and type icon. It disables the row of the account
 * the application view model already holds, so that row does not respond to taps. A touch listener
 * resizes the row to its pressed dimensions on finger down and back again on up or cancel, using
 * setViewModel and changeViewModel. The click handler sets the new account and then either
 * navigates to the welcome screen or pops back.
 */
package com.norvavio.multiwindow.main.ui.accountlist;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.databinding.ItemSidebarAccountBinding;
import com.bumptech.glide.Glide;
import com.velberia.email.activity.setup.AccountIconUtil;
import com.velberia.mail.mutiadapter.MutiViewHolder;
import com.android.email.providers.Account;
import com.email.sdk.api.Account2;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.norvavio.multiwindow.utils.ViewModelUtils;

public class AccountViewHolder extends MutiViewHolder<AccountItem> {

    private final ItemSidebarAccountBinding binding;
    /**
     * Set in bindItem and read by the click handler, so a click relies on bindItem having run
     * first.
     */
    private AccountItem item;
    private ApplicationViewModel applicationViewModel;
    private View bgView;
    private NavController navController;

    public AccountViewHolder(@NonNull View itemView, final LifecycleStoreOwner owner) {
        super(itemView);
        bgView = itemView.findViewById(R.id.background_view);
        binding = ItemSidebarAccountBinding.bind(itemView);
        applicationViewModel = ViewModelUtils.getViewModel(owner, ApplicationViewModel.class, true);
        navController = owner.getNavController();
        binding.getRoot().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setViewModel(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        setViewModel(true);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own press handling
                // and the click listener still run.
                return false;
            }
        });
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicationViewModel.setAccount(item.account.getId());
                // On pad-style layouts the back stack is popped to nav_right, which is kept, and
                // the welcome fragment is pushed. Otherwise only the current destination is
                // popped.
                if (PlatFormUtilKt.isPadOrJ18(owner)) {
                    NavOptions.Builder options = NavigationUtils.getNavOptions();
                    options.setPopUpTo(R.id.nav_right, false);
                    owner.getNavController().navigate(R.id.welcomeFragment, null, options.build());
                } else {
                    owner.getNavController().popBackStack();
                }

            }
        });
    }

    @Override
    public void bindItem(AccountItem item) {
        this.item = item;
        Account2 account = item.account;
        binding.textView.setText(account.getName());
        long accountKey = account.getId();
        boolean enabled = true;
        // For this one account key the address line is hidden and only the name shows.
        if (268435456L == accountKey) {
            binding.textView2.setVisibility(View.GONE);
        } else {
            binding.textView2.setText(account.getEmailAddress());
            binding.textView2.setVisibility(View.VISIBLE);
        }
        int resId = AccountIconUtil.getAccountTypeIconID(account.getEmailAddress(), binding.getRoot().getContext());
        Glide.with(binding.getRoot()).load(resId).into(binding.imageView);
        binding.arrowRight.setVisibility(View.INVISIBLE);
        binding.dividerLine.setVisibility(View.INVISIBLE);
        Account value = applicationViewModel.getAccount().getValue();
        // Compares by key with the view model's current account; a null value leaves every row
        // enabled.
        if (value != null && value.accountKey() == account.getId()) {
            //选中
            enabled = false;
        }
        binding.getRoot().setEnabled(enabled);
        // Reapplies the size on every bind, so a recycled row that was left pressed returns to the
        // normal dimensions, or to the selected ones for the current account.
        setViewModel(enabled);
    }

    private void setViewModel(boolean normal) {
        if (normal) {
            changeViewModel(R.dimen.account_list_fragment_item_normal_height, R.dimen.account_list_fragment_item_normal_margin_t_d, R.dimen.account_list_fragment_item_normal_bg_margin);
        } else {
            changeViewModel(R.dimen.account_list_fragment_item_selected_height, R.dimen.account_list_fragment_item_selected_margin_t_d, R.dimen.account_list_fragment_item_selected_bg_margin);
        }
    }

    private void changeViewModel(int heightDimen, int marginDimen, int marginDimen2) {
        View item = binding.getRoot();
        if (item != null && bgView != null) {
            Context context = item.getContext();
            // The casts require the row to sit directly in a RecyclerView and the background view
            // to sit in a ConstraintLayout.
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) item.getLayoutParams());
            ConstraintLayout.LayoutParams layoutParams2 = ((ConstraintLayout.LayoutParams) bgView.getLayoutParams());
            // Adding 0.5 before the int cast rounds the pixel size to the nearest whole number:
            // 47.6 px becomes 48 rather than 47.
            layoutParams.height = (int) (context.getResources().getDimension(heightDimen) + 0.5);
            layoutParams.topMargin = layoutParams.bottomMargin = (int) (context.getResources().getDimension(marginDimen) + 0.5);
            item.setLayoutParams(layoutParams);
            int i = (int) (context.getResources().getDimension(marginDimen2) + 0.5);
            layoutParams2.setMargins(i, i, i, i);
            bgView.setLayoutParams(layoutParams2);
        }
    }


}
