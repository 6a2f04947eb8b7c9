/*
 * Turns a tap on a conversation row into navigation. select reads the current account, resolves
 * the conversation's folder on the common thread pool, and then posts viewConversation to the UI
 * thread. viewConversation tries its targets in order: the draft editor, the outbox
 * resend-or-delete dialog, the merged list in the left pane, and finally the chat view or the
 * detail view in the right pane. The shared ApplicationViewModel supplies the account, the current
 * folder and folder lookups. MailOperation receives the delete and move actions that the outbox
 * dialog creates.
 */
package com.norvavio.multiwindow.main.ui.selector;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.android.email.NavGraphMobileDirections;
import com.android.email.R;
import com.email.sdk.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.norvavio.multiwindow.bean.MuFolderDao;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.dao.DaoManager;
import com.norvavio.multiwindow.j18.navcontroller.NavControllerWrapper;
import com.norvavio.multiwindow.main.action.Action;
import com.norvavio.multiwindow.main.action.ActionResponse;
import com.norvavio.multiwindow.main.action.DeleteAction;
import com.norvavio.multiwindow.main.action.MoveAction;
import com.norvavio.multiwindow.main.operation.MailOperation;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.watcher.actionbar.ActionBarWatcher;
import com.norvavio.multiwindow.main.viewmode.ApplicationViewModel;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.Collections;

import miuix.appcompat.app.WpsAlertDialog;

public class ConversationSelector implements ItemSelector<Conversation>{
    /**
     * The account and folder are read from the current LiveData values rather than observed, so
     * each tap sees them as they are at that moment.
     */
    private final ApplicationViewModel mAppModel;
    /**
     * Supplies the lifecycle that is checked before navigating, the activity used for dialogs and
     * thread hops, and the left, right and activity-level nav controllers.
     */
    private final LifecycleStoreOwner mOwner;
    private final MailOperation mMailOperation;

    // Kind of list this selector serves; decides where a selected conversation is opened.
    private final int watchType;


    public ConversationSelector(LifecycleStoreOwner owner, int watchType, MailOperation mailOperation) {
        this.watchType = watchType;
        mOwner = owner;
        mAppModel = ViewModelUtils.getViewModel(owner, ApplicationViewModel.class, true);
        mMailOperation = mailOperation;
    }

    /**
     * A null account drops the tap. position is only passed on to the detail view.
     */
    @Override
    public void select(Conversation conversation, final int position) {
        final Account account = mAppModel.getAccount().getValue();
        if (account == null) {
            return;
        }
        // Folder resolution runs off the UI thread because the contact branch of getFolder reads
        // from a DAO.
        ThreadPoolUtil.getCommonThreadPool().execute(() -> {
            Folder folder = getFolder(account, conversation);
            // With no braces, only the posting line is conditional: a null folder, or an owner
            // that left RESUMED while the lookup ran, drops the tap.
            if (folder != null && isResume())
            mOwner.requireActivity().runOnUiThread(() -> viewConversation(conversation, position, account, folder));
        });
    }

    /**
     * Any state below RESUMED, STARTED included, returns false.
     */
    private boolean isResume() {
        return mOwner.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }

    private void viewConversation(Conversation conversation, int position, Account account, Folder folder){
        if (folder == null) {
            return;
        }
        // Checked again because the lifecycle can change between the post and its run on the UI
        // thread.
        if (!isResume()) {
            return;
        }
        // Contact lists skip the draft editor and fall through, so a draft shown there can open in
        // the detail view.
        if (folder.isDraft() && watchType != ActionBarWatcher.WATCH_TYPE_CONTACT){
            //edit draft
            NavController navController = Navigation.findNavController(mOwner.requireActivity(), R.id.nav_host_fragment);
            NavGraphMobileDirections.LaunchCompose navDirections = ComposeDirectionsBuilder.editDraft()
                .setMessage(conversation.id).setAccount(conversation.accountUri).buildMailDirections();
            // NavController throws for an action that the current destination lacks, so the call
            // is skipped in that case. The method returns either way, so a draft never reaches the
            // detail view.
            if (navController.getCurrentDestination().getAction(navDirections.getActionId()) != null) {
                navController.navigate(navDirections,
                    NavigationUtils.getRightNavOptions().build());
            }
            return;
        }
        // outbox: after 3 failed sends, let the user delete the mail or edit and resend it
        // instead of resending it endlessly
        if (folder.isOutbox()){
            // An empty or non-numeric serverId leaves 0. An all-digit string too large for int
            // throws, is caught, and also leaves 0. For example, "3" gives 3 and shows the dialog,
            // while "2" gives 2 and the conversation opens normally.
            int serverId = 0;
            if (!TextUtils.isEmpty(conversation.serverId) && TextUtils.isDigitsOnly(conversation.serverId)) {
                try {
                    serverId = Integer.parseInt(conversation.serverId);
                } catch (Exception ignored) {
                }
            }
            if (serverId >= 3) {
                showSendOrDeleteDialog(conversation);
                return;
            }
        }

        // message types 1 and 2 open their merged conversation list in the left pane
        if (watchType == ActionBarWatcher.WATCH_TYPE_NORMAL) {
            // Type 2 maps to the circular list and type 1 to the ad list; any other type keeps
            // NORMAL and falls through. Inside those merged lists watchType is no longer NORMAL,
            // so the same rows open in the right pane.
            int mergedType = ActionBarWatcher.WATCH_TYPE_NORMAL;
            if (conversation.messageType == 2) {
                mergedType = ActionBarWatcher.WATCH_TYPE_CIRCULAR;
            } else if (conversation.messageType == 1) {
                mergedType = ActionBarWatcher.WATCH_TYPE_AD;
            }
            if (mergedType != ActionBarWatcher.WATCH_TYPE_NORMAL) {
                Bundle args = new Bundle();
                args.putInt("watch_type", mergedType);
                getLeftNavController().navigate(R.id.mergedConversationListFragment, args, NavigationUtils.getLeftNavOptions().build());
                return;
            }
        }
        // Single top avoids stacking a duplicate of the destination already on top. Popping to
        // welcomeFragment non-inclusively clears earlier right-pane screens while keeping welcome
        // beneath the new one.
        NavOptions.Builder builder = NavigationUtils.getNavOptions();
        builder.setLaunchSingleTop(true);
        builder.setPopUpTo(R.id.welcomeFragment,false);
        NavOptions navOptions = builder.build();
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", account);
        bundle.putParcelable("folder", folder);
        // The value is 1 by default, 3 for circular or ad lists and 4 for contact lists; for
        // example, WATCH_TYPE_AD gives 3. It reaches only the detail view, not the chat view.
        int sourceType = 1;
        if (watchType == ActionBarWatcher.WATCH_TYPE_CIRCULAR || watchType == ActionBarWatcher.WATCH_TYPE_AD) {
            sourceType = 3;
        } else if (watchType == ActionBarWatcher.WATCH_TYPE_CONTACT) {
            sourceType = 4;
        }
        // Merged conversations go to the chat view with their merge ids. The virtual-folder flag
        // is set only when a current folder is known; otherwise the key is absent.
        if (conversation.mergeCount > 1) { //aggregation
            bundle.putString("conversation_merge_ids", conversation.mergeMIDs);
            bundle.putLong("id", conversation.id);
            Folder parentFolder = mAppModel.getFolder().getValue();
            if (parentFolder != null) {
                bundle.putBoolean("is_from_virtual_folder", parentFolder.isVirtual());
            }
            getRightNavController().navigate(R.id.chatViewFragment, bundle, navOptions);
        } else {
            bundle.putInt("conversationPosition", position);
            bundle.putInt("conversationsourceType", sourceType);
            getRightNavController().navigate(R.id.secureConversationDetailFragment, bundle, navOptions);
        }

    }

    /**
     * Returns null when no folder applies, and select then opens nothing. For a virtual account,
     * merged conversations keep the current folder and single ones look up their own mailbox.
     * Contact lists ignore the current folder and read the folder whose id encodeId builds from
     * the account key and 0. Other lists use the current folder, unless it is virtual, in which
     * case the conversation's own mailbox is looked up.
     */
    private Folder getFolder(Account account, Conversation conversation) {
        Folder folder = mAppModel.getFolder().getValue();
        if (account.isVirtualAccount()) {
            if (conversation.mergeCount > 1) {
                return folder;
            }
            return mAppModel.getFolderById(conversation.mailboxKey);
        } else if (watchType == ActionBarWatcher.WATCH_TYPE_CONTACT) {
            long mailBoxKey =
                EmailProvider.Companion.encodeId(account.accountKey(), 0);
            return DaoManager.getInstance().getDao(MuFolderDao.class).getFolderForMailboxId(mailBoxKey);
        } else {
            if (folder != null) {
                if (folder.isVirtual()) {
                    return mAppModel.getFolderById(conversation.mailboxKey);
                } else{
                    return folder;
                }
            }
        }
        return null;
    }

    private NavControllerWrapper getRightNavController(){
        return mOwner.getRightNavController();
    }
    private NavController getLeftNavController(){
        return mOwner.getLeftNavController();
    }

    /**
     * Delete submits a single-item action without watching its result. Edit and resend hands over
     * to moveToDraftAndEdit.
     */
    private void showSendOrDeleteDialog(final Conversation item) {
        WpsAlertDialog.Builder builder =
            new WpsAlertDialog.Builder(mOwner.requireActivity());
        builder.setTitle(R.string.outbox_alert_select_operation);
        builder.setNegativeButton(R.string.delete, (dialog, which) -> {
            DeleteAction action = new DeleteAction(Collections.singletonList(item));
            mMailOperation.submitAction(action);
        });
        builder.setPositiveButton(R.string.outbox_alert_edit_resend, (dialog, which) -> {
            moveToDraftAndEdit(item);
        });
        builder.create().show();
    }

    /**
     * Returns without acting when there is no folder of type 4.
     */
    private void moveToDraftAndEdit(final Conversation item) {
        Folder targetFolder = mAppModel.getFolderByType(4);
        if (targetFolder == null) {
            return;
        }
        ContentValues update = new ContentValues();
        update.put("mailboxKey", targetFolder.id);
        // Clears the bits in 0x300003 and keeps the rest; for example, flags 0x300005 become 0x4.
        update.put("flags", item.convFlags & ~0x300003);
        update.putNull("syncServerId");
        Action action = new MoveAction(Collections.singletonList(item), targetFolder, update);
        LiveData<ActionResponse> liveData = mMailOperation.submitAction(action);
        // Bound to the owner's lifecycle, so no callback runs after the owner is destroyed.
        // Responses for other requests are ignored, and the observer removes itself after the
        // first response for this action, so the editor opens only once.
        liveData.observe(mOwner, new Observer<ActionResponse>() {
            @Override
            public void onChanged(ActionResponse response) {
                if (response.request.equals(action)) {
                    ComposeDirectionsBuilder builder = ComposeDirectionsBuilder.editDraft();
                    builder.setMessage(item.id).setAccount(item.accountUri);
                    // Uses the activity-level controller, not the right-pane one used elsewhere in
                    // this class.
                    mOwner.getActivityNavController().navigate(builder.buildMailDirections(),
                        NavigationUtils.getRightNavOptions().build());
                    liveData.removeObserver(this);
                }
            }
        });
    }
}
