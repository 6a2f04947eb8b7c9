/*
 * Gives typed access to the conversation_message_tips layout: a description text and a close image
 * inside a LinearLayout root. Both inflate methods end in bind, which finds the two children by ID
 * and throws at the first one missing.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ConversationMessageTipsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final ImageView toastBarClose;

    private ConversationMessageTipsBinding(@NonNull LinearLayout rootView, @NonNull TextView descriptionText, @NonNull ImageView toastBarClose) {
        this.rootView = rootView;
        this.descriptionText = descriptionText;
        this.toastBarClose = toastBarClose;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ConversationMessageTipsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationMessageTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to addView below, so parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.conversation_message_tips, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationMessageTipsBinding bind(@NonNull View rootView) {
        // id is updated before each lookup so the exception names the view that failed; if
        // description_text is found but toast_bar_close is not, id ends as R.id.toast_bar_close.
        int id = R.id.description_text;
        TextView descriptionText = (TextView) rootView.findViewById(R.id.description_text);
        if (descriptionText != null) {
            id = R.id.toast_bar_close;
            ImageView toastBarClose = (ImageView) rootView.findViewById(R.id.toast_bar_close);
            if (toastBarClose != null) {
                // The root is cast only after both children are found, so a root that is not a
                // LinearLayout fails here with ClassCastException.
                return new ConversationMessageTipsBinding((LinearLayout) rootView, descriptionText, toastBarClose);
            }
        }
        // getResourceName turns the stored integer ID into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
