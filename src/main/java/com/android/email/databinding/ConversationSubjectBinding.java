/*
 * Gives typed access to the conversation_subject layout: a subject TextView inside a ScrollView,
 * under a RelativeLayout root. Both inflate methods end in bind, which finds the two children by
 * ID and reuses the root as the conversationSubjectDialog field. The root must therefore be a
 * RelativeLayout, and rootView and conversationSubjectDialog always refer to the same object.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ConversationSubjectBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView conversationDialogSubject;

    /**
     * Not looked up by ID; bind assigns the root itself here.
     */
    @NonNull
    public final RelativeLayout conversationSubjectDialog;

    @NonNull
    public final ScrollView conversationSubjectDialogScroll;

    private ConversationSubjectBinding(@NonNull RelativeLayout rootView, @NonNull TextView conversationDialogSubject, @NonNull RelativeLayout conversationSubjectDialog, @NonNull ScrollView conversationSubjectDialogScroll) {
        this.rootView = rootView;
        this.conversationDialogSubject = conversationDialogSubject;
        this.conversationSubjectDialog = conversationSubjectDialog;
        this.conversationSubjectDialogScroll = conversationSubjectDialogScroll;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ConversationSubjectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationSubjectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to addView below, so parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.conversation_subject, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationSubjectBinding bind(@NonNull View rootView) {
        // id starts at the first lookup so the exception can name conversation_dialog_subject if
        // that view is absent.
        int id = R.id.conversation_dialog_subject;
        TextView conversationDialogSubject = (TextView) rootView.findViewById(R.id.conversation_dialog_subject);
        if (conversationDialogSubject != null) {
            // The root is cast here, between the two lookups, so a root that is not a
            // RelativeLayout fails with ClassCastException before the scroll view is even
            // searched; id is not changed for this step.
            RelativeLayout conversationSubjectDialog = (RelativeLayout) rootView;
            id = R.id.conversation_subject_dialog_scroll;
            ScrollView conversationSubjectDialogScroll = (ScrollView) rootView.findViewById(R.id.conversation_subject_dialog_scroll);
            if (conversationSubjectDialogScroll != null) {
                // The root object is passed twice, as rootView and as conversationSubjectDialog.
                return new ConversationSubjectBinding(conversationSubjectDialog, conversationDialogSubject, conversationSubjectDialog, conversationSubjectDialogScroll);
            }
        }
        // Reached only after a null lookup; id still holds the ID of the view that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
