/*
 * Gives typed access to the views of the conversation_message_invite layout: the title, the start
 * and end time and date texts, location and calendar texts, the accept, tentative and decline
 * buttons, the state icon, text and divider, and two ConstraintLayout Group helpers. Both inflate
 * methods end in bind, which searches for all seventeen children by ID in a fixed order and throws
 * at the first one that is absent. The root is not looked up; it must itself be a
 * MessageInviteView, and getRoot returns it with that type so callers need no cast.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.browse.MessageInviteView;

public final class ConversationMessageInviteBinding implements ViewBinding {

    /**
     * Typed as MessageInviteView; bind casts the root to this class only after every child lookup
     * has succeeded.
     */
    @NonNull
    private final MessageInviteView rootView;

    @NonNull
    public final Button accept;

    @NonNull
    public final Button decline;

    /**
     * Typed as a plain View, so any view class under invite_bottom_null is accepted; only its
     * absence makes bind fail.
     */
    @NonNull
    public final View inviteBottomNull;

    /**
     * A ConstraintLayout Group draws nothing itself; it applies its visibility to the views it
     * references by ID, so hiding it hides the views it references.
     */
    @NonNull
    public final Group inviteButtonGroup;

    @NonNull
    public final TextView inviteCalendarView;

    @NonNull
    public final TextView inviteEndTime;

    @NonNull
    public final TextView inviteEndTimeDate;

    @NonNull
    public final TextView inviteLocation;

    @NonNull
    public final TextView inviteStartTime;

    @NonNull
    public final TextView inviteStartTimeDate;

    @NonNull
    public final TextView inviteStartTimeTitle;

    /**
     * Also a plain View, so bind checks only that a view with this ID exists, not its class.
     */
    @NonNull
    public final View inviteStateDivider;

    /**
     * Second Group helper, separate from inviteButtonGroup; each one controls only the views it
     * references.
     */
    @NonNull
    public final Group inviteStateGroup;

    @NonNull
    public final ImageView inviteStateIcon;

    @NonNull
    public final TextView inviteStateText;

    @NonNull
    public final TextView inviteTitle;

    @NonNull
    public final Button tentative;

    private ConversationMessageInviteBinding(@NonNull MessageInviteView rootView, @NonNull Button accept, @NonNull Button decline, @NonNull View inviteBottomNull, @NonNull Group inviteButtonGroup, @NonNull TextView inviteCalendarView, @NonNull TextView inviteEndTime, @NonNull TextView inviteEndTimeDate, @NonNull TextView inviteLocation, @NonNull TextView inviteStartTime, @NonNull TextView inviteStartTimeDate, @NonNull TextView inviteStartTimeTitle, @NonNull View inviteStateDivider, @NonNull Group inviteStateGroup, @NonNull ImageView inviteStateIcon, @NonNull TextView inviteStateText, @NonNull TextView inviteTitle, @NonNull Button tentative) {
        this.rootView = rootView;
        this.accept = accept;
        this.decline = decline;
        this.inviteBottomNull = inviteBottomNull;
        this.inviteButtonGroup = inviteButtonGroup;
        this.inviteCalendarView = inviteCalendarView;
        this.inviteEndTime = inviteEndTime;
        this.inviteEndTimeDate = inviteEndTimeDate;
        this.inviteLocation = inviteLocation;
        this.inviteStartTime = inviteStartTime;
        this.inviteStartTimeDate = inviteStartTimeDate;
        this.inviteStartTimeTitle = inviteStartTimeTitle;
        this.inviteStateDivider = inviteStateDivider;
        this.inviteStateGroup = inviteStateGroup;
        this.inviteStateIcon = inviteStateIcon;
        this.inviteStateText = inviteStateText;
        this.inviteTitle = inviteTitle;
        this.tentative = tentative;
    }

    @Override
    @NonNull
    public MessageInviteView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ConversationMessageInviteBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationMessageInviteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to the inflater; the explicit addView below does the
        // attaching, so parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.conversation_message_invite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationMessageInviteBinding bind(@NonNull View rootView) {
        // id tracks the ID being searched for, so the final exception names the first absent
        // child. Lookups run top to bottom and stop at the first miss: with accept and decline
        // present but invite_bottom_null absent, id ends as R.id.invite_bottom_null and the later
        // fourteen lookups never run.
        int id = R.id.accept;
        Button accept = (Button) rootView.findViewById(R.id.accept);
        if (accept != null) {
            id = R.id.decline;
            Button decline = (Button) rootView.findViewById(R.id.decline);
            if (decline != null) {
                id = R.id.invite_bottom_null;
                // No cast, unlike the lookups around it, so a view of any class passes this step.
                View inviteBottomNull = rootView.findViewById(R.id.invite_bottom_null);
                if (inviteBottomNull != null) {
                    id = R.id.invite_button_group;
                    // A view under this ID that is not a Group fails with ClassCastException,
                    // which the missing-view message at the end does not cover.
                    Group inviteButtonGroup = (Group) rootView.findViewById(R.id.invite_button_group);
                    if (inviteButtonGroup != null) {
                        id = R.id.invite_calendar_view;
                        TextView inviteCalendarView = (TextView) rootView.findViewById(R.id.invite_calendar_view);
                        if (inviteCalendarView != null) {
                            id = R.id.invite_end_time;
                            TextView inviteEndTime = (TextView) rootView.findViewById(R.id.invite_end_time);
                            if (inviteEndTime != null) {
                                id = R.id.invite_end_time_date;
                                TextView inviteEndTimeDate = (TextView) rootView.findViewById(R.id.invite_end_time_date);
                                if (inviteEndTimeDate != null) {
                                    id = R.id.invite_location;
                                    TextView inviteLocation = (TextView) rootView.findViewById(R.id.invite_location);
                                    if (inviteLocation != null) {
                                        id = R.id.invite_start_time;
                                        TextView inviteStartTime = (TextView) rootView.findViewById(R.id.invite_start_time);
                                        if (inviteStartTime != null) {
                                            id = R.id.invite_start_time_date;
                                            TextView inviteStartTimeDate = (TextView) rootView.findViewById(R.id.invite_start_time_date);
                                            if (inviteStartTimeDate != null) {
                                                id = R.id.invite_start_time_title;
                                                TextView inviteStartTimeTitle = (TextView) rootView.findViewById(R.id.invite_start_time_title);
                                                if (inviteStartTimeTitle != null) {
                                                    id = R.id.invite_state_divider;
                                                    View inviteStateDivider = rootView.findViewById(R.id.invite_state_divider);
                                                    if (inviteStateDivider != null) {
                                                        id = R.id.invite_state_group;
                                                        Group inviteStateGroup = (Group) rootView.findViewById(R.id.invite_state_group);
                                                        if (inviteStateGroup != null) {
                                                            id = R.id.invite_state_icon;
                                                            ImageView inviteStateIcon = (ImageView) rootView.findViewById(R.id.invite_state_icon);
                                                            if (inviteStateIcon != null) {
                                                                id = R.id.invite_state_text;
                                                                TextView inviteStateText = (TextView) rootView.findViewById(R.id.invite_state_text);
                                                                if (inviteStateText != null) {
                                                                    id = R.id.invite_title;
                                                                    TextView inviteTitle = (TextView) rootView.findViewById(R.id.invite_title);
                                                                    if (inviteTitle != null) {
                                                                        id = R.id.tentative;
                                                                        Button tentative = (Button) rootView.findViewById(R.id.tentative);
                                                                        if (tentative != null) {
                                                                            // The root cast comes last, so a root of the wrong
                                                                            // class with every child present fails here with
                                                                            // ClassCastException rather than the missing-view
                                                                            // exception.
                                                                            return new ConversationMessageInviteBinding((MessageInviteView) rootView, accept, decline, inviteBottomNull, inviteButtonGroup, inviteCalendarView, inviteEndTime, inviteEndTimeDate, inviteLocation, inviteStartTime, inviteStartTimeDate, inviteStartTimeTitle, inviteStateDivider, inviteStateGroup, inviteStateIcon, inviteStateText, inviteTitle, tentative);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null; getResourceName turns the stored integer
        // ID into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
