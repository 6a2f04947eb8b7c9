/*
 * Keeps typed references to the views of the conversation_action_bar_layout layout: a switch icon
 * and its container, a home button, a delete button with its image, and a title container. inflate
 * turns the layout into a view tree and passes the root to bind. bind finds six children by id, in
 * declaration order, and also exposes the root itself as conversationActionbarContainer. Once
 * construction succeeds, every public field is non-null, because bind builds an instance only
 * after every lookup has returned a view.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.CanSetAlphaLinearLayout;

public final class ConversationActionBarLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView actionBarSwitch;

    @NonNull
    public final CanSetAlphaLinearLayout actionBarSwitchContainer;

    @NonNull
    public final RelativeLayout conversationActionbarContainer;

    @NonNull
    public final ImageView conversationHomeBtn;

    @NonNull
    public final CanSetAlphaLinearLayout messageDeleteButton;

    @NonNull
    public final ImageView messageDeleteImage;

    @NonNull
    public final LinearLayout titleContainer;

    /**
     * Private, so bind is the only way to build an instance, and it calls this only after all six
     * lookups have succeeded.
     */
    private ConversationActionBarLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView actionBarSwitch,
            @NonNull CanSetAlphaLinearLayout actionBarSwitchContainer,
            @NonNull RelativeLayout conversationActionbarContainer,
            @NonNull ImageView conversationHomeBtn,
            @NonNull CanSetAlphaLinearLayout messageDeleteButton,
            @NonNull ImageView messageDeleteImage, @NonNull LinearLayout titleContainer) {
        this.rootView = rootView;
        this.actionBarSwitch = actionBarSwitch;
        this.actionBarSwitchContainer = actionBarSwitchContainer;
        this.conversationActionbarContainer = conversationActionbarContainer;
        this.conversationHomeBtn = conversationHomeBtn;
        this.messageDeleteButton = messageDeleteButton;
        this.messageDeleteImage = messageDeleteImage;
        this.titleContainer = titleContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConversationActionBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is left
        // detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConversationActionBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater size the root's layout
        // params for that parent without adding it. The parent is then added to by hand only when
        // asked, so attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.conversation_action_bar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConversationActionBarLayoutBinding bind(@NonNull View rootView) {
        int id;
        // The order of lookups decides which id is reported. For example, if action_bar_switch is
        // found but action_bar_switch_container is not, the break runs with id set to
        // R.id.action_bar_switch_container, and the later four views are never searched.
        missingId: {
            id = R.id.action_bar_switch;
            ImageView actionBarSwitch = rootView.findViewById(id);
            if (actionBarSwitch == null) {
                break missingId;
            }

            id = R.id.action_bar_switch_container;
            CanSetAlphaLinearLayout actionBarSwitchContainer = rootView.findViewById(id);
            if (actionBarSwitchContainer == null) {
                break missingId;
            }

            // No lookup is made here, because this container is the root itself, so
            // conversationActionbarContainer and getRoot() return the same object. A root that is
            // not a RelativeLayout throws ClassCastException at this point, after the two switch
            // lookups.
            RelativeLayout conversationActionbarContainer = (RelativeLayout) rootView;

            id = R.id.conversation_home_btn;
            ImageView conversationHomeBtn = rootView.findViewById(id);
            if (conversationHomeBtn == null) {
                break missingId;
            }

            id = R.id.message_delete_button;
            CanSetAlphaLinearLayout messageDeleteButton = rootView.findViewById(id);
            if (messageDeleteButton == null) {
                break missingId;
            }

            id = R.id.message_delete_image;
            ImageView messageDeleteImage = rootView.findViewById(id);
            if (messageDeleteImage == null) {
                break missingId;
            }

            id = R.id.title_container;
            LinearLayout titleContainer = rootView.findViewById(id);
            if (titleContainer == null) {
                break missingId;
            }

            return new ConversationActionBarLayoutBinding((RelativeLayout) rootView,
                    actionBarSwitch, actionBarSwitchContainer, conversationActionbarContainer,
                    conversationHomeBtn, messageDeleteButton, messageDeleteImage, titleContainer);
        }
        // Only reached after a null lookup. getResourceName gives the full name in
        // package:type/entry form, so the exception names the exact missing id rather than its
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
