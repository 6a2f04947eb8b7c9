package com.android.email.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.android.email.browse.ConversationPager;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.utils.FragmentStatePagerAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading pane over the list: a {@link ConversationPager} whose pages are the conversations
 * of the list (the controller's conversation list cursor), each in a
 * {@link ConversationViewFragment}, opened on the conversation tapped. A swipe shows the next or
 * the previous one, which becomes the controller's current conversation.
 */
public class ConversationPagerFragment extends Fragment {
    private static final String ARG_FOLDER = AbstractConversationViewFragment.ARG_FOLDER;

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
        final View pager = inflater.inflate(R.layout.conversation_pager, container, false);
        pager.setClickable(true);
        pager.setBackgroundColor(0xFFFFFFFF);
        return pager;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ActivityController controller = requireActivity() instanceof ControllableActivity
                ? ((ControllableActivity) requireActivity()).getActivityController() : null;
        final Pages pages = new Pages(getChildFragmentManager(), requireArguments(), controller,
                getConversation());
        final ConversationPager pager = (ConversationPager) view;
        pager.setAdapter(pages);
        pager.addOnPageChangeListener(pages);
        pager.setCurrentItem(pages.getClickedPosition(), false);
    }

    /**
     * The pages: the conversations of the list as it stands when the pane opens, or the one
     * opened alone when the list does not hold it.
     */
    private static final class Pages extends FragmentStatePagerAdapter2
            implements ViewPager.OnPageChangeListener {
        private final List<Conversation> conversations = new ArrayList<>();
        private final Bundle args;
        private final ActivityController controller;
        private int clickedPosition = -1;

        Pages(FragmentManager fm, Bundle args, ActivityController controller,
                Conversation opened) {
            super(fm, false);
            this.args = args;
            this.controller = controller;
            final ConversationCursor cursor =
                    controller == null ? null : controller.getConversationListCursor();
            if (cursor != null && !cursor.isClosed()) {
                final int saved = cursor.getPosition();
                for (int i = 0; cursor.moveToPosition(i); i++) {
                    final Conversation conversation = cursor.getConversation();
                    if (conversation != null) {
                        if (conversation.id == opened.id) {
                            clickedPosition = conversations.size();
                        }
                        conversations.add(conversation);
                    }
                }
                cursor.moveToPosition(saved);
            }
            if (clickedPosition < 0) {
                conversations.clear();
                conversations.add(opened);
                clickedPosition = 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            return AbstractConversationViewFragment.newInstance(conversations.get(position), args);
        }

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public boolean isSecondItemHidden() {
            return false;
        }

        @Override
        public int getClickedPosition() {
            return clickedPosition;
        }

        @Override
        public void onPageSelected(int position) {
            if (controller != null) {
                controller.setCurrentConversation(conversations.get(position));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
