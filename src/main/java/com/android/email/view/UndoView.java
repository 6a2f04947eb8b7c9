package com.android.email.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.utils.AccessibilityUtils;
import com.android.email.R;
import com.android.email.activity.ActivityHelper;
import com.android.email.provider.ConversationHelper;
import com.android.email.util.MessageUtils;

/**
 * UI for the undo view.
 */
public class UndoView extends RelativeLayout {

    /**
     * An interface for callbacks to listen for undo button events.
     */
    public interface UndoViewCallback {

        /** Called when the undoable action should be undone. */
        public void onUndoClicked(long[] messageIds);

        /** Called after the undoable action has been completed. */
        public void undoableActionCompleted();
    }

    /**
     * The different types of undo actions that can occur.
     */
    public enum UndoType {
        UNDO_TYPE_MOVE,
        UNDO_TYPE_DELETE,
        NONE
    }

    /**
     * For the undo view, the amount of time in milliseconds it will persist after being shown.
     */
    private static final long UNDO_PERSISTENCE_TIME_MS = 4500;

    /**
     * The minimum delay in milliseconds before the undo view is dismissed.
     */
    private static final long UNDO_PERSISTENCE_FUDGE_FACTOR = 300;

    /**
     * The key for persisting the original parent state during instance save and restore.
     */
    private static final String BUNDLE_PARENT_INSTANCE_STATE = "UndoView.parentState";

    /**
     * The key for persisting whether the view is visible during instance save and restore.
     */
    private static final String BUNDLE_UNDO_VISIBLE = "UndoView.undoVisible";

    /**
     * The key for persisting the time at which the view was shown during instance save and restore.
     */
    private static final String BUNDLE_UNDO_RUNNABLE_START_TIME = "UndoView.undoRunnableStartTime";

    /**
     * The key for persisting the text of the text view.
     */
    private static final String BUNDLE_UNDO_TEXT = "UndoView.undoText";

    private TextView mUndoTextView;

    private Button mUndoButton;

    private long[] mUndoableMessageIds;

    private long mNewMailboxId;

    private UndoType mLastUndoType;

    private String mUndoTextString;

    private final Handler mUndoHandler;

    private final Runnable mDismissUndoRunnable;

    private long mUndoRunnableStartTime;

    private UndoViewCallback mUndoViewCallback;

    /**
     * Constructor.
     *
     * @param context the context
     */
    public UndoView(Context context) {
        super(context);
        mUndoableMessageIds = null;
        // Long.MIN_VALUE means no target mailbox is set.
        mNewMailboxId = Long.MIN_VALUE;
        mLastUndoType = null;
        mUndoTextString = "";
        // Bound to the main looper so the dismiss runnable always runs on the UI thread.
        mUndoHandler = new Handler(Looper.getMainLooper());
        mDismissUndoRunnable = new DismissUndoRunnable();
        mUndoRunnableStartTime = 0;
        mUndoViewCallback = null;
    }

    /**
     * Constructor. Used when inflating from XML.
     *
     * @param context the context
     * @param attrs the attribute set
     */
    public UndoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUndoableMessageIds = null;
        mNewMailboxId = Long.MIN_VALUE;
        mLastUndoType = null;
        mUndoTextString = "";
        mUndoHandler = new Handler(Looper.getMainLooper());
        mDismissUndoRunnable = new DismissUndoRunnable();
        mUndoRunnableStartTime = 0;
        mUndoViewCallback = null;
    }

    /**
     * Constructor. Used when inflating from XML.
     *
     * @param context the context
     * @param attrs the attribute set
     * @param defStyle the default style to apply to this view
     */
    public UndoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mUndoableMessageIds = null;
        mNewMailboxId = Long.MIN_VALUE;
        mLastUndoType = null;
        mUndoTextString = "";
        mUndoHandler = new Handler(Looper.getMainLooper());
        mDismissUndoRunnable = new DismissUndoRunnable();
        mUndoRunnableStartTime = 0;
        mUndoViewCallback = null;
    }

    /**
     * Inserts a new UndoView in the given view.
     *
     * @param parent the view that should contain the undo view
     * @param context the context, required to inflate the undo view correctly
     * @return the {@link UndoView} or null
     */
    public static UndoView injectUndoView(final View parent, final Context context) {
        if (parent == null || context == null) {
            return null;
        }

        UndoView undoView = null;

        // find the undo placeholder in this view
        RelativeLayout undoPlaceholder =
                (RelativeLayout) parent.findViewById(R.id.undo_placeholder);
        if (undoPlaceholder != null) {
            // inflate the actual undo layout
            LayoutInflater inflater = LayoutInflater.from(context);
            // The overlay is attached into the placeholder, and the UndoView is then found inside
            // it by ID.
            inflater.inflate(R.layout.undo_action_overlay, undoPlaceholder);
            // pull the UndoView from the undo overlay view
            undoView = (UndoView) undoPlaceholder.findViewById(R.id.undo_action_overlay);

            if (undoView != null) {
                // Saving must be on for onSaveInstanceState and onRestoreInstanceState to run; the
                // view has an ID, which view state saving needs.
                undoView.setSaveEnabled(true);
            }
        }

        return undoView;
    }

    /**
     * Creates the text that should be displayed in the UndoView.
     *
     * @param context the context
     * @param undoType the {@link UndoType}
     * @param numMessages the number of messages that were affected by the undo action
     * @return the text to display, based on the action and number of messages
     */
    public static String createUndoText(final Context context, final UndoType undoType,
            final int numMessages) {
        int id;

        // Any type other than a move, including NONE and null, gets the delete text.
        if (undoType == UndoType.UNDO_TYPE_MOVE) {
            id = R.plurals.undo_operation_move;
        } else {
            id = R.plurals.undo_operation_delete;
        }

        // The count selects the plural form and is also the format argument.
        return context.getResources().getQuantityString(id, numMessages,
                Integer.valueOf(numMessages));
    }

    @Override
    protected void onFinishInflate() {
        mUndoTextView = (TextView) findViewById(R.id.undoable_action_text);
        mUndoTextView.setText(mUndoTextString);

        setVisibility(View.GONE);

        mUndoButton = (Button) findViewById(R.id.undo_button);
        mUndoButton.setOnClickListener(new UndoButtonClickListener());

        super.onFinishInflate();
    }

    /**
     * Shows the view. The view will automatically hide itself after a while.
     */
    public void show() {
        // record when this view was requested to be shown
        mUndoRunnableStartTime = SystemClock.uptimeMillis();
        show(mUndoRunnableStartTime);
    }

    /**
     * Shows the view.
     *
     * @param undoRunnableStartTime the time when this view was first requested to be shown
     */
    private void show(long undoRunnableStartTime) {
        mUndoButton.setEnabled(true);

        // Cancelling first keeps a single pending dismissal, so showing again restarts the timer.
        mUndoHandler.removeCallbacks(mDismissUndoRunnable);
        setVisibility(View.VISIBLE);
        sendAccessibilityEvent();
        // Remaining time out of 4500 ms since the start, but at least 300 ms; e.g. restored 4000
        // ms after the start it stays 500 ms, and 6000 ms after it stays 300 ms.
        mUndoHandler.postDelayed(mDismissUndoRunnable,
                Math.max(UNDO_PERSISTENCE_TIME_MS + undoRunnableStartTime
                        - SystemClock.uptimeMillis(), UNDO_PERSISTENCE_FUDGE_FACTOR));
    }

    /**
     * Sends a view focused accessibility event when touch exploration is enabled, so that
     * the undo option is announced.
     */
    private void sendAccessibilityEvent() {
        if (AccessibilityUtils.isTouchToExploreEnabled(getContext())) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Dismisses the view.
     */
    public void dismiss() {
        // Disabled first so the button cannot be clicked during the fade-out.
        mUndoButton.setEnabled(false);
        mUndoHandler.removeCallbacks(mDismissUndoRunnable);
        Context context = getContext();
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        setAnimation(fadeOut);
        setVisibility(View.GONE);
        // Dismissing commits the pending move or delete, unlike the undo click.
        executeUndoableAction();
    }

    /**
     * Records the information about the last undoable action that can be undone.
     *
     * @param messageIds the message IDs of the messages involved in the action
     * @param undoType the {@link UndoType} of the action be undone
     * @param newMailboxId the mailbox the action will send the messages into
     */
    public void setUndoableAction(long[] messageIds, UndoType undoType, long newMailboxId) {
        // Any earlier pending action is committed before being replaced, so a new action never
        // discards an older one.
        executeUndoableAction();
        mUndoableMessageIds = messageIds;
        mLastUndoType = undoType;
        mNewMailboxId = newMailboxId;
    }

    /**
     * Sets the text that should get displayed in the UndoView.
     */
    public void setUndoText(String text) {
        mUndoTextString = text;
        if (mUndoTextView != null) {
            mUndoTextView.setText(mUndoTextString);
        }
    }

    /**
     * Executes the previously assigned undoable action and clears out the state of this view.
     */
    private void executeUndoableAction() {
        if ((mUndoableMessageIds != null) && (mLastUndoType != null)) {
            Context context = getContext();
            long[] ids = ConversationHelper.filterMessageIds(mUndoableMessageIds);

            // A NONE type performs nothing here but still reports completion to the callback.
            switch (mLastUndoType) {
                case UNDO_TYPE_MOVE:
                    ActivityHelper.moveMessages(context, mNewMailboxId, ids);
                    break;

                case UNDO_TYPE_DELETE:
                    MessageUtils.deleteMessages(context, ids);
                    break;
            }

            if (mUndoViewCallback != null) {
                mUndoViewCallback.undoableActionCompleted();
            }
        }

        // State is always cleared, so a second call without a new action does nothing.
        clearUndoableActions();
    }

    private void clearUndoableActions() {
        mUndoableMessageIds = null;
        mLastUndoType = null;
        mNewMailboxId = Long.MIN_VALUE;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();

        state.putParcelable(BUNDLE_PARENT_INSTANCE_STATE, super.onSaveInstanceState());
        // isShown is true only when this view and all its ancestors are visible.
        state.putBoolean(BUNDLE_UNDO_VISIBLE, isShown());
        state.putLong(BUNDLE_UNDO_RUNNABLE_START_TIME, mUndoRunnableStartTime);
        state.putString(BUNDLE_UNDO_TEXT, mUndoTextString);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            long undoRunnableStartTime =
                    savedState.getLong(BUNDLE_UNDO_RUNNABLE_START_TIME, SystemClock.uptimeMillis());
            mUndoRunnableStartTime = undoRunnableStartTime;
            if (savedState.getBoolean(BUNDLE_UNDO_VISIBLE, false)) {
                show(undoRunnableStartTime);
            }
            mUndoTextString = savedState.getString(BUNDLE_UNDO_TEXT, "");
            if (mUndoTextView != null) {
                mUndoTextView.setText(mUndoTextString);
            }
            // The parent's state was nested under its own key by onSaveInstanceState and must be
            // unwrapped here.
            super.onRestoreInstanceState(savedState.getParcelable(BUNDLE_PARENT_INSTANCE_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Assigns a callback for this UndoView.
     * @param callback {@link UndoViewCallback}
     */
    public void setUndoViewCallback(UndoViewCallback callback) {
        mUndoViewCallback = callback;
    }

    /**
     * Returns whether or not the undo button is enabled.
     *
     * @return true if the button is enabled, false otherwise
     */
    public boolean isUndoButtonEnabled() {
        return mUndoButton.isEnabled();
    }

    /**
     * Handles the event when the user clicks the undo button.
     */
    private class UndoButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_APP,
                    EmailMetricsLoggingHelper.Events.UNDO_OPERATION);
            // A click cancels the timer and, unlike dismiss, never runs the pending action; the
            // IDs go to the callback and are then cleared, so a later commit does nothing.
            mUndoHandler.removeCallbacks(mDismissUndoRunnable);
            mUndoButton.setEnabled(false);
            setVisibility(View.GONE);
            if (mUndoViewCallback != null) {
                mUndoViewCallback.onUndoClicked(mUndoableMessageIds);
            }
            clearUndoableActions();
        }
    }

    /**
     * Class that dismisses the undo view.
     */
    private class DismissUndoRunnable implements Runnable {
        @Override
        public void run() {
            dismiss();
        }
    }
}
