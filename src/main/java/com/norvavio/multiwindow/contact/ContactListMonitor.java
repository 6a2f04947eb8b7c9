/*
 * Drives the contact list screen. watch builds the list adapter and an alphabet index bar over the
 * bound layout, then observes contacts from the ContactViewModel and pushes each new list into
 * both. Tapping a row opens the contact detail screen on the owner's left navigation controller,
 * passing the contact's email and name. Deletes from the adapter go to the view model. Scrolling
 * keeps the index bar in step with the first visible row, and picking on the bar scrolls the list
 * back through onScrollChanged.
 */
package com.norvavio.multiwindow.contact;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.lifecycle.Observer;

import com.android.email.R;
import com.android.email.databinding.ContactListBinding;
import com.velberia.email.provider.ContactContent;
import com.velberia.mail.utils.BuildVersionCodes;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.watcher.OwnerWatcher;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListMonitor extends OwnerWatcher<ContactListBinding> implements AdapterView.OnItemClickListener, AlphabetIndexerAdapter.OnScrollChangedListener {

    private final ContactViewModel viewModel;
    public ContactListMonitor(LifecycleStoreOwner owner) {
        super(owner);
        viewModel = ViewModelUtils.getViewModel(owner, ContactViewModel.class ,false);
    }

    /**
     * These fields are set in watch, and the listener methods above and below use them, so watch
     * must run before any callback arrives.
     */
    ContactListBinding binding;
    private ContactListAdapter adapter;

    ContactListView listView;
    @Override
    public void onScrollChanged(int position) {
        // A position of -1 is ignored, leaving the list where it is.
        if (position != -1) {
            listView.setSelection(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ContactContent contactInfo = adapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("contactEmailAddress", contactInfo.mEmail);
        bundle.putString("contactName", contactInfo.mName);
        KeyboardUtil.hideSoftInput(view);
        mOwner.getLeftNavController().navigate(R.id.contactDetailsFragment, bundle, NavigationUtils.getLeftNavOptions().build());
    }

    private AlphabetIndexerAdapter<ContactContent> mIndexerAdapter;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void watch(ContactListBinding binding) {
        this.binding = binding;
        // On a pad in portrait the adapter is built with false; in every other case it is built
        // with true.
        if(PlatFormUtilKt.isPad(mOwner) && Configuration.ORIENTATION_PORTRAIT == mOwner.requireActivity().getResources().getConfiguration().orientation){
            adapter = new ContactListAdapter(binding.getRoot().getContext(), false);
        }else {
            adapter = new ContactListAdapter(binding.getRoot().getContext(), true);
        }
        listView = binding.contactListTv;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The no-contact tip image is hidden on pad or J18 devices, whatever the list contents.
        if (PlatFormUtilKt.isPadOrJ18(mOwner)) {
            binding.noContactTipIv.setVisibility(View.GONE);
        }
        mIndexerAdapter = new AlphabetIndexerAdapter<ContactContent>() {
            @Override
            public String getSortStr(ContactContent contactInfo) {
                // Rows are indexed by their pinyin string, and a null contact gives a null sort
                // key.
                return contactInfo != null ? contactInfo.mPinyin : null;
            }
        };
        // The indexer reports section picks back through onScrollChanged. The bar reads its
        // sections from the same adapter it is attached to.
        this.mIndexerAdapter.setOnScrollChangedListener(this);
        this.binding.alphabetIndexer.attach(mIndexerAdapter);
        this.binding.alphabetIndexer.setSectionIndexer(mIndexerAdapter);
        // Multi-window hides the bar at setup. The observer below applies the rule again each time
        // contacts arrive, and also hides the bar during search.
        if (BuildVersionCodes.isInMultiWindow(this.mOwner.requireActivity())) {
            this.binding.alphabetIndexer.setVisibility(View.GONE);
        } else {
            this.binding.alphabetIndexer.setVisibility(View.VISIBLE);
        }

        adapter.setOnDeleteContactListener(new ContactListAdapter.OnDeleteContactListener() {
            @Override
            public void onDelete(String email) {
                viewModel.deleteContact(email);
                // The delete request goes to the view model, and resetOpenedItem is called on the
                // list right after. The list contents themselves change only through the
                // loadContact observer below.
                listView.resetOpenedItem();
            }
        });

        viewModel.loadContact().observe(mOwner.getViewLifecycleOwner(), new Observer<List<ContactContent>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChanged(List<ContactContent> contactInfos) {
                // A null or empty list clears the adapter and indexer rows and shows the empty
                // view. The index bar keeps its visibility.
                boolean hasContacts = null != contactInfos && contactInfos.size() > 0;
                List<ContactContent> rows = hasContacts ? contactInfos : new ArrayList<>();
                adapter.setContacts(rows);
                mIndexerAdapter.changeData(rows);
                adapter.notifyDataSetChanged();
                if (hasContacts) {
                    binding.emptyView.setVisibility(View.GONE);
                    if (viewModel.inSearch() || BuildVersionCodes.isInMultiWindow(mOwner.requireActivity())) {
                        binding.alphabetIndexer.setVisibility(View.GONE);
                    } else {
                        binding.alphabetIndexer.setVisibility(View.VISIBLE);
                    }
                } else {
                    binding.emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        binding.contactListTv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reads the first visible position from the view rather than from the callback
                // argument, and ignores -1.
                int firstItemPosition = view.getFirstVisiblePosition();
                if (firstItemPosition == -1) {
                    return;
                }
                if (mIndexerAdapter == null) {
                    return;
                }
                // The indexer is told the new first row. Once it reports ready, onScrolled(0,0)
                // has the bar refresh from it without a real scroll offset.
                mIndexerAdapter.onFirstVisibleItemPositionChanged(firstItemPosition);
                if (mIndexerAdapter.isReady()) {
                    ContactListMonitor.this.binding.alphabetIndexer.onScrolled(0,0);
                }
            }
        });
    }
}
