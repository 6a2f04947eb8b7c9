package com.android.email.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.widget.EmailAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class FolderSelectionDialog extends DialogFragment
        implements DialogInterface.OnClickListener {

    /** Account we are look at. */
    protected Account mAccount;
    protected Folder mFolder;
    protected boolean mIsBatch;
    protected SeparatedFolderListAdapter mAdapter;
    protected int mSelectedIndex;
    protected Collection<Conversation> mTarget;

    /**
     * Creates an instance of the {@link FolderSelectionDialog}, passing the necessary parameters
     * in the fragment arguments.
     * @param account the target account to which the conversations will be moved
     * @param target the target to whom the action is applied to, could be conversation collection
     * @param isBatch true iff {@code TARGET} is a Collection of conversations
     * @param folder the current folder of the conversations
     * @param noV2 true to always use the single folder selection dialog
     * @return a fully initialized folder selection dialog ready to be shown.
     */
    public static FolderSelectionDialog newInstance(Account account,
            Collection<Conversation> target, boolean isBatch, Folder folder, boolean noV2) {
        FolderSelectionDialog dialog;
        // The multi-folder dialog is used only when noV2 is false and the account supports
        // capability 8192; otherwise the single-folder dialog is used.
        if(!noV2 && account.supportsCapability(8192)) {
            dialog = new MultiFoldersSelectionDialog();
        } else {
            dialog = new SingleFolderSelectionDialog();
        }
        final Bundle args = new Bundle(4);
        args.putParcelable("folder", folder);
        args.putParcelable("account", account);
        args.putBoolean("batch", isBatch);
        // Stored as a Conversation array because a Bundle holds parcelable arrays, not
        // collections.
        args.putParcelableArray("target", target.toArray(new Conversation[target.size()]));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so mAdapter and mTarget are set by the time the
        // dialog is built.
        mAdapter = new SeparatedFolderListAdapter();
        final Bundle args = getArguments();
        mFolder = args.getParcelable("folder");
        mAccount = args.getParcelable("account");
        mIsBatch = args.getBoolean("batch");
        final Conversation[] array = (Conversation[])
            args.getParcelableArray("target");
        // A missing array yields an empty list. Arrays.asList is fixed-size, so mTarget cannot
        // grow or shrink.
        mTarget = array != null ? Arrays.asList(array) : new ArrayList<Conversation>();
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        // More than one conversation uses the plural message; zero or one uses the singular.
        final int resId = mTarget.size() > 1 ? R.string.more_mail_move_to : R.string.one_mail_move_to;
        final AlertDialog moveDialog = new EmailAlertDialogBuilder(requireActivity(), R.style.quick_eply_dialog_bottom)
                .setMessage(resId)
                .setAdapter(mAdapter, this)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Forward clicks on list items to the folder selection
        ListView list = moveDialog.getListView();
        // Replaces the item listener installed by setAdapter, so item taps reach onFolderSelected
        // with the adapter position.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                onFolderSelected(pos);
            }
        });
        return moveDialog;
    }

    protected ConversationUpdater getConversationUpdater() {
        // Conversation updates are allowed only while the fragment is resumed; otherwise this
        // throws.
        if (!isResumed()) {
            throw new IllegalStateException("Tried to update conversations while fragment is not running");
        }
        return ((ControllableActivity) requireActivity()).getConversationUpdater();
    }

    /**
     * pos is the tapped item's position in mAdapter.
     */
    protected abstract void onFolderSelected(int pos);
}
