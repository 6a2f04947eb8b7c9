/*
 * Runs the screen for choosing several contacts. The constructor gets the view models, waits for
 * the first list of accounts, finds the account named in the navigation arguments, and observes
 * that account's contacts, sending each result to the list adapter and the alphabet indexer.
 * onViewCreated connects the action bar, the list, the indexer sidebar, the search box and scroll
 * syncing. Item clicks toggle entries in mAllCheckedList, which is the same list object the view
 * model holds. onViewCreated must run before contacts are first delivered, because the contact
 * observer uses adapter, mIndexerAdapter and binding, and only onViewCreated sets them.
 */
package com.norvavio.multiwindow.contact.choice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.navigation.NavController;

import com.android.email.R;
import com.android.email.databinding.ContactListActionBarBinding;
import com.android.email.databinding.ContactListBinding;
import com.android.email.databinding.ConversationSearchItemBinding;
import com.velberia.email.provider.ContactContent;
import com.velberia.email.provider.EmailSmallBean;
import com.android.email.providers.Account;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.contact.AlphabetIndexerAdapter;
import com.norvavio.multiwindow.contact.ChooseContactListAdapter;
import com.norvavio.multiwindow.contact.ContactListAdapter;
import com.norvavio.multiwindow.contact.ContactListView;
import com.norvavio.multiwindow.contact.ContactMultiChoiceFragmentArgs;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.watcher.OwnerWatcher;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceContactMonitor extends OwnerWatcher<ContactListBinding> implements AdapterView.OnItemClickListener, AlphabetIndexerAdapter.OnScrollChangedListener {
    ContactListBinding binding;
    ContactListActionBarBinding actionBarBinding;
    ContactListView listView;
    private ContactChoiceViewModel viewModel;
    private ContactListAdapter adapter;
    private NavController controller;
    private AlphabetIndexerAdapter<ContactContent> mIndexerAdapter;
    /**
     * This is the view model's own checked list, not a copy, so selections stay there and are
     * returned as the result.
     */
    public ArrayList<EmailSmallBean> mAllCheckedList;

    public MultiChoiceContactMonitor(LifecycleStoreOwner owner) {
        super(owner);
        viewModel = ViewModelUtils.getViewModel(owner, ContactChoiceViewModel.class, false);
        mAllCheckedList = viewModel.getCheckedList();
        ApplicationViewModel applicationViewModel = ViewModelUtils.getViewModel(owner, ApplicationViewModel.class, true);
        MultiChoiceRecipientInfo recipientInfo= ContactMultiChoiceFragmentArgs.fromBundle(owner.getArguments()).getRecipientInfo();
        // This observer removes itself after its first call, so only the first list of accounts
        // starts a contact load.
        applicationViewModel.getAccounts().observeForever(new Observer<List<Account>>() {
            @Override
            public void onChanged(List<Account> accountList) {
                // The account is looked up by the URI carried in the recipient info from the
                // navigation arguments.
                Account account = applicationViewModel.getAccount(recipientInfo.getAccountUri());
                // Observing through the owner ties contact updates to the owner's lifecycle.
                viewModel.loadContact2(account.getEmailAddress()).observe(owner, new Observer<List<ContactContent>>() {
                    @Override
                    public void onChanged(List<ContactContent> contacts) {
                        // A null or empty result clears the adapter data and shows the empty view.
                        boolean hasContacts = contacts != null && contacts.size() > 0;
                        List<ContactContent> rows = hasContacts ? contacts : new ArrayList<ContactContent>();
                        adapter.setContacts(rows);
                        mIndexerAdapter.changeData(rows);
                        adapter.notifyDataSetChanged();
                        binding.emptyView.setVisibility(hasContacts ? View.GONE : View.VISIBLE);
                    }
                });
                applicationViewModel.getAccounts().removeObserver(this);
            }
        });
    }

    @Override
    public void watch(ContactListBinding object) {

    }

    /**
     * Connects the views and listeners. Back discards the selection, and button2 returns it.
     */
    public void onViewCreated(ConversationSearchItemBinding searchItemBinding, ContactListBinding binding, ContactListActionBarBinding actionBarBinding, MultiChoiceRecipientInfo recipientInfo, BaseFragment fragment) {
        this.binding = binding;
        this.actionBarBinding = actionBarBinding;
        controller = fragment.getActivityNavController();
        actionBarBinding.title.setText(R.string.contact_select);
        actionBarBinding.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.popBackStack();
            }
        });
        actionBarBinding.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result holds the current checked list and the same recipient type that came
                // in, stored under MultiChoiceRecipientInfo.KEY, and it is set before popping so
                // the previous screen can read it.
                MultiChoiceRecipientInfo info = new MultiChoiceRecipientInfo();
                info.setSmallBeans(mAllCheckedList);
                //copy the recipient type from the incoming info
                info.setType(recipientInfo.getType());
                Bundle bundle = new Bundle();
                bundle.putParcelable(MultiChoiceRecipientInfo.KEY, info);
                fragment.setResult(Activity.RESULT_OK, bundle);
                //back
                controller.popBackStack();

            }
        });


        // Recipients that were already chosen are merged into the checked list before the adapter
        // is built, so their rows start out checked; this merge happens only once per view model.
        viewModel.addListInfo(recipientInfo);
        adapter = new ChooseContactListAdapter(fragment.getThemedContext(), mAllCheckedList);
        listView = binding.contactListTv;
        listView.setMultiChoice(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Sections are built from each contact's mPinyin value; a null entry gives a null sort
        // key.
        mIndexerAdapter = new AlphabetIndexerAdapter<ContactContent>() {
            @Override
            public String getSortStr(ContactContent recipientEntry) {
                return recipientEntry == null ? null : recipientEntry.mPinyin;
            }
        };
        mIndexerAdapter.setOnScrollChangedListener(this);
        binding.alphabetIndexer.attach(mIndexerAdapter);
        binding.alphabetIndexer.setSectionIndexer(mIndexerAdapter);
        // The button and title are set from any selection that was already loaded. For example,
        // with two preselected recipients, button2 is enabled and the title shows the count 2.
        updateButtonImg();

        // The editable search field is shown in place of the plain text view.
        searchItemBinding.searchInput.setVisibility(View.VISIBLE);
        searchItemBinding.searchTextview.setVisibility(View.GONE);
        //set search data
        searchItemBinding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit runs a search, including an empty string when the field is cleared.
                viewModel.searchContact(s.toString());
            }
        });

        binding.contactListTv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Moves the indexer's current section to match the first visible row. The sidebar
                // is refreshed only once the indexer reports it is ready, and an invalid position
                // is skipped.
                int first = view.getFirstVisiblePosition();
                if (first != AdapterView.INVALID_POSITION && mIndexerAdapter != null) {
                    mIndexerAdapter.onFirstVisibleItemPositionChanged(first);
                    if (mIndexerAdapter.isReady()) {
                        binding.alphabetIndexer.onScrolled(0, 0);
                    }
                }


            }
        });

    }

    @Override
    public void onScrollChanged(int position) {
        // When the sidebar picks a section, the list jumps to the position it reports, unless that
        // position is invalid.
        if(position != AdapterView.INVALID_POSITION){
            listView.setSelection(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Clicks on rows that have no checkbox view are ignored.
        ImageView imageView = view.findViewById(R.id.contact_list_item_cb);
        if (imageView == null) {
            return;
        }
        ContactContent contactBean = adapter.getItem(position);
        if (contactBean == null)
            return;
        String name = contactBean.mName;
        String address = contactBean.mEmail;
        // The clicked contact is wrapped as a name and address pair. Removal uses
        // ArrayList.remove, which finds the entry through EmailSmallBean.equals and not by object
        // identity.
        EmailSmallBean smallBean = new EmailSmallBean(address, name);
        // The checkbox's selected state decides whether this click adds the contact or removes it,
        // and the state is flipped afterwards.
        boolean checked = imageView.isSelected();
        if (checked) {
            mAllCheckedList.remove(smallBean);
        } else {
            mAllCheckedList.add(smallBean);
        }
        imageView.setSelected(!checked);
        updateButtonImg();
    }

    /**
     * Enables button2 only when at least one contact is checked and shows the count in the title.
     * For example, 3 checked gives an enabled button and a plural title for 3, while 0 disables
     * the button and shows the plain select title.
     */
    private void updateButtonImg() {
        //set button 2 enabled state and the title
        boolean isChoiced = false;
        if (mAllCheckedList != null && mAllCheckedList.size() > 0) {
            isChoiced = true;
        }
        if (isChoiced) {
            actionBarBinding.button2.setEnabled(true);
        } else {
            actionBarBinding.button2.setEnabled(false);
        }
        Context context = actionBarBinding.title.getContext();
        if (isChoiced) {
            actionBarBinding.title.setText(Utils.formatPlural(context, R.plurals.contact_num_selected, mAllCheckedList.size()));
        } else {
            actionBarBinding.title.setText(R.string.contact_select);
        }
    }
}
