/*
 * Lists an account's local mailboxes so a filter rule can target one, and lets the user create a
 * new local folder. onViewCreated observes the mailbox LiveData and pushes each list to the
 * adapter. Tapping a mailbox row stores that Mailbox in the activity-scoped view model and pops
 * back, while any position past the mailbox rows opens a name dialog. Creating a folder reads the
 * list once through a self-removing observer, rejects a duplicate display name with a toast, and
 * otherwise stores the created mailbox as the choice. The shared view model must already hold the
 * account, or no list is loaded.
 */
package com.velberia.email.mail.filter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.velberia.email.mail.filter.adapter.EmailFilterFolderAdapter;

import com.velberia.email.mail.filter.viewmodel.EmaiLFilterViewModel;

import logging.Logger2;

import com.norvavio.multiwindow.filterrule.viewmodel.FilterRuleViewModel;

import java.util.Iterator;
import java.util.List;

import miuix.androidbasewidget.widget.l_2;
import miuix.appcompat.app.WpsAlertDialog;

import com.norvavio.multiwindow.utils.KeyboardUtil;

import util.ToastUtils;

public class EmailFilterFolderChooseFragment extends BaseFragment {
    RecyclerView folderList;
    private EmailFilterFolderAdapter adapter;
    private FilterRuleViewModel viewModel;
    private EmaiLFilterViewModel activityViewModel;
    private WpsAlertDialog dialog;
    /**
     * Mailbox list observed for the adapter; the click listener reads its current value to turn a
     * position into a Mailbox.
     */
    private LiveData folders;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The value is null until the first load, and clicks before then are ignored.
            List mailboxes = (List) folders.getValue();
            if (mailboxes == null) {
                return;
            }
            // Positions at or past the list size are not mailboxes: with 3 mailboxes, positions 0
            // to 2 pick one and position 3 opens the new folder dialog.
            if (position < mailboxes.size()) {
                activityViewModel.mMailBox =
                        (Mailbox) mailboxes.get(position);
                popBackStack();
            } else {
                showNewFolderDialog();
            }
        }
    };

    /**
     * The filter view model is scoped to this fragment, while the other is shared at activity
     * level, so the account and chosen mailbox stay visible to other fragments of the same
     * activity.
     */
    private void initViewModel() {
        viewModel = getFragmentViewModel(FilterRuleViewModel.class);
        activityViewModel = getActivityViewModel(EmaiLFilterViewModel.class);
    }

    /**
     * Compares each display name exactly, case included; on a match it shows an error toast and
     * hands the list to the adapter again. A null list counts as no duplicate.
     */
    private boolean hasDuplicateName(String name, List mailboxes) {
        if (mailboxes != null) {
            for (Iterator<Mailbox> it = mailboxes.iterator(); it.hasNext(); ) {
                Mailbox mailbox = it.next();
                if (name.equals(mailbox.mDisplayName)) {
                    ToastUtils.showToastRes(R.string.email_filter_mailbox_name_error);
                    if (adapter != null) {
                        adapter.setMailboxList(mailboxes);
                    }
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private void onNewFolderConfirmed(l_2 editText, DialogInterface dialog, int which) {
        // An empty entry creates nothing; text made only of spaces passes this check, and the name
        // is passed on without trimming.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            return;
        }
        createLocalFolder(editText.getText().toString());
        KeyboardUtil.hideSoftInput(editText);
    }

    private void createFolderIfUnique(String name, List folders) {
        if (hasDuplicateName(name, folders)) {
            return;
        }
        // The mailbox returned for the new name becomes the chosen mailbox in the shared view
        // model.
        activityViewModel.mMailBox = viewModel.createLocalMailbox(
                activityViewModel.mAccount.mId, name);

        // Pops only while resumed, so a result arriving in the background does not navigate; the
        // new mailbox is still stored.
        if (isResumed()) {
            popBackStack();
        }
    }

    private void createLocalFolder(String folderName) {
        // Without a view there is no view lifecycle owner to observe with, so the request is
        // dropped.
        if (getView() == null) {
            return;
        }
        if (TextUtils.isEmpty(folderName) || activityViewModel.mAccount == null) {
            return;
        }
        // The list is fetched again here rather than read from the field, and this one-shot
        // observer is attached to that new LiveData.
        LiveData folders = viewModel.getLocalMailboxes(activityViewModel.mAccount.mId);
        try {
            folders.observe(getViewLifecycleOwner(), new Observer<List>() {
                @Override
                public void onChanged(List folders1) {
                    // Removing itself first makes the check run once, so later list updates,
                    // including the one that adds the new folder, do not create it again.
                    folders.removeObserver(this);
                    createFolderIfUnique(folderName, folders1);
                }
            });
        } catch (Exception e) {
            // If registering the observer fails, the error is logged and no folder is created.
            Logger2.e("createLocalFolder", "createLocalFolder error", e);
        }
    }


    private void showNewFolderDialog() {
        l_2 editText = new l_2(getContext());
        // Names are capped at 15 characters as they are typed.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        editText.setHint(R.string.email_filter_enter_folder_name);
        dialog = new WpsAlertDialog.Builder(getContext()).setTitle(R.string.email_filter_enter_folder_name)
                .setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm,
                        (dialog, which) -> onNewFolderConfirmed(editText, dialog, which))
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button starts unclickable because the field starts empty; the watcher below switches
        // it.
        button.setClickable(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text keeps the button unclickable; for example "  " trims to
                // empty.
                if (TextUtils.isEmpty(s.toString()) || s.toString().trim().isEmpty()) {
                    button.setClickable(false);
                } else {
                    button.setClickable(true);
                }
            }
        });
    }

    private void initAdapter() {
        adapter = new EmailFilterFolderAdapter();
        adapter.setContext(getContext());
        adapter.setItemClickListener(itemClickListener);
        adapter.setEmailFilterViewModel(activityViewModel);
        folderList.setLayoutManager(new LinearLayoutManager(getThemedContext()));
        folderList.setAdapter(adapter);
    }

    private void initRecyclerView(View rootView) {
        folderList = rootView.findViewById(R.id.rv_folder_choose);
        setTitle(R.string.folder);
        setTitleResizable();
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view it was shown for.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onInflateView2(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_email_filter_folder_choose, container, false);
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();
        // Without an account no mailbox list is requested and the list stays empty.
        if (activityViewModel.mAccount == null) {
            return;
        }
        folders = viewModel.getLocalMailboxes(activityViewModel.mAccount.mId);
        if (folders != null) {
            folders.observe(getViewLifecycleOwner(), new Observer<List>() {
                @Override
                public void onChanged(List folders) {
                    updateAdapter(folders);
                }

                public void updateAdapter(List folders) {
                    adapter.setMailboxList(folders);
                }
            });
        }
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_gray;
    }

}
