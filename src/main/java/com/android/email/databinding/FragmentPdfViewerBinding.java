/*
 * Binds the PDF viewer layout to a holder under a ConstraintLayout root. The holder has the bottom
 * edit, reply, signature and save-signature text views, the edit container, the page counter text,
 * a ViewPager2 and a loading indicator. inflate passes the inflated tree to bind, which resolves
 * all eight children in declaration order and builds the holder only when every one is present. A
 * failed lookup ends the chain at once and the exception names that view, so the views after it
 * are never looked up.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class FragmentPdfViewerBinding implements ViewBinding {
    @NonNull
    public final TextView bottomBtnEdit;
    @NonNull
    public final TextView bottomBtnReply;
    @NonNull
    public final TextView bottomBtnSaveSignature;
    @NonNull
    public final TextView bottomBtnSignature;
    @NonNull
    public final LinearLayout editLayout;
    @NonNull
    public final TextView pageNumAndCount;
    @NonNull
    public final ViewPager2 viewPager;
    @NonNull
    public final WpsProgressBar viewerLoading;
    /**
     * The root is not exposed as a public field and can be reached only through getRoot.
     */
    private final ConstraintLayout rootView;

    private FragmentPdfViewerBinding(ConstraintLayout rootView, TextView bottomBtnEdit, TextView bottomBtnReply,
                                    TextView bottomBtnSaveSignature, TextView bottomBtnSignature,
                                    LinearLayout editLayout, TextView pageNumAndCount, ViewPager2 viewPager,
                                    WpsProgressBar viewerLoading) {
        this.rootView = rootView;
        this.bottomBtnEdit = bottomBtnEdit;
        this.bottomBtnReply = bottomBtnReply;
        this.bottomBtnSaveSignature = bottomBtnSaveSignature;
        this.bottomBtnSignature = bottomBtnSignature;
        this.editLayout = editLayout;
        this.pageNumAndCount = pageNumAndCount;
        this.viewPager = viewPager;
        this.viewerLoading = viewerLoading;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPdfViewerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentPdfViewerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean viewFlag) {
        // The parent is used only to produce layout parameters for the root. Attaching happens
        // afterward through addView, and only when viewFlag is true.
        View rootView = layoutInflater.inflate(R.layout.fragment_pdf_viewer, viewGroup, false);
        if (viewFlag) {
            viewGroup.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static FragmentPdfViewerBinding bind(@NonNull View rootView) {
        // Each id assignment comes before its lookup, so the value left in id when the chain falls
        // through identifies the first missing child. If bottom_btn_reply were missing, the
        // message would name bottom_btn_reply even if viewPager were also absent.
        int id = R.id.bottom_btn_edit;
        TextView bottomBtnEdit = rootView.findViewById(R.id.bottom_btn_edit);
        if (bottomBtnEdit != null) {
            id = R.id.bottom_btn_reply;
            TextView bottomBtnReply = rootView.findViewById(R.id.bottom_btn_reply);
            if (bottomBtnReply != null) {
                id = R.id.bottom_btn_save_signature;
                TextView bottomBtnSaveSignature = rootView.findViewById(R.id.bottom_btn_save_signature);
                if (bottomBtnSaveSignature != null) {
                    id = R.id.bottom_btn_signature;
                    TextView bottomBtnSignature = rootView.findViewById(R.id.bottom_btn_signature);
                    if (bottomBtnSignature != null) {
                        id = R.id.edit_layout;
                        LinearLayout editLayout = rootView.findViewById(R.id.edit_layout);
                        if (editLayout != null) {
                            id = R.id.page_num_and_count;
                            TextView pageNumAndCount = rootView.findViewById(R.id.page_num_and_count);
                            if (pageNumAndCount != null) {
                                id = R.id.viewPager;
                                // findViewById is generic, so the assignment casts the result to
                                // ViewPager2. A view with this id but of another class fails with
                                // ClassCastException, not the missing-view exception.
                                ViewPager2 viewPager = rootView.findViewById(R.id.viewPager);
                                if (viewPager != null) {
                                    id = R.id.viewer_loading;
                                    WpsProgressBar viewerLoading = rootView.findViewById(R.id.viewer_loading);
                                    if (viewerLoading != null) {
                                        // The root must be a ConstraintLayout; any other root type
                                        // throws ClassCastException here.
                                        return new FragmentPdfViewerBinding((ConstraintLayout) rootView, bottomBtnEdit,
                                                bottomBtnReply, bottomBtnSaveSignature, bottomBtnSignature, editLayout,
                                                pageNumAndCount, viewPager, viewerLoading);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. The recorded id becomes a full resource name and is
        // raised as a NullPointerException.
        String id2 = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(id2));
    }
}
