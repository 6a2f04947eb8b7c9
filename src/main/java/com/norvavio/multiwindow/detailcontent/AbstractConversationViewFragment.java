/*
 * Holds the shared state of a conversation viewer fragment: the account, folder, conversation,
 * first message id and header-click flag read from its argument bundle, plus a base URI built from
 * them. makeBasicArgs writes every key that parseArguments reads except the conversation. onCreate
 * gets the activity-level AppViewModel and a fragment-level SecureConversationViewModel, then
 * parses the arguments and builds the base URI, in that order because setBaseUri reads mAccount
 * and mConversation. Once the view exists, the fragment observes the current account and passes
 * each change to accountChanged, which subclasses may override.
 */
package com.norvavio.multiwindow.detailcontent;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Contact2;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;
import com.norvavio.mail.serialize.SerializeHelperKt;
import com.norvavio.multiwindow.detailcontent.viewmodel.SecureConversationViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;

import com.velberia.log.utils.LogTag;
import logging.Logger2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import viewmodel.AppViewModel;

public abstract class AbstractConversationViewFragment extends BaseFragment {

    private static final String LOG_TAG = LogTag.get();

    // Key: account
    protected static final String ARG_ACCOUNT = "account";

    // Key: conversation
    protected static final String ARG_CONVERSATION = "conversation";

    //key:folder
    private static final String ARG_FOLDER_KEY = "folder";

    private static final String ARG_FIRST_LOAD_id = "firstLoadId";

    private static final String ARG_MESSAGE_HEAD_CLICK_ENABLE = "messageHeadClickEnable";

    // the message to displayed in the initial ConversationViewFragment.
    protected long mFirstLoadId;

    // The conversation.
    protected Conversation mConversation;

    //folder
    protected Folder2 mFolder;

    //current account
    protected Account2 mAccount;

    /**
     * ConversationPagerAdapter fills this through makeBasicArgs with the inverse of its
     * messageHeadClickDisabled flag.
     */
    protected boolean mMessageHeadClickEnable;

    /**
     * The account and folder go through SerializeHelperKt before being stored as parcelables, and
     * firstLoadId is stored as a long; the conversation key is left unset.
     */
    public static Bundle makeBasicArgs(Account2 account, Folder2 folder, boolean messageHeadClickEnable, long firstLoadId) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_ACCOUNT, SerializeHelperKt.wrapAccount(account));
        args.putParcelable(ARG_FOLDER_KEY, SerializeHelperKt.wrapFolder(folder));
        args.putBoolean(ARG_MESSAGE_HEAD_CLICK_ENABLE, messageHeadClickEnable);
        args.putLong(ARG_FIRST_LOAD_id, firstLoadId);
        return args;
    }

    protected SecureConversationViewModel mConversationViewModel;

    /**
     * Activity-scoped; it supplies the fallback account in parseArguments and the account LiveData
     * observed in onViewCreated.
     */
    private AppViewModel mSharedViewMode;

    private com.email.sdk.mail.providers.Message mConversationMessage;
    /**
     * Collections.synchronizedMap makes each single get or put synchronized; check-then-put
     * sequences still need to lock on the map.
     */
    protected final Map<String, Contact2> mAddressCache =
            Collections.synchronizedMap(new HashMap<String, Contact2>());

    protected String mBaseUri;

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, so work posted
     * through getHandler runs on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Have we fully loaded a message in the current conversation yet?
     */
    public boolean mUnloadedMessage = true;

    public boolean mIsCreated = false;

    /**
     * Called when the shared account changes; does nothing by default.
     */
    protected void accountChanged(Account2 account) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedViewMode = getActivityViewModel(AppViewModel.class);
        mConversationViewModel = getFragmentViewModel(SecureConversationViewModel.class);
        // The flag is raised before parseArguments, so it is already true even when parsing pops
        // the back stack.
        mIsCreated = true;

        // Set up the args objects.
        parseArguments();

        setThemeRes(R.style.Theme_SecureConversationViewFragment);

        // Must follow parseArguments, because the URI is built from mAccount and mConversation.
        setBaseUri();

        Logger2.debug(LOG_TAG, "onCreate in ConversationViewFragment (this=%s)", this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, leaving all menu handling to other handlers.
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view lifecycle owner stops delivery when the view is destroyed;
        // LiveData also delivers its current value, if it has one, when the observer becomes
        // active, so accountChanged can run for the existing account.
        mSharedViewMode.getCurrentAccount().observe(getViewLifecycleOwner(), (account) -> accountChanged(account));
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    /**
     * Gets relevant arguments from the fragment's argument bundle into member variables.
     */
    protected void parseArguments() {
        // Expects a non-null argument bundle.
        final Bundle args = getArguments();
        mAccount = args.getParcelable(ARG_ACCOUNT);
        // When the bundle has no account, the activity's current account is used instead; if that
        // is also null the fragment pops the back stack, but parsing continues and the remaining
        // fields are still read.
        if(mAccount == null){
            mAccount = mSharedViewMode.getCurrentAccount().getValue();
            if(mAccount == null){
                popBackStack();
            }
        }

        mConversation = args.getParcelable(ARG_CONVERSATION);
        mFolder = args.getParcelable(ARG_FOLDER_KEY);
        // When these keys are absent, getLong returns 0 and getBoolean returns false.
        mFirstLoadId = args.getLong(ARG_FIRST_LOAD_id);
        mMessageHeadClickEnable = args.getBoolean(ARG_MESSAGE_HEAD_CLICK_ENABLE);
    }

    /**
     * Builds the base URI from the account and the conversation.
     */
    protected void setBaseUri() {
        mBaseUri = "x-thread://";
        if (mAccount != null) {
            mBaseUri += mAccount.getUri().hashCode() + "/";
        }
        if (mConversation != null) {
            mBaseUri += mConversation.getId();
        }
    }

    /**
     * Returns the Conversation object this fragment is displaying.
     */
    public Conversation getConversation() {
        return mConversation;
    }

    public Account2 getAccount(){
        return mAccount;
    }

    @Override
    public String toString() {
        final String original = super.toString();
        // The conversation is added to the string only when debug logging is enabled for this tag.
        if (Logger2.isLoggable(LOG_TAG, Log.DEBUG) && mConversation != null) {
            return "(" + original + " conv=" + mConversation + ")";
        }
        return original;
    }

    public com.email.sdk.mail.providers.Message getConversationMessage() {
        return mConversationMessage;
    }

    public void setConversationMessage(com.email.sdk.mail.providers.Message message) {
        mConversationMessage = message;
    }

    public Handler getHandler(){
        return mHandler;
    }

}
