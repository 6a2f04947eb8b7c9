/*
 * A two-button panel revealed by a left swipe on a list item, each button showing the label and
 * icon of a triage action. A click reports the button's index, 0 or 1, to the operation listener.
 * The view subscribes to the app event bus while attached. On a configuration change it
 * re-inflates its content and reapplies the currently chosen actions, so the choices survive the
 * rebuild.
 */
package com.android.email.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.events.ConfigurationChangedEvent;
import com.google.common.eventbus.Subscribe;

public class TriageView extends FrameLayout implements ListViewLeftSwipeInteraction.RevealableView {
    private ListViewLeftSwipeInteraction.OperationListener mListener;

    /**
     * Indexed by FIRST_TRIAGE_ACTION_INDEX and SECOND_TRIAGE_ACTION_INDEX; mTriageActions uses the
     * same indices, and both hold exactly two entries.
     */
    private final TextView[] mTriageActionViews = new TextView[2];

    /** Triage action selected */
    private Triage[] mTriageActions = {Triage.Unread, Triage.Delete};

    public static int FIRST_TRIAGE_ACTION_INDEX = 0;
    public static int SECOND_TRIAGE_ACTION_INDEX = 1;

    public TriageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // With this view as root, inflate attaches the layout and returns this view, so the
        // lookups below search the whole inflated tree.
        View root = inflate(getContext(), R.layout.triage_view, this);

        View actionFirstContainer = root.findViewById(R.id.first_action_container);
        actionFirstContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is set are ignored.
                if (mListener != null) {
                    mListener.onOperationTriggered(TriageView.this, FIRST_TRIAGE_ACTION_INDEX);
                }
            }
        });
        mTriageActionViews[FIRST_TRIAGE_ACTION_INDEX] = (TextView)
                actionFirstContainer.findViewById(R.id.first_action);
        setTriageActionView(FIRST_TRIAGE_ACTION_INDEX,
                mTriageActions[FIRST_TRIAGE_ACTION_INDEX]);

        View actionSecondContainer = root.findViewById(R.id.second_action_container);
        actionSecondContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOperationTriggered(TriageView.this, SECOND_TRIAGE_ACTION_INDEX);
                }
            }
        });
        mTriageActionViews[SECOND_TRIAGE_ACTION_INDEX] = (TextView)
                actionSecondContainer.findViewById(R.id.second_action);
        setTriageActionView(SECOND_TRIAGE_ACTION_INDEX,
                mTriageActions[SECOND_TRIAGE_ACTION_INDEX]);
    }

    @Override
    public void setOperationListener(ListViewLeftSwipeInteraction.OperationListener listener) {
        mListener = listener;
    }

    public void setTriageAction(int actionIndex, Triage triageAction) {
        // An index other than 0 or 1 throws ArrayIndexOutOfBoundsException. Passing the action
        // already in place skips the view update.
        if (mTriageActions[actionIndex] != triageAction) {
            mTriageActions[actionIndex] = triageAction;
            setTriageActionView(actionIndex, triageAction);
        }
    }

    private void setTriageActionView(int actionIndex, Triage triageAction) {
        // labelRes is a string resource; iconRes is a drawable placed in the top slot, above the
        // text.
        mTriageActionViews[actionIndex].setText(triageAction.labelRes);
        mTriageActionViews[actionIndex].setCompoundDrawablesWithIntrinsicBounds(0, triageAction.iconRes, 0, 0);
    }

    public Triage getTriageAction(int actionIndex) {
        return mTriageActions[actionIndex];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unsubscribe in onDetachedFromWindow, so events are delivered only while
        // the view is attached.
        Email.subscribeEvent(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Email.unsubscribeEvent(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onConfigurationChanged(ConfigurationChangedEvent event) {
        // Old children are dropped first, or init would add a second copy of the layout; init then
        // reattaches click listeners to the new buttons.
        removeAllViews();
        init();
    }

    /**
     * Each constant pairs an icon drawable with a label string, both read by setTriageActionView.
     */
    public enum Triage {
        Delete(R.drawable.ic_dark_delete, R.string.delete_action),
        Move(R.drawable.ic_dark_move, R.string.move_action),
        Unread(R.drawable.ic_dark_unread, R.string.unread_action),
        Archive(R.drawable.ic_dark_archive, R.string.archive_action),
        Read(R.drawable.ic_dark_read, R.string.read_action);

        private final int iconRes;
        private final int labelRes;

        private Triage(int icon, int label) {
            iconRes = icon;
            labelRes = label;
        }
    }
}
