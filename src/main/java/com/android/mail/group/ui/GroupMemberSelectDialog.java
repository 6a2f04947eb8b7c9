/*
 * Dialog fragment that lists group members from a map passed in its arguments and lets the user
 * tick entries. Row taps toggle the check state in GroupMemberSelectAdapter, which in turn enables
 * or disables the confirm button through a callback. Confirm hands the adapter's selected
 * addresses to the Callback set by the host, and onDestroy notifies the same Callback.
 */
package com.android.mail.group.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.mail.group.adapter.GroupMemberSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMemberSelectDialog extends DialogFragment {

    /**
     * Argument key of the map; onCreateDialog reads it, so each instance shows the map it was
     * created with.
     */
    private static final String ARG_MEMBER_INFO_MAP = "member_info_map";

    private GroupMemberSelectAdapter mAdapter;

    private AlertDialog mDialog;
    /**
     * Not kept in the arguments, so a recreated dialog has no callback until setCallback is called
     * again; with none, confirm and destroy notify nobody.
     */
    private Callback mCallback;

    public static GroupMemberSelectDialog newInstance
            (HashMap<Integer, ArrayList<String>> memberInfoMap) {
        GroupMemberSelectDialog dialog = new GroupMemberSelectDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEMBER_INFO_MAP, memberInfoMap);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).
                inflate(R.layout.group_member_select_dialog, null);
        final ListView list = (ListView) view.findViewById(R.id.group_member_list_radio);
        @SuppressWarnings("unchecked")
        final HashMap<Integer, ArrayList<String>> memberInfoMap =
                (HashMap<Integer, ArrayList<String>>) getArguments()
                        .getSerializable(ARG_MEMBER_INFO_MAP);
        mAdapter = new GroupMemberSelectAdapter(getActivity(), memberInfoMap);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.changeCheckStatus(position);
            }
        });

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setCustomTitle(LayoutInflater.from(getActivity())
                .inflate(R.layout.group_member_select_title, null))
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (mCallback != null) {
                            mCallback.applyOperation(mAdapter.getSelectedAddressArray());
                        }
                    }
                });
        mDialog = b.create();

        // Lets the adapter switch confirm on or off as the selection changes, looking up the
        // positive button through android.R.id.button1 each time it is called.
        GroupMemberSelectAdapter.SelectAdapterCallback selectAdapterCallback
                = new GroupMemberSelectAdapter.SelectAdapterCallback() {
            @Override
            public void setPositiveButtonEnabled(boolean isEnabled) {
                View positiveButton = mDialog.findViewById(android.R.id.button1);
                positiveButton.setEnabled(isEnabled);
            }
        };
        mAdapter.setSelectAdapterCallback(selectAdapterCallback);
        return mDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCallback != null) {
            mCallback.onDestory();
        }
    }

    /**
     * Host-side contract: applyOperation receives the checked addresses on confirm, and onDestory
     * runs when the fragment is destroyed.
     */
    public interface Callback {
        void onDestory();

        void applyOperation(String[] groupMemberAddress);
    }
}
