package com.velberia.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.ConversationListContext;
import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.android.email.compose.ComposeActivity;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.ui.ConversationCursorLoader;
import com.velberia.mail.maillist.view.ConversationSearchView;

/**
 * The conversation list of the WPS mail screen, which its controllers put in the content pane (one
 * pane) or the list pane (two panes). Written from its callers (the controllers, the search bar
 * and footer controllers, the release helper that clears its views): it lists the conversations of
 * its list context's folder, loaded through the program's conversation cursor loader, one row each
 * with the subject and the snippet; a tap opens the conversation through the screen's controller,
 * and the compose button opens the program's compose screen for the list's account.
 * A long press selects rows (the selection mode, "CAB"), which back leaves.
 */
public class ConversationListFragment extends Fragment {
    private static final String ARG_LIST_CONTEXT = "conversation-list";
    private static final String ARG_MODE = "view-mode";
    private static final String ARG_CONTACT_EDIT = "is-contact-edit";
    /** The contact whose mails a contact's list shows (the contact list's opener sets them). */
    private static final String ARG_CONTACT_NAME = "contact-name";
    private static final String ARG_FILTER_SENDER = "filter-sender";
    private static final String ARG_FILTER_ACCOUNT = "filter-account";
    private static final int LOADER_CONVERSATION_LIST = 101;

    MailActionBarView mActionBarView;
    View mRootView;
    View mSyncImg;
    View mEnterCompose;
    ConversationListView mListView;
    View mEmptyView;
    ConversationSearchView mSearchView;
    View mToastBarView;
    View mHeadLayout;

    private ConversationListContext mListContext;
    private int mMode;
    private boolean mIsContactEdit;
    private SimpleCursorAdapter mAdapter;
    private boolean mInfoSwitchRecord = true;
    private ConversationCursor mConversationListCursor;

    public static ConversationListFragment newInstance(ConversationListContext listContext, int mode,
            boolean isContactEdit) {
        final ConversationListFragment fragment = new ConversationListFragment();
        final Bundle args = new Bundle();
        args.putBundle(ARG_LIST_CONTEXT, listContext.toBundle());
        args.putInt(ARG_MODE, mode);
        args.putBoolean(ARG_CONTACT_EDIT, isContactEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = requireArguments();
        mListContext = ConversationListContext.fromBundle(args.getBundle(ARG_LIST_CONTEXT));
        mMode = args.getInt(ARG_MODE);
        mIsContactEdit = args.getBoolean(ARG_CONTACT_EDIT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.wps_conversation_list, container, false);
        mActionBarView = mRootView.findViewById(R.id.wps_list_action_bar);
        mHeadLayout = mRootView.findViewById(R.id.wps_list_head);
        mSearchView = mRootView.findViewById(R.id.wps_list_search);
        mSyncImg = mRootView.findViewById(R.id.sync_img);
        mListView = mRootView.findViewById(R.id.conversation_list_view);
        mEmptyView = mRootView.findViewById(R.id.empty_view);
        mEnterCompose = mRootView.findViewById(R.id.wps_enter_compose);
        mToastBarView = mRootView.findViewById(R.id.wps_list_toast_bar);
        mAdapter = new SimpleCursorAdapter(inflater.getContext(), android.R.layout.simple_list_item_2,
                null, new String[]{"subject", "snippet"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (isInCabMode()) {
                return;
            }
            final Cursor cursor = (Cursor) mAdapter.getItem(position);
            final AbstractActivityController controller = getController();
            if (cursor != null && controller != null) {
                controller.onConversationSelected(new Conversation(cursor));
            }
        });
        mEnterCompose.setOnClickListener(v ->
                ComposeActivity.compose(v.getContext(), getAccount(), true, null));
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            mListView.setItemChecked(position, true);
            mActionBarView.setCabMode(true);
            return true;
        });
        return mRootView;
    }

    /** Loads the list's rows (again). */
    public void refresh() {
        final Folder folder = mListContext == null ? null : mListContext.folder;
        if (folder == null || folder.conversationListUri == null || getActivity() == null) {
            return;
        }
        LoaderManager.getInstance(this).restartLoader(LOADER_CONVERSATION_LIST, Bundle.EMPTY,
                new LoaderManager.LoaderCallbacks<ConversationCursor>() {
                    @Override
                    public Loader<ConversationCursor> onCreateLoader(int id, Bundle args) {
                        final Activity activity = requireActivity();
                        return new ConversationCursorLoader(activity, mListContext.account, folder,
                                null, ConversationListContext.hasQuery(mListContext), false, -1);
                    }

                    @Override
                    public void onLoadFinished(Loader<ConversationCursor> loader, ConversationCursor data) {
                        mAdapter.swapCursor(data);
                        mConversationListCursor = data;
                        final AbstractActivityController controller = getController();
                        if (controller != null) {
                            controller.onConversationListCursorChanged(data);
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<ConversationCursor> loader) {
                        mAdapter.swapCursor(null);
                        mConversationListCursor = null;
                    }
                });
    }

    private AbstractActivityController getController() {
        final Activity activity = getActivity();
        return activity instanceof ControllableActivity
                ? ((ControllableActivity) activity).getmController() : null;
    }

    /** A row's tap (ConversationItemView): the conversation opens through the screen's controller. */
    public void onConversationSelected(Conversation conversation, boolean inLoaderCallbacks,
            boolean fromSearch) {
        final AbstractActivityController controller = getController();
        if (conversation != null && controller != null) {
            controller.onConversationSelected(conversation);
        }
    }

    /** A list opened for one contact's mails: the contact's name, null for another list. */
    public String getContactName() {
        return getArguments() == null ? null : getArguments().getString(ARG_CONTACT_NAME);
    }

    /** A list opened for one contact's mails: the sender it shows, null for another list. */
    public String getFilterSender() {
        return getArguments() == null ? null : getArguments().getString(ARG_FILTER_SENDER);
    }

    /** A list opened for one contact's mails: the account of the contact, -1 for another list. */
    public long getFilterAccountKey() {
        return getArguments() == null ? -1 : getArguments().getLong(ARG_FILTER_ACCOUNT, -1);
    }

    /** The rows the list shows, null until they are loaded. */
    public ConversationCursor getConversationListCursor() {
        return mConversationListCursor;
    }

    public ConversationListContext getListContext() {
        return mListContext;
    }

    public Account getAccount() {
        return mListContext == null ? null : mListContext.account;
    }

    public int getMode() {
        return mMode;
    }

    public boolean isContactEdit() {
        return mIsContactEdit;
    }

    public View getRootView() {
        return mRootView;
    }

    /** Whether rows are being selected (a long press started it). */
    public boolean isInCabMode() {
        return mListView != null && mListView.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE;
    }

    public void exitCabMode() {
        if (mListView != null) {
            mListView.clearChoices();
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            mListView.requestLayout();
        }
        if (mActionBarView != null) {
            mActionBarView.setCabMode(false);
        }
    }

    public boolean getSyncImgVisiblity() {
        return mSyncImg != null && mSyncImg.getVisibility() == View.VISIBLE;
    }

    public void setEmptySearchBarGone() {
        setVisible(mHeadLayout, false);
    }

    public void setEmptySearchBarVisible() {
        setVisible(mHeadLayout, true);
    }

    public void setEnterComposeViewGone() {
        setVisible(mEnterCompose, false);
    }

    public void setEnterComposeViewVisible() {
        setVisible(mEnterCompose, true);
    }

    /** Whether the information entry above the list is still to be recorded as shown. */
    public void setInfoSwitchRecord(boolean record) {
        mInfoSwitchRecord = record;
    }

    public boolean getInfoSwitchRecord() {
        return mInfoSwitchRecord;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The empty list's text names the folder; then the rows are loaded. */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mEmptyView instanceof TextView && mListContext != null && mListContext.folder != null) {
            final Context context = view.getContext();
            ((TextView) mEmptyView).setText(context.getString(R.string.wps_empty_folder,
                    mListContext.folder.name));
        }
        refresh();
    }
}
