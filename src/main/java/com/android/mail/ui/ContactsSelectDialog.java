/*
 * Alert dialog for choosing the people involved from a map of members. newInstance passes the
 * member map and the result callback through static fields into the constructor, which builds the
 * title, list adapter and buttons; the statics are then cleared. Tapping an item toggles its check
 * state, the adapter enables or disables OK, and OK hands the selected addresses to the callback.
 */
package com.android.mail.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.mail.adapter.ContactsSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsSelectDialog extends AlertDialog{
    private ContactsSelectAdapter mAdapter;

    /**
     * These statics carry the map and callback from newInstance to the constructor. They are
     * cleared once the dialog has been built.
     */
    private static HashMap<Integer, ArrayList<String>> sMemberInfoMap;

    private static Callback sCallback;

    public static ContactsSelectDialog newInstance(Context activity,
                                                   HashMap<Integer, ArrayList<String>> memberInfoMap,
                                                   Callback callback) {
        sMemberInfoMap = memberInfoMap;
        sCallback = callback;
        ContactsSelectDialog dialog = new ContactsSelectDialog(activity);
        sMemberInfoMap = null;
        sCallback = null;
        return dialog;
    }

    public ContactsSelectDialog(Context context) {
        super(context);
        // The callback is copied into a local now because newInstance clears sCallback as soon as
        // construction returns, long before OK can be tapped.
        final Callback callback = sCallback;
        String title = context.getResources().getString(R.string.filter_involve_people);
        this.setTitle(title);
        View view = LayoutInflater.from(context).inflate(R.layout.contact_select_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.select_contacts_listview);
        // Lets the adapter enable or disable the OK button as the selection changes.
        mAdapter = new ContactsSelectAdapter(context, sMemberInfoMap,new ContactsSelectAdapter.ViewInterface() {
                @Override
                public void setPositiveButtonEnabled(boolean isEnable) {
                    getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isEnable);
                }
            }
        );
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.changeCheckStatus(position);
            }
        });
        this.setView(view);

        // Cancel has an empty handler; the dialog button closes the dialog by itself.
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.button_cancel), new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getString(R.string.button_ok), new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a non-null callback receives the selected addresses; building the dialog
                // directly instead of through newInstance leaves it null.
                if (callback != null){
                    callback.applyOperation(mAdapter.getSelectedAddressStr());
                }
            }
        });
    }

        /**
         * Receives the addresses that are checked when OK is pressed.
         */
        public interface Callback {
            public void applyOperation(String[] addressStr);
        }
}
