/*
 * A message details screen that hands loading, navigation and reloading to mController, which
 * comes from the base class. newInstance packs the message id, the expanded message id, the
 * expanded quote ids and the details flag into the fragment's arguments. Each resume tells the
 * controller first, then rebuilds the activity's action bar view with next and previous buttons
 * and a position counter. Button clicks turn into moveToNewer and moveToOlder on the controller.
 * The current message id is saved into instance state and restored from it.
 */
package com.android.email.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.widget.WidgetFactory;
import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;

public class MessageDetailsFragment extends MessageDetailsFragmentBase implements View.OnClickListener {

    private TextView mMessageDetailsMessageCount;

    /**
     * The "messageId" key is also the one onSaveInstanceState writes and onCreate reads back.
     */
    public static MessageDetailsFragment newInstance(Activity callerActivity,
            long messageId, long messageExpandedId, long[] messageQuotedExpanded,
            boolean detailsExpanded) {
        final MessageDetailsFragment f = new MessageDetailsFragment();
        final Bundle args = new Bundle();

        args.putLong("messageId", messageId);
        args.putLong("messageExpandedId", messageExpandedId);
        args.putLongArray("messageQuotedExpanded", messageQuotedExpanded);
        args.putBoolean("messageDetailsExpanded", detailsExpanded);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onCreate");
        }

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. On recreation it replaces the current message state's id with
        // the saved one.
        if (savedInstanceState != null) {
            mController.getCurrentMessageState().mMessageId =
                    savedInstanceState.getLong("messageId");
        }

        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onResume");
        }

        // The controller is told before super.onResume, and the action bar is built after it.
        mController.onMessageViewResume();
        super.onResume();
        showMessageDetailsActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onPause");
        }
        super.onPause();
    }

    @Override
    public void onClick(View view) {

        // Clicks are ignored while no message is open.
        if (mController.isMessageOpen()) {
            switch (view.getId()) {
                case R.id.message_details_next_action_button:
                    mController.moveToNewer();
                    break;

                case R.id.message_details_prev_action_button:
                    mController.moveToOlder();
                    break;
            }
        }
    }
    /**
     * Inflate the next/prev action bar view for the MessageDetails view
     */
    private void showMessageDetailsActionBar() {

        // If the activity has no action_bar_view, nothing is built and the count text field keeps
        // its earlier value. It stays null if the bar was never built, so updatePositionText then
        // does nothing.
        ViewGroup view = (ViewGroup) getActivity().findViewById(
                R.id.action_bar_view);
        if (view != null) {

            // Existing children are removed first so that repeated resumes do not stack copies of
            // the bar.
            view.removeAllViews();

            /*
             * Add action bar buttons
             */
            Activity activity = getActivity();

            LayoutInflater iLayoutInflator = WidgetFactory.getInstance().createLayoutInflater(
                    activity);

            // With a non-null root, inflate attaches the layout and returns the root, so the
            // lookups below search the whole action bar container.
            View messageViewActionBar = iLayoutInflator.inflate(
                    R.layout.message_details_action_bar, view);

            // Next & Prev Navigation buttons
            messageViewActionBar.findViewById(R.id.message_details_next_action_button)
                    .setOnClickListener(this);
            messageViewActionBar.findViewById(R.id.message_details_prev_action_button)
                    .setOnClickListener(this);
            mMessageDetailsMessageCount = (TextView) messageViewActionBar.findViewById(
                    R.id.message_details_msg_count_text);
        }
    }

    /**
     * Passes the decision straight to the controller's callback.
     */
    @Override
    public boolean expandSpecificMessage() {
        return mController.getCallback().expandSpecificMessage();
    }

    /**
     * Reloads through the controller; this overload passes no expanded-message or quote state.
     */
    public void reloadFragmentWithMessage(long messageId,
            boolean forceReload) {
        mController.clearHeaderAndReload(messageId, forceReload);
    }

    /**
     * Reloads through the controller, passing the expanded message id and expanded quote ids
     * along.
     */
    public void reloadFragmentWithMessage(long messageId, long expandedMessageId, long[] expandedQuoteIds, boolean forceReload) {
        mController.clearHeaderAndReload(messageId, expandedMessageId, expandedQuoteIds, forceReload);
    }

    @Override
    public EmailContent.Message openMessageSync(Activity activity,
            long messageId) {
        // Returns null when no message has this id. Otherwise it sets mConversationHash from the
        // SUBJECT_IDENTIFIES column (index 0) of the first row for that message's URI.
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(activity, messageId);
        if (message != null) {
            message.mConversationHash = com.android.emailcommon.utility.Utility.getFirstRowString(activity,
                    android.content.ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId),
                    new String[] {EmailContent.MessageColumns.SUBJECT_IDENTIFIES}, null, null, null, 0);
        }
        return message;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves nothing, not even the base state, when outState is null.
        if (outState != null) {
            super.onSaveInstanceState(outState);
            outState.putLong("messageId", mController.getMessageId());
        }
    }

    @Override
    public void onDestroyView() {

        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onDestroy");
        }

        super.onDestroyView();
    }

    /**
     * Does nothing until showMessageDetailsActionBar has found the count text view.
     */
    public void updatePositionText(int currentPosition, int totalCount) {
        if (mMessageDetailsMessageCount != null) {
            mMessageDetailsMessageCount.setText(
                    mController.getPositionText(currentPosition, totalCount));
        }
    }

    /**
     * Returns the base class view unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

}
