/*
 * A dialog fragment offers two ways to add a friend for the hosting FriendList activity: a list
 * mode that shows a menu of address sources, and a direct-add mode with name and address fields.
 * Which newInstance overload built the fragment decides the mode, which onCreateDialog reads back
 * from the arguments. Choices reach the activity through OnFriendListSelectedListener, which the
 * activity must implement. Two flags record what the user did, and on the activity's first entry
 * onDestroyView uses them to continue with address retrieval or leave, then clears the first-entry
 * preference.
 */
package com.android.email.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;

import com.velberia.email.EmailAddressValidator;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.activity.FriendList;

public class FriendListContextDialog extends DialogFragment
{

    /***
     * interface OnFriendListSelectedListener
     * 
     */

    public static interface OnFriendListSelectedListener
    {
        void onContactSelected();

        void onSentEmailSelected();

        void onInsertFriendInfo(String name, String address);

        void onEmailListSelected();

        void onDirectSelected();
    }

    OnFriendListSelectedListener mListener;

    public static int LIST_MODE = 0;
    public static int DIRECT_ADD_MODE = 1;

    Context mContext;
    /**
     * Set only when Direct Add is picked in list mode; it makes onDestroyView skip its first-entry
     * handling.
     */
    private boolean mTouchDirectAction = false;
    /**
     * Set when any address-source option is picked, telling onDestroyView on first entry to
     * continue rather than back out.
     */
    private boolean mGetEmailAddress = false;

    public static FriendListContextDialog newInstance(String title, String[] messages)
    {
        FriendListContextDialog f = new FriendListContextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("mode", DIRECT_ADD_MODE);
        args.putStringArray("messages", messages);
        f.setArguments(args);
        return f;
    }

    public static FriendListContextDialog newInstance(String title, int menuResId)
    {
        FriendListContextDialog f = new FriendListContextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("mode", LIST_MODE);
        args.putInt("menu_res_id", menuResId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        mContext = activity;
        try {
            // The host activity must implement the listener; if it does not, the cast fails here
            // at attach time and a ClassCastException is thrown.
            mListener = (OnFriendListSelectedListener) activity;
        } catch (ClassCastException e) {
              throw new ClassCastException("");
        }
    }

    @Override
    public void onDetach() 
    {
        super.onDetach();
        if (mListener != null) {
            mListener = null;
        }
    }
    

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();

        String title = args.getString("title");
        // With a default of -1, a missing or unknown mode matches neither constant and the method
        // returns null.
        int mode = args.getInt("mode", -1);
        int menuResId = args.getInt("menu_res_id");
        String[] messages = args.getStringArray("messages");

        // Both flags are reset on every creation, so a rebuilt dialog does not carry choices from
        // an earlier one.
        mTouchDirectAction = false;
        mGetEmailAddress = false;
        
        return mode == LIST_MODE ? onCreateListModeDialog(getString(com.android.email.R.string.friendlist_add), menuResId)
                : mode == DIRECT_ADD_MODE ? onCreateDirectAddModeDialg(
                        getString(com.android.email.R.string.friendlist_add), new String[] {
                                getString(com.android.email.R.string.friendlist_add_friendname),
                                getString(com.android.email.R.string.friendlist_add_emailaddress) })
                        : null;

    };

    public void onDestroyView() 
    {
        super.onDestroyView();
        // This runs only on the activity's first entry and only when Direct Add was not picked. If
        // a source was chosen, the activity continues with onFirstEntryGetEmailAddress; if not, it
        // backs out. Both paths clear the first-entry preference, so this happens once. mContext
        // must be a FriendList, or the cast throws.
        if (((FriendList) mContext).mIsFirst) {//only first entry
        	if (!mTouchDirectAction) { //not select Direct Add
        		if (mGetEmailAddress) {
        			((FriendList) mContext).onFirstEntryGetEmailAddress();
        		} else { //no email address
        			((FriendList) mContext).onBackPressed();
        		}
        		Preferences.getPreferences(mContext).setFirstEntryFriendMailbox(false);
        	}
        }  
    }
    
    public Dialog onCreateListModeDialog(String title, int menuResId)
    {
        EmailCommonDialog dialog = new EmailCommonDialog(mContext, 2);
        dialog.setTitle(title);
        dialog.setSoundEffectOnShowEnabled(false);

        dialog.setMenu(menuResId, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mGetEmailAddress = false;
                // The branch follows the selected menu id, not the which position. Each listed id
                // sets mGetEmailAddress before notifying the listener, and an id matching no case
                // leaves the flag false. Direct Add also sets mTouchDirectAction, so onDestroyView
                // leaves the next step to the direct-add flow.
                switch (((EmailCommonDialog) dialog).getSelectedMenuId()) {
                    case R.id.friendlist_add_address_form_Contact_people:
                        mGetEmailAddress = true; //get email address from contacts
                        mListener.onContactSelected();
                        break;
                    case R.id.friendlist_add_address_form_Sent_email:
                        mGetEmailAddress = true; //get email address from sent email
                        mListener.onSentEmailSelected();
                        break;
                    case R.id.friendlist_add_address_form_Email_list:
                        mGetEmailAddress = true; //get email address from email list
                        mListener.onEmailListSelected();
                        break;
                    case R.id.friendlist_add_address_form_Email_direct_add:
                        mGetEmailAddress = true; //get email address from direct add
                        mTouchDirectAction = true;
                        mListener.onDirectSelected();
                        break;
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The fields are valid only when the trimmed address passes the validator and the name is not
     * empty. For example, an empty name fails even when the address is valid.
     */
    boolean isValidField(EmailCommonDialog dialog)
    {
        boolean ret = (mEmailValidator.isValid(dialog.get2ndEditText().trim()) && !TextUtils
                .isEmpty(dialog.getEditText()));
        return ret;
    }

    public Dialog onCreateDirectAddModeDialg(String title, String[] messages)
    {
        final EmailCommonDialog dialog = new EmailCommonDialog(mContext, 10);
        dialog.setTitle(title);
        dialog.setSoundEffectOnShowEnabled(false);

        dialog.setEditText(messages[0], "");
        dialog.setEditCtrl(20, 320, true);
        dialog.setEditCtrlImeOption(EditorInfo.IME_ACTION_NEXT);
        dialog.set2ndEditText(messages[1], ""); //EMPTY
        
        
        // Both watchers run the same check, so an edit in either field re-evaluates whether button
        // 0 is enabled.
        dialog.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                dialog.getButton(0).setEnabled(isValidField(dialog));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
               
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
        }, 
        new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                dialog.getButton(0).setEnabled(isValidField(dialog));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
               
            }
            
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            
        });
        
        
        dialog.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The name is passed as typed. The address is trimmed, matching validation.
                mListener.onInsertFriendInfo(((EmailCommonDialog) dialog).getEditText(),
                        ((EmailCommonDialog) dialog).get2ndEditText().trim());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel_action, null);
        return dialog;
    }

    /**
     * This field is initialized when the fragment is constructed, before any callback can call
     * isValidField, even though it is declared last.
     */
    private final EmailAddressValidator mEmailValidator = new EmailAddressValidator();
}
