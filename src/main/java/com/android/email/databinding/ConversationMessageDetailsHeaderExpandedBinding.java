/*
 * Gives typed access to the views of the conversation_message_details_header_expanded layout: the
 * from, to, cc, bcc and date heading and detail texts, a grid and an expander. Both inflate
 * methods end in bind, which finds each child by ID once and passes them to the private
 * constructor, so later access needs no tree search. The root has to be a LinearLayout, because
 * the same object fills both rootView and detailsExpandedContent.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ConversationMessageDetailsHeaderExpandedBinding implements ViewBinding {
    /**
     * Same object as detailsExpandedContent; getRoot hands it out to meet the ViewBinding
     * contract.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView bccDetails;

    @NonNull
    public final TextView bccHeading;

    @NonNull
    public final TextView ccDetails;

    @NonNull
    public final TextView ccHeading;

    @NonNull
    public final TextView dateDetails;

    @NonNull
    public final TextView dateHeading;

    /**
     * bind does not look this up by ID; it assigns the root view itself, so this is identical to
     * rootView.
     */
    @NonNull
    public final LinearLayout detailsExpandedContent;

    /**
     * A view separate from detailsExpandedContent, found under the details_expanded_content1 ID.
     */
    @NonNull
    public final GridLayout detailsExpandedContent1;

    @NonNull
    public final TextView detailsExpander;

    @NonNull
    public final TextView fromDetails;

    @NonNull
    public final TextView fromHeading;

    @NonNull
    public final TextView toDetails;

    @NonNull
    public final TextView toHeading;

    /**
     * Only bind calls this, and only after every lookup has returned non-null, so no argument is
     * null here.
     */
    private ConversationMessageDetailsHeaderExpandedBinding(@NonNull LinearLayout rootView, @NonNull TextView bccDetails, @NonNull TextView bccHeading, @NonNull TextView ccDetails, @NonNull TextView ccHeading, @NonNull TextView dateDetails, @NonNull TextView dateHeading, @NonNull LinearLayout detailsExpandedContent, @NonNull GridLayout detailsExpandedContent1, @NonNull TextView detailsExpander, @NonNull TextView fromDetails, @NonNull TextView fromHeading, @NonNull TextView toDetails, @NonNull TextView toHeading) {
        this.rootView = rootView;
        this.bccDetails = bccDetails;
        this.bccHeading = bccHeading;
        this.ccDetails = ccDetails;
        this.ccHeading = ccHeading;
        this.dateDetails = dateDetails;
        this.dateHeading = dateHeading;
        this.detailsExpandedContent = detailsExpandedContent;
        this.detailsExpandedContent1 = detailsExpandedContent1;
        this.detailsExpander = detailsExpander;
        this.fromDetails = fromDetails;
        this.fromHeading = fromHeading;
        this.toDetails = toDetails;
        this.toHeading = toHeading;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ConversationMessageDetailsHeaderExpandedBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout params and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationMessageDetailsHeaderExpandedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build matching layout params; attaching is
        // left to the addView below, so parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.conversation_message_details_header_expanded, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationMessageDetailsHeaderExpandedBinding bind(@NonNull View rootView) {
        // id always holds the ID being searched for, so the exception at the end names the first
        // view that is missing. Lookups run in this order and stop at the first miss: if
        // bcc_details exists but bcc_heading does not, id stays at R.id.bcc_heading and nothing
        // after it is searched.
        int id = R.id.bcc_details;
        TextView bccDetails = (TextView) rootView.findViewById(R.id.bcc_details);
        if (bccDetails != null) {
            id = R.id.bcc_heading;
            TextView bccHeading = (TextView) rootView.findViewById(R.id.bcc_heading);
            if (bccHeading != null) {
                id = R.id.cc_details;
                TextView ccDetails = (TextView) rootView.findViewById(R.id.cc_details);
                if (ccDetails != null) {
                    id = R.id.cc_heading;
                    TextView ccHeading = (TextView) rootView.findViewById(R.id.cc_heading);
                    if (ccHeading != null) {
                        id = R.id.date_details;
                        TextView dateDetails = (TextView) rootView.findViewById(R.id.date_details);
                        if (dateDetails != null) {
                            id = R.id.date_heading;
                            TextView dateHeading = (TextView) rootView.findViewById(R.id.date_heading);
                            if (dateHeading != null) {
                                // The root fills this slot with no lookup and no change to id; a
                                // root that is not a LinearLayout fails here with
                                // ClassCastException, not the missing-view exception.
                                LinearLayout detailsExpandedContent = (LinearLayout) rootView;
                                id = R.id.details_expanded_content1;
                                GridLayout detailsExpandedContent1 = (GridLayout) rootView.findViewById(R.id.details_expanded_content1);
                                if (detailsExpandedContent1 != null) {
                                    id = R.id.details_expander;
                                    TextView detailsExpander = (TextView) rootView.findViewById(R.id.details_expander);
                                    if (detailsExpander != null) {
                                        id = R.id.from_details;
                                        TextView fromDetails = (TextView) rootView.findViewById(R.id.from_details);
                                        if (fromDetails != null) {
                                            id = R.id.from_heading;
                                            TextView fromHeading = (TextView) rootView.findViewById(R.id.from_heading);
                                            if (fromHeading != null) {
                                                id = R.id.to_details;
                                                TextView toDetails = (TextView) rootView.findViewById(R.id.to_details);
                                                if (toDetails != null) {
                                                    id = R.id.to_heading;
                                                    TextView toHeading = (TextView) rootView.findViewById(R.id.to_heading);
                                                    if (toHeading != null) {
                                                        // detailsExpandedContent is passed twice, once as
                                                        // the root and once as the named field.
                                                        return new ConversationMessageDetailsHeaderExpandedBinding(detailsExpandedContent, bccDetails, bccHeading, ccDetails, ccHeading, dateDetails, dateHeading, detailsExpandedContent, detailsExpandedContent1, detailsExpander, fromDetails, fromHeading, toDetails, toHeading);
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
        // Reached only when a lookup returned null; getResourceName turns the integer stored in id
        // into its readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
