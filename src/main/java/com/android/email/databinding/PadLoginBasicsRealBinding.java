/*
 * Gives typed access to the views of the pad_login_basics_real layout: a ScrollView root holding a
 * ConstraintLayout with text fields, image views, a spinner, guidelines and a Group. Both inflate
 * overloads inflate the layout and pass its root to bind. bind looks up fifteen required children
 * by id in a fixed order and creates the binding only when every one is found. Otherwise it throws
 * a NullPointerException naming the first missing id, so every field of a returned binding is
 * non-null.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.widget.SafeAutoCompleteTextView;
import com.velberia.mail.widget.SafeEditText;
import com.norvavio.multiwindow.view.PadCustomSpinner;

/**
 * Every public field is assigned once in the private constructor from bind's lookups, so no field
 * of an instance can be null.
 */
public final class PadLoginBasicsRealBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ImageView accountClear;

    @NonNull
    public final SafeAutoCompleteTextView accountEmail;

    @NonNull
    public final SafeEditText accountPassword;

    @NonNull
    public final ImageView accountPasswordShow;

    @NonNull
    public final LinearLayout accountRequireExchangeUi;

    /**
     * The ConstraintLayout with id content is itself one of the looked-up children. The guidelines
     * and the Group are helpers of a ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final PadCustomSpinner customSpinner;

    @NonNull
    public final TextView customText;

    /**
     * Typed as plain View, so any view class at divider_line satisfies the lookup; only its
     * presence is checked.
     */
    @NonNull
    public final View dividerLine;

    @NonNull
    public final Guideline leftGuide;

    @NonNull
    public final TextView manualSetting;

    /**
     * A ConstraintLayout Group sets the visibility of the views it references. Changing this
     * Group's visibility can therefore override visibility set directly on those views.
     */
    @NonNull
    public final Group passwordContainer;

    @NonNull
    public final ImageView pwdClear;

    @NonNull
    public final Guideline rightGuide;

    @NonNull
    public final TextView txt;

    /**
     * Private, so instances come only from bind after all fifteen children have been found.
     */
    private PadLoginBasicsRealBinding(@NonNull ScrollView rootView,
            @NonNull ImageView accountClear, @NonNull SafeAutoCompleteTextView accountEmail,
            @NonNull SafeEditText accountPassword, @NonNull ImageView accountPasswordShow,
            @NonNull LinearLayout accountRequireExchangeUi, @NonNull ConstraintLayout content,
            @NonNull PadCustomSpinner customSpinner, @NonNull TextView customText,
            @NonNull View dividerLine, @NonNull Guideline leftGuide,
            @NonNull TextView manualSetting, @NonNull Group passwordContainer,
            @NonNull ImageView pwdClear, @NonNull Guideline rightGuide, @NonNull TextView txt) {
        this.rootView = rootView;
        this.accountClear = accountClear;
        this.accountEmail = accountEmail;
        this.accountPassword = accountPassword;
        this.accountPasswordShow = accountPasswordShow;
        this.accountRequireExchangeUi = accountRequireExchangeUi;
        this.content = content;
        this.customSpinner = customSpinner;
        this.customText = customText;
        this.dividerLine = dividerLine;
        this.leftGuide = leftGuide;
        this.manualSetting = manualSetting;
        this.passwordContainer = passwordContainer;
        this.pwdClear = pwdClear;
        this.rightGuide = rightGuide;
        this.txt = txt;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static PadLoginBasicsRealBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is returned unattached, and its layout_ attributes get
        // no parent-specific LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PadLoginBasicsRealBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater only uses the parent to create matching
        // LayoutParams. The attach step below then decides whether the root is added.
        View root = inflater.inflate(R.layout.pad_login_basics_real, parent, false);
        if (attachToParent) {
            // The root is added before bind runs, so if a child is missing the root stays in
            // parent while the exception propagates.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PadLoginBasicsRealBinding bind(@NonNull View rootView) {
        // Each missing child breaks out with its id, which is reported below.
        int id;
        // Labeled block: any failed lookup breaks straight to the throw after it, with id left at
        // the failing resource.
        missingId: {
            id = R.id.account_clear;
            ImageView accountClear = rootView.findViewById(id);
            if (accountClear == null) {
                break missingId;
            }

            id = R.id.account_email;
            // The generic findViewById result is cast implicitly to the declared type. A view of
            // another class at this id throws ClassCastException rather than the missing-id
            // exception.
            SafeAutoCompleteTextView accountEmail = rootView.findViewById(id);
            if (accountEmail == null) {
                break missingId;
            }

            id = R.id.account_password;
            SafeEditText accountPassword = rootView.findViewById(id);
            if (accountPassword == null) {
                break missingId;
            }

            id = R.id.account_password_show;
            ImageView accountPasswordShow = rootView.findViewById(id);
            if (accountPasswordShow == null) {
                break missingId;
            }

            id = R.id.account_require_exchange_ui;
            LinearLayout accountRequireExchangeUi = rootView.findViewById(id);
            if (accountRequireExchangeUi == null) {
                break missingId;
            }

            id = R.id.content;
            ConstraintLayout content = rootView.findViewById(id);
            if (content == null) {
                break missingId;
            }

            id = R.id.custom_spinner;
            PadCustomSpinner customSpinner = rootView.findViewById(id);
            if (customSpinner == null) {
                break missingId;
            }

            id = R.id.custom_text;
            TextView customText = rootView.findViewById(id);
            if (customText == null) {
                break missingId;
            }

            id = R.id.divider_line;
            // Any view class satisfies this lookup, since findViewById's result is only cast to
            // View.
            View dividerLine = rootView.findViewById(id);
            if (dividerLine == null) {
                break missingId;
            }

            id = R.id.leftGuide;
            // Guidelines are views inside the ConstraintLayout, so findViewById on the root finds
            // them like any other child.
            Guideline leftGuide = rootView.findViewById(id);
            if (leftGuide == null) {
                break missingId;
            }

            id = R.id.manual_setting;
            TextView manualSetting = rootView.findViewById(id);
            if (manualSetting == null) {
                break missingId;
            }

            id = R.id.password_container;
            // Finds the Group helper view itself, not the views it references. Those need their
            // own lookups.
            Group passwordContainer = rootView.findViewById(id);
            if (passwordContainer == null) {
                break missingId;
            }

            id = R.id.pwd_clear;
            ImageView pwdClear = rootView.findViewById(id);
            if (pwdClear == null) {
                break missingId;
            }

            id = R.id.rightGuide;
            Guideline rightGuide = rootView.findViewById(id);
            if (rightGuide == null) {
                break missingId;
            }

            id = R.id.txt;
            TextView txt = rootView.findViewById(id);
            if (txt == null) {
                break missingId;
            }

            // The root is cast only after every child has been found. A root that is not a
            // ScrollView throws ClassCastException here.
            return new PadLoginBasicsRealBinding((ScrollView) rootView, accountClear, accountEmail,
                    accountPassword, accountPasswordShow, accountRequireExchangeUi, content,
                    customSpinner, customText, dividerLine, leftGuide, manualSetting,
                    passwordContainer, pwdClear, rightGuide, txt);
        }
        // Lookups stop at the first null in declaration order. For example, if both
        // account_password and txt were missing, the message would name account_password, since it
        // is checked first.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is an unchecked NullPointerException carrying the resource name, so a caller
        // that wants to recover must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
