/*
 * Binds the pad_login_basics layout, whose root is a ScrollView, to seventeen public view fields,
 * so a login screen can reach its spinner, button, hint texts and containers without its own
 * lookups. inflate builds the layout and passes its root to bind. bind stores the root in
 * accountSetupScrollview and finds the other sixteen views by ID in a fixed order, throwing with
 * the resource name of the first one missing. Because every lookup must succeed before the
 * constructor runs, no field of a returned binding is null.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.multiwindow.view.ShadowRelativeLayout;

import miuix.appcompat.widget.Spinner;

public final class PadLoginBasicsBinding implements ViewBinding {
    /**
     * Root of the layout and the same object as accountSetupScrollview.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout accountRequireExchangeUi;

    @NonNull
    public final Spinner accountRequireType;

    /**
     * Not looked up by ID; bind stores the root ScrollView here.
     */
    @NonNull
    public final ScrollView accountSetupScrollview;

    /**
     * Looked up through the app's R.id.content, not the platform android.R.id.content.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final TextView gmailNotify;

    @NonNull
    public final LinearLayout llOutlookTips;

    @NonNull
    public final LinearLayout llQqHelp;

    @NonNull
    public final LinearLayout loginBtnLl;

    @NonNull
    public final ShadowRelativeLayout loginContainer;

    @NonNull
    public final TextView loginTip;

    @NonNull
    public final TextView manualSetting;

    @NonNull
    public final TextView miMailLoginHelp;

    @NonNull
    public final Button next;

    @NonNull
    public final TextView qqGetVerify;

    @NonNull
    public final TextView tvOutlookLoginSwitch;

    @NonNull
    public final TextView tvOutlookLoginTips;

    @NonNull
    public final TextView txt;

    /**
     * Only bind calls this, after every lookup has succeeded; the argument order must match the
     * call in bind, since many parameters share the TextView or LinearLayout type and a swapped
     * pair would still compile.
     */
    private PadLoginBasicsBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout accountRequireExchangeUi,
            @NonNull Spinner accountRequireType,
            @NonNull ScrollView accountSetupScrollview,
            @NonNull ConstraintLayout content,
            @NonNull TextView gmailNotify,
            @NonNull LinearLayout llOutlookTips,
            @NonNull LinearLayout llQqHelp,
            @NonNull LinearLayout loginBtnLl,
            @NonNull ShadowRelativeLayout loginContainer,
            @NonNull TextView loginTip,
            @NonNull TextView manualSetting,
            @NonNull TextView miMailLoginHelp,
            @NonNull Button next,
            @NonNull TextView qqGetVerify,
            @NonNull TextView tvOutlookLoginSwitch,
            @NonNull TextView tvOutlookLoginTips,
            @NonNull TextView txt) {
        this.rootView = rootView;
        this.accountRequireExchangeUi = accountRequireExchangeUi;
        this.accountRequireType = accountRequireType;
        this.accountSetupScrollview = accountSetupScrollview;
        this.content = content;
        this.gmailNotify = gmailNotify;
        this.llOutlookTips = llOutlookTips;
        this.llQqHelp = llQqHelp;
        this.loginBtnLl = loginBtnLl;
        this.loginContainer = loginContainer;
        this.loginTip = loginTip;
        this.manualSetting = manualSetting;
        this.miMailLoginHelp = miMailLoginHelp;
        this.next = next;
        this.qqGetVerify = qqGetVerify;
        this.tvOutlookLoginSwitch = tvOutlookLoginSwitch;
        this.tvOutlookLoginTips = tvOutlookLoginTips;
        this.txt = txt;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static PadLoginBasicsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PadLoginBasicsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false so that inflate returns the ScrollView root that bind casts, not the
        // parent; the parent, if given, still supplies layout params.
        View root = inflater.inflate(R.layout.pad_login_basics, parent, false);
        // Requires a non-null parent when attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PadLoginBasicsBinding bind(@NonNull View rootView) {
        // Set before each lookup; after a break it still holds the ID that was not found.
        int id;
        // Sixteen lookups run in order and the first null breaks out; e.g. if every view up to
        // login_tip is present but manual_setting is absent, the error names manual_setting and
        // the later views are never searched.
        missingId: {
            id = R.id.account_require_exchange_ui;
            LinearLayout accountRequireExchangeUi = rootView.findViewById(id);
            if (accountRequireExchangeUi == null) {
                break missingId;
            }

            id = R.id.account_require_type;
            // Typed lookup: if the view with this ID is not of the imported Spinner class, the
            // assignment throws ClassCastException instead of breaking out.
            Spinner accountRequireType = rootView.findViewById(id);
            if (accountRequireType == null) {
                break missingId;
            }

            // The root is cast here, between lookups, so a root that is not a ScrollView is
            // reported only after the first two children were found.
            ScrollView accountSetupScrollview = (ScrollView) rootView;

            id = R.id.content;
            ConstraintLayout content = rootView.findViewById(id);
            if (content == null) {
                break missingId;
            }

            id = R.id.gmail_notify;
            TextView gmailNotify = rootView.findViewById(id);
            if (gmailNotify == null) {
                break missingId;
            }

            id = R.id.ll_outlook_tips;
            LinearLayout llOutlookTips = rootView.findViewById(id);
            if (llOutlookTips == null) {
                break missingId;
            }

            id = R.id.ll_qq_help;
            LinearLayout llQqHelp = rootView.findViewById(id);
            if (llQqHelp == null) {
                break missingId;
            }

            id = R.id.login_btn_ll;
            LinearLayout loginBtnLl = rootView.findViewById(id);
            if (loginBtnLl == null) {
                break missingId;
            }

            id = R.id.login_container;
            // Typed lookup as well: the view with this ID must be of the imported
            // ShadowRelativeLayout class, or the assignment throws ClassCastException.
            ShadowRelativeLayout loginContainer = rootView.findViewById(id);
            if (loginContainer == null) {
                break missingId;
            }

            id = R.id.login_tip;
            TextView loginTip = rootView.findViewById(id);
            if (loginTip == null) {
                break missingId;
            }

            id = R.id.manual_setting;
            TextView manualSetting = rootView.findViewById(id);
            if (manualSetting == null) {
                break missingId;
            }

            id = R.id.mi_mail_login_help;
            TextView miMailLoginHelp = rootView.findViewById(id);
            if (miMailLoginHelp == null) {
                break missingId;
            }

            id = R.id.next;
            Button next = rootView.findViewById(id);
            if (next == null) {
                break missingId;
            }

            id = R.id.qq_get_verify;
            TextView qqGetVerify = rootView.findViewById(id);
            if (qqGetVerify == null) {
                break missingId;
            }

            id = R.id.tv_outlook_login_switch;
            TextView tvOutlookLoginSwitch = rootView.findViewById(id);
            if (tvOutlookLoginSwitch == null) {
                break missingId;
            }

            id = R.id.tv_outlook_login_tips;
            TextView tvOutlookLoginTips = rootView.findViewById(id);
            if (tvOutlookLoginTips == null) {
                break missingId;
            }

            id = R.id.txt;
            TextView txt = rootView.findViewById(id);
            if (txt == null) {
                break missingId;
            }

            // The root is cast again for the rootView argument; it is the same object already held
            // in accountSetupScrollview.
            return new PadLoginBasicsBinding((ScrollView) rootView, accountRequireExchangeUi,
                    accountRequireType, accountSetupScrollview, content, gmailNotify,
                    llOutlookTips, llQqHelp, loginBtnLl, loginContainer, loginTip, manualSetting,
                    miMailLoginHelp, next, qqGetVerify, tvOutlookLoginSwitch, tvOutlookLoginTips,
                    txt);
        }
        // Reached only through a break; the path where every lookup succeeds returns above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
