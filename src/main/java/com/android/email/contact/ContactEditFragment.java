package com.android.email.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;

/**
 * The start page of the contact edit screen: the contact's name and address over the list of
 * the conversations that ContactEditController loads. A tap on a conversation opens it through
 * the controller.
 */
public class ContactEditFragment extends Fragment implements ConversationCursor.ConversationListener {
    private ContactEditController controller;
    private ConversationCursor cursor;
    private CursorAdapter listAdapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host builds its controller in onCreate, before the nav host adds this fragment.
        if (context instanceof ContactEditActivity) {
            controller = ((ContactEditActivity) context).controller;
            controller.setFragment(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.contact_edit_layout, container, false);
        final Intent intent = requireActivity().getIntent();
        ((TextView) view.findViewById(R.id.contact_name)).setText(intent.getStringExtra("contact_name"));
        ((TextView) view.findViewById(R.id.contact_email_address)).setText(intent.getStringExtra("contact_mail"));
        final ListView listView = view.findViewById(android.R.id.list);
        listAdapter = new CursorAdapter(requireContext(), null, 0) {
            @Override
            public View newView(Context context, Cursor c, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            }

            @Override
            public void bindView(View itemView, Context context, Cursor c) {
                ((TextView) itemView.findViewById(android.R.id.text1)).setText(new Conversation(c).subject);
            }
        };
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (controller != null && cursor != null && cursor.moveToPosition(position)) {
                controller.onConversationSelected(new Conversation(cursor));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (controller == null) {
            return;
        }
        final Account account = requireActivity().getIntent().getParcelableExtra("account");
        controller.setAccount(account);
        controller.loadConversations(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onFragmentResumed();
        }
    }

    @Override
    public void onDestroyView() {
        listAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (controller != null) {
            controller.setFragment(null);
        }
        super.onDetach();
    }

    public void setCursor(ConversationCursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Shows the rows of the cursor that the controller handed in last.
     */
    public void refreshList() {
        if (listAdapter != null && listAdapter.getCursor() != cursor) {
            listAdapter.swapCursor(cursor);
        } else if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void onControllerResumed() {
        refreshList();
    }

    public void onConnectivityChanged(NetworkInfo.State state, int networkType) {
        // Back online: the controller's cursor fetches what it missed.
        if (state == NetworkInfo.State.CONNECTED && cursor != null && cursor.isRefreshRequired()) {
            cursor.refresh();
        }
    }

    @Override
    public void onRefreshRequired() {
        if (cursor != null) {
            cursor.refresh();
        }
    }

    @Override
    public void onRefreshReady() {
        if (cursor != null) {
            cursor.sync();
        }
    }

    @Override
    public void onDataSetChanged() {
        refreshList();
    }
}
