package com.android.email.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;

/**
 * The reading pane over the list: it shows the conversation it was opened on in a
 * {@link ConversationViewFragment}.
 */
public class ConversationPagerFragment extends Fragment {
    private static final String ARG_FOLDER = AbstractConversationViewFragment.ARG_FOLDER;
    private static final String TAG_CONVERSATION = "tag-conversation-view";

    public static ConversationPagerFragment newInstance(Account account, Folder folder,
            Conversation conversation) {
        final ConversationPagerFragment fragment = new ConversationPagerFragment();
        final Bundle args = AbstractConversationViewFragment.createArguments(account);
        args.putParcelable(ARG_FOLDER, folder);
        args.putParcelable(AbstractConversationViewFragment.ARG_CONVERSATION, conversation);
        fragment.setArguments(args);
        return fragment;
    }

    public Conversation getConversation() {
        return requireArguments().getParcelable(AbstractConversationViewFragment.ARG_CONVERSATION);
    }

    public Folder getFolder() {
        return requireArguments().getParcelable(ARG_FOLDER);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final FrameLayout pane = new FrameLayout(inflater.getContext());
        pane.setId(R.id.conversation_pane);
        pane.setClickable(true);
        pane.setBackgroundColor(0xFFFFFFFF);
        return pane;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentByTag(TAG_CONVERSATION) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.conversation_pane, ConversationViewFragment.newInstance(
                            requireArguments(), getConversation()), TAG_CONVERSATION)
                    .commitNow();
        }
    }
}
