package com.android.email.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.activity.SelfSplitScreenActivity;
import com.android.email.providers.Account;
import com.android.email.utils.IntentExtends;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP contacts screen, opened from the VIP entrance of the contact list with the list's
 * account. It shows the VIP contacts (ContactRepository in VIP mode), filters them by name or
 * address through its search view, opens a contact's details on a tap, and cancels a contact's VIP
 * status when its row is slid away. The contact list reloads on return when a VIP was cancelled
 * ("vip_state_changed" in the result).
 */
public class VipContactActivity extends SelfSplitScreenActivity implements SlideContactItemView.OnSlideListener {
    private Account account;
    private final List<Contact> vipContacts = new ArrayList<>();
    private final List<Contact> shownContacts = new ArrayList<>();
    private String query = "";
    private SearchView searchView;
    private TextView emptyView;
    private final VipAdapter adapter = new VipAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_contact_layout);
        this.account = (Account) IntentExtends.readParcelableExtra(getIntent(), "account");
        COUIToolbar toolbar = (COUIToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.vip_contacts);
        toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        this.emptyView = (TextView) findViewById(R.id.vip_empty_layout);
        this.searchView = (SearchView) findViewById(R.id.searchView);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                VipContactActivity.this.query = s == null ? "" : s;
                showContacts();
                return true;
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.adapter);
        LiveData<List<Contact>> contactLiveData = ContactRepository.getInstance().getContactList(true, this.account, false, false);
        contactLiveData.observe(this, this::onVipContactsLoaded);
    }

    @Override
    protected void onDestroy() {
        ContactRepository.getInstance().cancelLoading();
        super.onDestroy();
    }

    private void onVipContactsLoaded(List<Contact> contacts) {
        this.vipContacts.clear();
        if (contacts != null) {
            this.vipContacts.addAll(contacts);
        }
        showContacts();
    }

    /**
     * Shows the VIP contacts whose name or address holds the search text (all of them for none).
     */
    private void showContacts() {
        this.shownContacts.clear();
        for (Contact contact : this.vipContacts) {
            if (TextUtils.isEmpty(this.query) || (contact.getName() != null && contact.getName().contains(this.query))
                    || (contact.getEmail() != null && contact.getEmail().contains(this.query))) {
                this.shownContacts.add(contact);
            }
        }
        this.adapter.notifyDataSetChanged();
        this.emptyView.setVisibility(this.shownContacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the search view with the keyboard, as the keyboard's search shortcut asks.
     */
    public void expandSearch() {
        this.searchView.setIconified(false);
    }

    /**
     * A row slid away: its contact leaves the list (the row's ContactItemView clears the VIP flag in
     * the database), and the contact list is told to reload.
     */
    @Override
    public void onSlideAction(int position) {
        if (position >= this.shownContacts.size()) {
            return;
        }
        this.vipContacts.remove(this.shownContacts.get(position));
        showContacts();
        Intent result = new Intent();
        result.putExtra("vip_state_changed", true);
        setResult(RESULT_OK, result);
    }

    private void openContactDetails(Contact contact) {
        Intent intent = new Intent(this, ContactEditActivity.class);
        intent.putExtra("contact_mail", contact.getEmail());
        intent.putExtra("contact_name", contact.getName());
        intent.putExtra("contact_account_key", contact.getPhotoUri());
        intent.putExtra("account", this.account);
        intent.putExtra("from_contact_list", true);
        startActivity(intent);
    }

    private class VipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SlideContactItemView row = new SlideContactItemView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ContactItemView itemView = (ContactItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, row, false);
            itemView.findViews();
            row.setContentView(itemView);
            row.setOnSlideListener(VipContactActivity.this);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SlideContactItemView row = (SlideContactItemView) holder.itemView;
            Contact contact = shownContacts.get(position);
            row.setPosition(position);
            row.getContactItemView().bindContact(contact);
            row.getContactItemView().setDividerVisible(position < shownContacts.size() - 1);
            row.getContactItemView().setOnClickListener(view -> openContactDetails(contact));
        }

        @Override
        public int getItemCount() {
            return shownContacts.size();
        }
    }
}
