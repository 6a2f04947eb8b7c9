/*
 * Shows a dialog that lets the user block the senders of the chosen messages, either by exact
 * address or by whole domain. newInstance stores the message ids and account id in the fragment
 * arguments, and onCreateDialog reads them back. It then loads each message to build two
 * comma-joined hint strings and shows them as a two-row list. Tapping a row reports the choice to
 * the Callback, which is the target fragment when one was set and otherwise the hosting activity.
 * The cancel button reports through a separate callback method, and the dialog itself blocks
 * nothing.
 */
package com.android.email.activity.blacklist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.email.Log;
import com.android.email.R;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BlacklistSendersDialog extends DialogFragment 
implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the arguments in onCreateDialog, so they are set only once the dialog has been
     * built, and are passed unchanged to the callback.
     */
    private long[] messageIds;
    private long accountId;

    /**
     * Implemented by the target fragment or, failing that, by the activity; isDomain is false for
     * the address row and true for the domain row.
     */
    public interface Callback {
        public void onBlacklistMessages(long[] messageIds, long accountId, boolean isDomain);
        public void onBlacklistMessagesAirJumpReg();
    }

    /**
     * Public no-args constructor needed for fragment re-instantiation
     */
    public BlacklistSendersDialog() {}

    /**
     * Create the dialog and do some basic setup
     */
    public static BlacklistSendersDialog newInstance(long[] messageIds, long accountId,
            Fragment target) {
        final BlacklistSendersDialog dialog = new BlacklistSendersDialog();
        // Values go into the arguments bundle rather than fields so they survive the fragment
        // being recreated through the no-args constructor.
        final Bundle args = new Bundle();
        args.putLongArray("message_ids", messageIds);
        args.putLong("account_id", accountId);
        dialog.setArguments(args);

        // With no target, getCallback falls back to the activity, which must then implement
        // Callback.
        if (target != null) {
            dialog.setTargetFragment(target, 0);
        }
        return dialog;
    }

    /**
     * The cast throws ClassCastException if the chosen host does not implement Callback.
     */
    private Callback getCallback() {
        Fragment callbackFrag = getTargetFragment();
        if (callbackFrag != null)
            return (Callback)callbackFrag;
        return (Callback)getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder setBlockSendersDiag = new AlertDialog.Builder(getActivity());
        messageIds = getArguments().getLongArray("message_ids");
        accountId = getArguments().getLong("account_id");

        // Times the message lookups below and logs the start, the end and the elapsed
        // milliseconds.
        Calendar lCDateTime = Calendar.getInstance();
        Long start = lCDateTime.getTimeInMillis();

        // Null when there are no ids, in which case SpamAdapter reports zero rows; otherwise entry
        // 0 holds the addresses and entry 1 the domains, matching the rows onItemClick maps to
        // false and true.
        String[] returnArray = prepareBlackListEmailAddressDomainArray(messageIds, accountId);

        Long end = Calendar.getInstance().getTimeInMillis();
        Log.i("BlockSenderDialog", "Start : " + start+ " , End : " + end + " , Difference : " + (end-start));

        // Use a custom layout so that we can have two line text.
        final ListView listView = (ListView)LayoutInflater
                .from(getActivity()).inflate(R.layout.blacklist_sender_dialog, null);

        setBlockSendersDiag.setView(listView);
        listView.setAdapter(new SpamAdapter(getActivity(), returnArray));
        listView.setOnItemClickListener(this);

        setBlockSendersDiag.setTitle(R.string.block_sender_action);

        // A back press or outside touch cancels without going through onClick, so neither callback
        // method runs in that case.
        setBlockSendersDiag.setCancelable(true);
        setBlockSendersDiag.setNegativeButton(
                    getString(R.string.cancel_action).toUpperCase(), this);

        return setBlockSendersDiag.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative button is set, so other button codes fall through and do nothing.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                getCallback().onBlacklistMessagesAirJumpReg();
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.i("Dialog", "onClick View : " + position);

        // Row 0 is the sender-address row and any other row is the domain row. The dialog is
        // dismissed after the callback, behind a null check because getDialog returns null when no
        // dialog exists.
        if (position == 0) {
            getCallback().onBlacklistMessages(messageIds, accountId, false);
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        } else {
            getCallback().onBlacklistMessages(messageIds, accountId, true);
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }
    }

    /**
     * Builds two comma-separated strings: up to five distinct sender addresses and up to five
     * distinct domain patterns. Returns null for a null or empty id array.
     */
    private String[] prepareBlackListEmailAddressDomainArray(long[] messageIds, long accountId ){

        if(messageIds == null || messageIds.length == 0)
            return null;

        // Caps each list; the checks compare with != against this count, so a list stops growing
        // once it holds five entries.
        int MaxAddressDomainCount = 5;
        String[] returnArray = new String[2];
        ArrayList<String> mEmailaddressList = new ArrayList<String>() ;
        ArrayList<String> mDomainList = new ArrayList<String>();
        int addressCount=0;
        int doMainCount=0;

        StringBuffer  emailAddressBuffer = new StringBuffer();
        StringBuffer  domainsBuffer = new StringBuffer();

        // Walks the ids from last to first, so when more than five senders differ, the ones kept
        // are those nearest the end of the array.
        for(int c= messageIds.length-1; c>=0;c--){

            // Each id is a separate database read; ids with no message, and messages whose From
            // field yields no address, add nothing.
            EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(getActivity(),messageIds[c]);
            if(msg != null){

                Address senderEmail = Address.unpackFirst(msg.mFrom);

                if (senderEmail != null) {
                    String emailAddress = senderEmail.getAddress();
                    String domain = null;

                    // message type 256 marks a phone message
                    if (emailAddress.contains("@") || msg.mMessageType != 256) {
                        emailAddress = emailAddress.toLowerCase(Locale.US);

                        if ( msg.mMessageType == 256 ) {
                            // Keeps only the text after the first '<', when there is one.
                            String parsedAddress = parsePhoneNumberFromAddress( emailAddress, true );
                            if (parsedAddress != null) {
                                emailAddress = parsedAddress;
                            }
                        }

                        // Duplicates and entries past the cap are skipped, but processing goes on
                        // so the domain list can still fill.
                        if (addressCount != MaxAddressDomainCount && !mEmailaddressList.contains(emailAddress)){
                            mEmailaddressList.add(emailAddress);
                            addressCount++;
                            if(emailAddressBuffer.length() > 0){
                                emailAddressBuffer.append(',');
                            }
                            emailAddressBuffer.append(emailAddress);
                        }

                        int index = emailAddress.indexOf('@');
                        if (index >= 0) {
                            domain = emailAddress.substring(index);
                            String tempDomain = "*";
                            tempDomain = tempDomain.concat(domain);
                            if(doMainCount != MaxAddressDomainCount && !mDomainList.contains(tempDomain)){
                                mDomainList.add(tempDomain);
                                doMainCount++;
                                if(domainsBuffer.length()>0){
                                    domainsBuffer.append(',');
                                }
                                domainsBuffer.append(tempDomain);
                            }
                        }
                    } else if ( msg.mMessageType == 256 ){

                        // Reached only for a phone message with no '@'. The text inside
                        // '[MOBILE:...]' is taken as the number, or else the whole address. The
                        // same value fills both the address list and the domain list, since there
                        // is no domain to extract.
                        emailAddress = parsePhoneNumberFromAddress( emailAddress, false );

                        if(addressCount != MaxAddressDomainCount && !mEmailaddressList.contains(emailAddress)){
                            mEmailaddressList.add(emailAddress);
                            addressCount++;
                            if(emailAddressBuffer.length() > 0){
                                emailAddressBuffer.append(',');
                            }
                            emailAddressBuffer.append(emailAddress);
                        }
                        domain = emailAddress;

                        if(doMainCount != MaxAddressDomainCount && !mDomainList.contains(domain)){
                            mDomainList.add(domain);
                            doMainCount++;
                            if(domainsBuffer.length()>0){
                                domainsBuffer = domainsBuffer.append(',');
                            }
                            domainsBuffer.append(domain);
                        }
                    }
                }
            }

            // Stops loading further messages once both lists hold five entries.
            if(addressCount==MaxAddressDomainCount && doMainCount==MaxAddressDomainCount)
                break;
        }
        // If no message yields an address, both entries are empty strings rather than null.
        returnArray[0] = emailAddressBuffer.toString();
        returnArray[1] = domainsBuffer.toString();
        return returnArray;
    }

    private String parsePhoneNumberFromAddress( String address, boolean bEmailType ){
        String phoneNumber = null;
        if ( address == null) {
        } else if ( bEmailType == true ){
            // in case bEmailType is true,
            // address is assumed as 'script name <mobile no.@example.com>'.
            String mobileToken = "<";
            if ( address.contains(mobileToken) ) {
                int startIdx = address.indexOf(mobileToken)+mobileToken.length();
                int endIdx = address.length();
                phoneNumber = address.substring(startIdx, endIdx);
            }
        } else {
            // in case bEmailType is false,
            // address is assumed as '[MOBILE:xxxxxxxxxxx] or [TEL:xxxxxxxxxxx]'.
            String mobileToken = "[MOBILE:";
            if ( address.contains(mobileToken) ) {
                int startIdx = address.indexOf(mobileToken)+mobileToken.length();
                int endIdx = address.indexOf("]", startIdx);
                phoneNumber = address.substring(startIdx, endIdx);
            } else {
                phoneNumber = address;
            }
        }
        return phoneNumber;
    }

    /**
     * Lists two fixed rows: row 0 is labelled block-sender and row 1 block-domain, each with the
     * matching hint string as its second line.
     */
    static private class SpamAdapter extends BaseAdapter {

        Context mContext;
        String[] mHints;
        SpamAdapter(Context context, String[] hints) {
            mHints = hints;
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null hint array, from an empty id list, yields an empty list.
            return mHints != null ? mHints.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return mHints[position];
        }

        @Override
        public long getItemId(int position) {
            return position+1; // Don't use id of 0
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when one is given; both text views are reset each time,
            // so no stale text carries over.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.two_line_list_item, parent, false);
            }
            TextView txt = (TextView)convertView.findViewById(R.id.text1);

            if(position == 0){
                txt.setText(mContext.getString(R.string.block_sender_text));
            }else{
                txt.setText(mContext.getString(R.string.block_domain_text));
            }

            txt = (TextView)convertView.findViewById(R.id.text2);
            txt.setText(mHints[position]);
            return convertView;
        }
    }

    /**
     * False before onCreateDialog has produced a dialog, or once the fragment holds none.
     */
    public boolean isShowing(){
        if(getDialog() != null)
            return getDialog().isShowing();
        else
            return false;
    }
}
