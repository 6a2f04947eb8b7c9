/*
 * A clickable text span that holds one e-mail address and, when tapped, asks the user what to do
 * with it. It decodes the address and checks the contacts provider for a contact that already has
 * it. It then builds action labels of the form "<title>:<address>" and starts
 * SelectLinkActionActivity for a result from the hosting fragment. The add-contact label appears
 * only when no matching contact is found.
 */
package com.android.email.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.email.R;

import java.util.ArrayList;

public class AddressSpan extends ClickableSpan{
    private String mAddress = null;
    private Context mContext = null;
    private MessageViewFragmentBase mFromActivity = null;
    /**
     * Request code for the chooser; the result comes back to mFromActivity under this value.
     */
    private final static int ADD_CONTACT_EMAIL_RQUESTID_MESSAGE_VIEW = 1000;
    private long mAccountId = -1;
    public AddressSpan(Context context,String address, MessageViewFragmentBase fromActivity, long accountId){
        mAddress = address;
        mContext = context;
        mFromActivity = fromActivity;
        mAccountId = accountId;
    }
    public void onClick(View widget) {
        // With a null or empty address the tap does nothing and no chooser starts.
        if(mAddress == null || mAddress.length()== 0){
       	return;
        }
        String address = mAddress;
        // Decoding turns percent-escapes such as "%40" back into "@", so the lookup and the labels
        // both use the plain address.
        address = Uri.decode(address);
        ContentResolver resolver = mContext.getContentResolver();
        Uri dataUri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                Uri.encode(address));
        // getContactLookupUri returns null when no contact data row matches the filter URI, and
        // that null decides whether an add-contact entry is offered.
        Uri lookupUri = ContactsContract.Data.getContactLookupUri(resolver, dataUri);
        ArrayList<String> actions = new ArrayList<String>();
        final ArrayList<String> datas = new ArrayList<String>();
        // Offer "add contact" only when the address is not yet a known contact
        if (lookupUri == null) {
            actions.add(mContext.getString(
                    R.string.add_contact_title)
                    + ":" + address);
        }
        // With a known contact the list holds two entries, otherwise three, so a chosen position
        // means different actions in the two cases.
        actions.add(mContext.getString(
                R.string.accounts_title)
                + ":" + address);
        actions.add(mContext.getString(
                R.string.send_message)
                + ":" + address);

        final Intent oInt = new Intent();
        oInt.setClass(mContext, SelectLinkActionActivity.class);
        // The action string is also the extra key: the chooser reads its list with getAction(), so
        // both must stay equal.
        oInt.setAction("LINK_ACTIONS");
        oInt.putStringArrayListExtra("LINK_ACTIONS", actions);

        // Starting from the fragment sends the result to that fragment rather than only to its
        // activity.
        mFromActivity.startActivityForResult(oInt, ADD_CONTACT_EMAIL_RQUESTID_MESSAGE_VIEW);
    }
}
