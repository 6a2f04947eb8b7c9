/*
 * Gives typed access to the views of the pad_account_add_international layout, whose root is a
 * ScrollView. Both inflate overloads build the view tree and pass its root to bind. bind looks up
 * fourteen required children by id in a fixed order and creates the binding only when every lookup
 * succeeds. The first id that finds nothing ends the lookups and is reported by name in a
 * NullPointerException, so a returned binding always has every field set.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.multiwindow.view.ShadowLinearLayout;

/**
 * Every public field holds one child of the root and is assigned once. Because bind returns an
 * instance only after all fourteen lookups succeed, callers can use any field without a null
 * check.
 */
public final class PadAccountAddInternationalBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which returns this same ScrollView rather
     * than a copy.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout clickExchange;

    @NonNull
    public final LinearLayout clickGmail;

    @NonNull
    public final LinearLayout clickHotmail;

    @NonNull
    public final LinearLayout clickMailru;

    @NonNull
    public final LinearLayout clickOffice;

    /**
     * Unlike the other click fields, this one is typed ShadowLinearLayout, so the view with this
     * id must be of that class. If it is not, the implicit cast of the generic findViewById result
     * in bind throws ClassCastException instead of the missing-id exception.
     */
    @NonNull
    public final ShadowLinearLayout clickOthers;

    @NonNull
    public final LinearLayout clickOutlook;

    @NonNull
    public final LinearLayout clickRediffmail;

    @NonNull
    public final LinearLayout clickSancharnet;

    @NonNull
    public final LinearLayout clickVsnl;

    @NonNull
    public final LinearLayout clickYahoo;

    @NonNull
    public final LinearLayout clickYandex;

    @NonNull
    public final LinearLayout graphGlobal;

    @NonNull
    public final LinearLayout list;

    /**
     * The constructor is private, so bind is the only way to get an instance, and every instance
     * is built from views that bind has already found.
     */
    private PadAccountAddInternationalBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout clickExchange, @NonNull LinearLayout clickGmail,
            @NonNull LinearLayout clickHotmail, @NonNull LinearLayout clickMailru,
            @NonNull LinearLayout clickOffice, @NonNull ShadowLinearLayout clickOthers,
            @NonNull LinearLayout clickOutlook, @NonNull LinearLayout clickRediffmail,
            @NonNull LinearLayout clickSancharnet, @NonNull LinearLayout clickVsnl,
            @NonNull LinearLayout clickYahoo, @NonNull LinearLayout clickYandex,
            @NonNull LinearLayout graphGlobal, @NonNull LinearLayout list) {
        this.rootView = rootView;
        this.clickExchange = clickExchange;
        this.clickGmail = clickGmail;
        this.clickHotmail = clickHotmail;
        this.clickMailru = clickMailru;
        this.clickOffice = clickOffice;
        this.clickOthers = clickOthers;
        this.clickOutlook = clickOutlook;
        this.clickRediffmail = clickRediffmail;
        this.clickSancharnet = clickSancharnet;
        this.clickVsnl = clickVsnl;
        this.clickYahoo = clickYahoo;
        this.clickYandex = clickYandex;
        this.graphGlobal = graphGlobal;
        this.list = list;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static PadAccountAddInternationalBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attach, so the returned root has no parent. The inflater also
        // gets no parent from which to build LayoutParams for the root's layout_ attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PadAccountAddInternationalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. The parent is given only so the inflater can create
        // LayoutParams that match the parent's type. Attaching is done separately below so that
        // bind receives the layout's own root either way.
        View root = inflater.inflate(R.layout.pad_account_add_international, parent, false);
        if (attachToParent) {
            // Attaching happens before bind. If bind then throws, the root stays added to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PadAccountAddInternationalBinding bind(@NonNull View rootView) {
        // Each missing child breaks out with its id, which is reported below.
        int id;
        // Labeled block: each break skips the return at its end and jumps to the throw below, with
        // id still holding the lookup that failed.
        missingId: {
            id = R.id.click_exchange;
            // findViewById checks rootView itself and then its descendants, and returns the first
            // match. The lookups run in declaration order, so if several children are missing,
            // only the earliest one is reported.
            LinearLayout clickExchange = rootView.findViewById(id);
            if (clickExchange == null) {
                break missingId;
            }

            id = R.id.click_gmail;
            LinearLayout clickGmail = rootView.findViewById(id);
            if (clickGmail == null) {
                break missingId;
            }

            id = R.id.click_hotmail;
            LinearLayout clickHotmail = rootView.findViewById(id);
            if (clickHotmail == null) {
                break missingId;
            }

            id = R.id.click_mailru;
            LinearLayout clickMailru = rootView.findViewById(id);
            if (clickMailru == null) {
                break missingId;
            }

            id = R.id.click_office;
            LinearLayout clickOffice = rootView.findViewById(id);
            if (clickOffice == null) {
                break missingId;
            }

            id = R.id.click_others;
            ShadowLinearLayout clickOthers = rootView.findViewById(id);
            if (clickOthers == null) {
                break missingId;
            }

            id = R.id.click_outlook;
            LinearLayout clickOutlook = rootView.findViewById(id);
            if (clickOutlook == null) {
                break missingId;
            }

            id = R.id.click_rediffmail;
            LinearLayout clickRediffmail = rootView.findViewById(id);
            if (clickRediffmail == null) {
                break missingId;
            }

            id = R.id.click_sancharnet;
            LinearLayout clickSancharnet = rootView.findViewById(id);
            if (clickSancharnet == null) {
                break missingId;
            }

            id = R.id.click_vsnl;
            LinearLayout clickVsnl = rootView.findViewById(id);
            if (clickVsnl == null) {
                break missingId;
            }

            id = R.id.click_yahoo;
            LinearLayout clickYahoo = rootView.findViewById(id);
            if (clickYahoo == null) {
                break missingId;
            }

            id = R.id.click_yandex;
            LinearLayout clickYandex = rootView.findViewById(id);
            if (clickYandex == null) {
                break missingId;
            }

            id = R.id.graph_global;
            LinearLayout graphGlobal = rootView.findViewById(id);
            if (graphGlobal == null) {
                break missingId;
            }

            id = R.id.list;
            LinearLayout list = rootView.findViewById(id);
            if (list == null) {
                break missingId;
            }

            // The cast runs only after all children are found. A root that is not a ScrollView
            // then throws ClassCastException here.
            return new PadAccountAddInternationalBinding((ScrollView) rootView, clickExchange,
                    clickGmail, clickHotmail, clickMailru, clickOffice, clickOthers, clickOutlook,
                    clickRediffmail, clickSancharnet, clickVsnl, clickYahoo, clickYandex, graphGlobal,
                    list);
        }
        // Turns the numeric id into its full resource name in package:type/entry form. For
        // example, if click_gmail is the first missing child, the message ends with a name whose
        // entry part is click_gmail.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing child is reported as a NullPointerException, not a checked exception, so
        // callers who want to recover must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
