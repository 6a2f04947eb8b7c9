/*
 * Binds the slide_account_list_action_bar layout: a RelativeLayout root with three required
 * children, an AlphaImageView add_account, an ImageView back button and a TextView title. inflate
 * creates the tree from the layout and passes it to bind, which finds each child by id and keeps a
 * direct reference to it. If any of the three is missing, bind throws and no binding is built, so
 * the public fields are never null.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.AlphaImageView;

public final class SlideAccountListActionBarBinding implements ViewBinding {
    /**
     * Found by the id add_account and typed as the app's AlphaImageView, so a view of another
     * class under that id fails the cast in bind even though it is present.
     */
    public final AlphaImageView addAccount;
    public final ImageView billActionbarBackBtn;
    public final TextView billActionbarTitle;
    private final RelativeLayout rootView;

    private SlideAccountListActionBarBinding(RelativeLayout rootView, AlphaImageView addAccount, ImageView billActionbarBackBtn, TextView billActionbarTitle) {
        this.rootView = rootView;
        this.addAccount = addAccount;
        this.billActionbarBackBtn = billActionbarBackBtn;
        this.billActionbarTitle = billActionbarTitle;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static SlideAccountListActionBarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * With attachToParent false nothing is attached and viewGroup may be null. With attachToParent
     * true it must be non-null, since addView is called on it.
     */
    public static SlideAccountListActionBarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.slide_account_list_action_bar, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static SlideAccountListActionBarBinding bind(View view) {
        // Lookups run in order: add_account, bill_actionbar_back_btn, then bill_actionbar_title. id
        // is updated before each, so the thrown message names the first one absent.
        int id = R.id.add_account;
        AlphaImageView addAccount = (AlphaImageView) view.findViewById(R.id.add_account);
        if (addAccount != null) {
            id = R.id.bill_actionbar_back_btn;
            ImageView billActionbarBackBtn = (ImageView) view.findViewById(R.id.bill_actionbar_back_btn);
            if (billActionbarBackBtn != null) {
                id = R.id.bill_actionbar_title;
                TextView billActionbarTitle = (TextView) view.findViewById(R.id.bill_actionbar_title);
                if (billActionbarTitle != null) {
                    // The root cast happens only after all three lookups succeed, so a root that
                    // is not a RelativeLayout throws ClassCastException rather than the
                    // missing-view NullPointerException.
                    return new SlideAccountListActionBarBinding((RelativeLayout) view, addAccount, billActionbarBackBtn, billActionbarTitle);
                }
            }
        }
        // Reached with id still holding the lookup that failed; for example, with add_account
        // present and the back button absent, the message names bill_actionbar_back_btn.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
