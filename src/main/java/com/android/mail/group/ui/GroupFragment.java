/*
 * Lets the user pick one group from a list, or create a new one, and then start grouping by email
 * for the lists the fragment was created with. onCreateView builds a GroupSelectPresenter from the
 * fragment arguments and binds a GroupListAdapter to the list view. Once core permissions are
 * granted, either at onStart or later through the activity's handler, the presenter loads groups
 * and calls back into refreshUI, finish or setSelectedPosition. refreshUI switches the empty view
 * and the toolbar end icon, and opens the new-group dialog when there are no groups. The chosen
 * row is kept in the adapter, and startGroupByEmailService reads the selected group id from there.
 */
package com.android.mail.group.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.mail.group.adapter.GroupListAdapter;
import com.android.mail.group.adapter.GroupSelectPresenter;
import com.android.mail.group.model.GroupDataInfo;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.PermissionUtils;
import com.huawei.emailcommon.utility.HwActionBarExHelper;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.ArrayList;

public class GroupFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        GroupSelectPresenter.GroupFragmentViewInterface, PermissionUtils.IPermissionGrantedHandler {
    private View mSubRoot;
    private ListView mGroupListView;
    private LinearLayout mEmptyView;
    private GroupListAdapter mGroupListAdapter;
    private AlertDialog mNewGroupDialog;
    private GroupSelectPresenter mPresenter;
    private View mCreateGroup;
    private Context mContext;
    /**
     * Set while the new-group dialog opened here is showing and cleared by its dismiss listener,
     * so an empty refreshUI and the add button cannot stack a second dialog.
     */
    private boolean mIsShowingNewGroup = false;
    private static final String ARG_EMAIL_ID_LIST = "email_id_list";
    private static final String ARG_NAME_LIST = "name_list";

    /**
     * Returns a new fragment holding the lists in its arguments, so a recreated fragment still
     * hands them to the presenter.
     */
    public static GroupFragment newInstance(ArrayList<String> emailIdList, ArrayList<String> nameList) {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_EMAIL_ID_LIST, emailIdList);
        args.putStringArrayList(ARG_NAME_LIST, nameList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mGroupListAdapter = new GroupListAdapter(getContext());
        // The presenter receives the lists stored in the arguments by newInstance.
        Bundle args = getArguments();
        mPresenter = new GroupSelectPresenter(this, getContext(),
                args != null ? args.getStringArrayList(ARG_EMAIL_ID_LIST) : null,
                args != null ? args.getStringArrayList(ARG_NAME_LIST) : null);
        View view = inflater.inflate(R.layout.group_select_content, container, false);
        mSubRoot = view.findViewById(R.id.subRoot);
        mCreateGroup = view.findViewById(R.id.btn_add);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_group_layout);
        mGroupListView = (ListView) view.findViewById(R.id.group_list_view);
        mGroupListView.setAdapter(mGroupListAdapter);
        mGroupListView.setOnItemClickListener(this);
        mCreateGroup.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NotchAdapterUtils.initNotchScreenListener(getActivity(), mSubRoot);
        NotchAdapterUtils.initNotchScreenListener(getActivity(), mCreateGroup);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity instanceof GroupSelectActivity) {
            ((GroupSelectActivity) activity).setPermissionGrantedHandler(this);
            if (PermissionUtils.isPermissionListGranted(PermissionUtils.CORE_PERMISSION_LIST,
                    activity)) {
                onPermissionGranted();
            }
        }
    }

    @Override
    public void onPermissionGranted() {
        mPresenter.getGroupData(getLoaderManager());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mGroupListAdapter.setSelectedPosition(position);
    }

    @Override
    public void refreshUI(ArrayList<GroupDataInfo> groupList) {
        mGroupListAdapter.setGroupData(groupList);
        mGroupListAdapter.notifyDataSetChanged();
        if (getActivity() instanceof GroupSelectActivity) {
            GroupSelectActivity activity = (GroupSelectActivity) getActivity();
            if (groupList.size() == 0) {
                HwActionBarExHelper.setEndIcon(activity.getActionBar(), activity.getHwToolbar(),
                        false, null, null);
                mEmptyView.setVisibility(View.VISIBLE);
                showNewGroupDialog();
            } else {
                mEmptyView.setVisibility(View.GONE);
                HwActionBarExHelper.setEndIcon(activity.getActionBar(), activity.getHwToolbar(),
                        true, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startGroupByEmailService();
                            }
                        });
            }
        }
    }

    @Override
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void setSelectedPosition(int index) {
        mGroupListAdapter.setSelectedPosition(index);
    }

    /**
     * Builds and shows a dialog with a name field whose OK button passes the trimmed name to the
     * presenter's startToCreateNewGroup. OK stays disabled while the field is empty. Nothing
     * happens while a dialog opened here is still showing.
     */
    private void showNewGroupDialog() {
        if (!mIsShowingNewGroup) {
            mIsShowingNewGroup = true;
            final View view = LayoutInflater.from(mContext).
                    inflate(R.layout.group_edit_dialog, null);
            final EditText editText = (EditText) view
                    .findViewById(R.id.group_name_edit_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(view)
                    .setTitle(R.string.new_group)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            mPresenter.startToCreateNewGroup(editText.getText().toString().trim());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            mNewGroupDialog.dismiss();
                        }
                    });
            mNewGroupDialog = builder.create();
            // Re-checks OK after each edit, so deleting the last character disables it again.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mNewGroupDialog.getButton(DialogInterface.BUTTON_POSITIVE).
                            setEnabled(s.length() > 0);
                }
            };
            editText.addTextChangedListener(textWatcher);
            // Sets OK's starting state once the dialog is shown and its buttons exist; an empty
            // field starts it disabled.
            DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    mNewGroupDialog.getButton(DialogInterface.BUTTON_POSITIVE).
                            setEnabled(editText.getText().length() > 0);
                }
            };
            // Clears the showing flag so the dialog can be opened again, and hides the keyboard
            // from the name field.
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsShowingNewGroup = false;
                    HwUtils.hideSoftInput(mContext, editText);
                }
            };
            mNewGroupDialog.setOnShowListener(showListener);
            mNewGroupDialog.setOnDismissListener(dismissListener);
            mNewGroupDialog.show();
            showSoftInput(editText);
        }
    }

    /**
     * Delays the keyboard request by 100 ms through a Handler on the calling thread's looper, so
     * it runs after the dialog's show call has returned.
     */
    private void showSoftInput(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HwUtils.showSoftInput(mContext, view);
            }
        }, 100);
    }

    /**
     * Starts grouping with the group id the adapter currently holds as selected; reached from the
     * end icon set in refreshUI and from GroupSelectActivity's own end icon.
     */
    public void startGroupByEmailService() {
        mPresenter.startGroupByEmailService(mGroupListAdapter.getSelectedGroupId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                showNewGroupDialog();
                break;
        }
    }
}
