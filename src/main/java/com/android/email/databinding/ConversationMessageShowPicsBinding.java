/*
 * Gives typed access to the conversation_message_show_pics layout, whose whole tree is a single
 * TextView. Both inflate methods end in bind, which does no child lookup and stores the root in
 * both fields.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

import java.util.Objects;

public final class ConversationMessageShowPicsBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    /**
     * Same object as rootView, since the layout holds nothing but this TextView.
     */
    @NonNull
    public final TextView showPicturesText;

    private ConversationMessageShowPicsBinding(@NonNull TextView rootView, @NonNull TextView showPicturesText) {
        this.rootView = rootView;
        this.showPicturesText = showPicturesText;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ConversationMessageShowPicsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationMessageShowPicsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.conversation_message_show_pics, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationMessageShowPicsBinding bind(@NonNull View rootView) {
        // With no child lookup there is no missing-view path, so a null root is rejected here with
        // a NullPointerException whose message is rootView.
        Objects.requireNonNull(rootView, "rootView");
        // A root of any other class fails this cast with ClassCastException.
        TextView textView = (TextView) rootView;
        return new ConversationMessageShowPicsBinding(textView, textView);
    }
}
