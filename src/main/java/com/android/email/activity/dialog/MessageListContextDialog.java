/*
 * Shows the long-press menu for one message and passes the chosen item to a callback host.
 * newInstance picks a menu resource from the mailbox type, the account protocol and the read
 * state, then packs it with the message's ids into the fragment arguments. onCreateDialog rebuilds
 * the menu from those arguments and maps each menu id to a callback method. If the message body is
 * not loaded, reply, reply all and forward first go through a confirmation dialog, which calls the
 * same methods when OK is pressed.
 */
package com.android.email.activity.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.MessageListItem;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

public class MessageListContextDialog extends DialogFragment {
	
    /**
     * Id of the message waiting for the download confirmation. It is set just before
     * onUnloadedWarningDialog runs, so the OK handler can unbox it.
     */
    private Long mMessageId;
    
    /**
     * Tells onUnloadedWarningDialog which callback to run once the user confirms.
     */
    private final int ITEM_TYPE_REPLY = 0;
    private final int ITEM_TYPE_REPLY_ALL = 1;
    private final int ITEM_TYPE_FORWARD = 2;

    /**
     * Implemented by the target fragment or, when there is none, by the host activity; each method
     * takes the ids of the message the menu was opened for.
     */
    public interface MessageListContextDialogCallback {

        void onOpenFromContextMenu(long mailboxId, long messageId);
        void onReplyFromContextMenu(long messageId);
        void onReplyAllFromContextMenu(long messageId);
        void onForwardFromContextMenu(long messageId);
        void onDeleteFromContextMenu(long messageId);
        void onMoveFromContextMenu(long messageId);
        void onRestoreFromContextMenu(long fromMailboxId, long messageId);
        void onReadFromContextMenu(long messageId);
        void onUnReadFromContextMenu(long messageId);
    }

    public MessageListContextDialog() {
        mMessageId = null;
    }

    /**
     * Return the lifecycle owner that we should deliver the result to.
     */
    private MessageListContextDialogCallback getCallback() {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            // If there is a target fragment, it must implement the callback
            return (MessageListContextDialogCallback) targetFragment;
        }
        // Otherwise, the activity must implement the callback
        return (MessageListContextDialogCallback) getActivity();
    }

    /**
     * For example, a read message in the inbox of a POP3 account gets
     * message_list_context_pop_read. Any message in drafts or outbox gets the drafts menu,
     * whatever the protocol or read state. mMobileFlagLoaded is stored unchanged and later
     * compared with 1.
     */
    public static MessageListContextDialog newInstance(Fragment callbackFragment,
            Context context, String title, MessageListItem item, int mMobileFlagLoaded) {
    	final long accountId = item.getAccountId();
    	final long mailboxId = item.getMailboxId();
    	final long messageId = item.getMessageId();
    	Account acct = null;
    	if (item != null) {
    		acct = Account.restoreAccountWithId(context, accountId);
    	}
    	String protocol = null;
    	if (acct != null) {
    		// protocol stays null when no account is found, which selects the non-POP menus below.
    		protocol = acct.getProtocol(context);
        }
    	
    	// -1 matches none of the mailbox types tested below, so the general menus are used.
    	int mailboxType = -1;
    	if (item != null) {
			mailboxType = Mailbox.getMailboxType(context, mailboxId);
		}
    	boolean isUnRead = !item.mRead;
    	
        int menuId;
        
        if (mailboxType == Mailbox.TYPE_DRAFTS || mailboxType == Mailbox.TYPE_OUTBOX) {
             menuId = R.menu.message_list_context_drafts;
         } else if (mailboxType == Mailbox.TYPE_TRASH) {
             if("pop3".equals(protocol)) {
                 menuId = R.menu.message_list_context_trash_pop;
             } else {
                 menuId = R.menu.message_list_context_trash;
             }
         } else {
             if("pop3".equals(protocol)) {
                 if(isUnRead) {
                     menuId = R.menu.message_list_context_pop;
                 } else {
                     menuId = R.menu.message_list_context_pop_read;
                 }
             } else {
                 if(isUnRead) {
                     menuId = R.menu.message_list_context;
                 } else {
                     menuId = R.menu.message_list_context_read;
                 }
             }
         }
        

        MessageListContextDialog dialog = new MessageListContextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("menu_res_id", menuId);
        args.putLong("itemAccountId", accountId);
        args.putLong("itemMailboxId", mailboxId);
        args.putLong("itemMessageId", messageId);
        args.putInt("itemFlagLoaded", mMobileFlagLoaded);
        dialog.setArguments(args);
        
        // Make sure we've been passed a valid callback.
        if (callbackFragment != null) {
            try {
                @SuppressWarnings("unused")
                MessageListContextDialogCallback callback =
                        (MessageListContextDialogCallback) callbackFragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(callbackFragment.toString()
                        + " must implement MessageListContextDialogCallback");
            }
            // Request code 0 is not read anywhere in these dialogs; the target serves only
            // getCallback.
            dialog.setTargetFragment(callbackFragment, 0);
        }
        return dialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final Bundle args = getArguments();
        String title = args.getString("title");
        int menuId = args.getInt("menu_res_id");

        final long accountId = args.getLong("itemAccountId");
        final long mailboxId = args.getLong("itemMailboxId");
        final long messageId = args.getLong("itemMessageId");
        // The int flag is widened to long; only a value of 1 counts as a loaded body.
        final long flagLoaded = args.getInt("itemFlagLoaded");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the chosen item from getSelectedMenuId rather than from which, so the menu
                // ids in the resource decide the dispatch.
                EmailCommonDialog ecd = (EmailCommonDialog) dialog;
                int menuId = ecd.getSelectedMenuId();
                switch (menuId) {
                case R.id.open:
                    getCallback().onOpenFromContextMenu(mailboxId, messageId);
                    break;
                case R.id.reply:
                    // With no loaded body, the reply waits for the confirmation dialog; reply all
                    // and forward below do the same with their own type.
                    if(flagLoaded != 1L)
                    {
                        mMessageId = messageId;
                        onUnloadedWarningDialog(ITEM_TYPE_REPLY);
                    }
                    else
                    {
                        getCallback().onReplyFromContextMenu(messageId);
                    }
                    break;
                case R.id.reply_all:
                    if(flagLoaded != 1L)
                    {
                        mMessageId = messageId;
                        onUnloadedWarningDialog(ITEM_TYPE_REPLY_ALL);
                    }
                    else
                    {
                        getCallback().onReplyAllFromContextMenu(messageId);
                    }
                    break;
                case R.id.forward:
                    if(flagLoaded != 1L)
                    {
                        mMessageId = messageId;
                        onUnloadedWarningDialog(ITEM_TYPE_FORWARD);
                    }
                    else
                    {
                        getCallback().onForwardFromContextMenu(messageId);
                    }
                    break;
                case R.id.delete:
                    getCallback().onDeleteFromContextMenu(messageId);
                    break;
                case R.id.move:
                    getCallback().onMoveFromContextMenu(messageId);
                    break;
                case R.id.restore:
                    getCallback().onRestoreFromContextMenu(mailboxId, messageId);
                    break;
                case R.id.mark_as_unread:
                    getCallback().onUnReadFromContextMenu(messageId);
                    break;
                case R.id.mark_as_read:
                    getCallback().onReadFromContextMenu(messageId);
                    break;
                }
                dialog.dismiss();
            }
        };

        EmailCommonDialog dialog = new EmailCommonDialog(context, 2);
        dialog.setSoundEffectOnShowEnabled(false);
        dialog.setTitle(title);
        dialog.setMenu(menuId, listener);

        return dialog;
    }
    
    private void onUnloadedWarningDialog(final int what)
    {
        // The callback is looked up once, when the warning is built, and reused when OK is
        // pressed.
        final MessageListContextDialogCallback callback = getCallback();
        EmailCommonDialog mDialog = new EmailCommonDialog(getActivity());
        mDialog.setTitle(R.string.download_body_confirmation_dialog_title);
        mDialog.setMessage(getResources().getString(R.string.download_body_confirmation_dialog_infotext));
        mDialog.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(what == ITEM_TYPE_REPLY) {
                            callback.onReplyFromContextMenu(mMessageId);
                        } else if(what == ITEM_TYPE_REPLY_ALL) {
                            callback.onReplyAllFromContextMenu(mMessageId);
                        } else if(what == ITEM_TYPE_FORWARD) {
                            callback.onForwardFromContextMenu(mMessageId);
                        }
                    }
                });
        // Cancel only closes the warning; no callback runs, so the message is not replied to or
        // forwarded.
        mDialog.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mDialog.show();
    }
    
}
