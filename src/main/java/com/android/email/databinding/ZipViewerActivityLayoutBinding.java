/*
 * Binds the zip_viewer_activity_layout, a LinearLayout root with five required children: an
 * ImageView, a LinearLayout group, a TextView, the app's WpsProgressBar and a ListView. inflate
 * builds the tree and passes it to bind, which finds each child by id and returns a binding
 * holding direct references. A missing child makes bind throw, so a built binding never has null
 * fields.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class ZipViewerActivityLayoutBinding implements ViewBinding {
    public final ImageView attMgrNoAttachment;
    public final LinearLayout emptyViewGroup;
    /**
     * The same object as the view passed to bind, cast to LinearLayout; getRoot returns it.
     */
    private final LinearLayout rootView;
    public final TextView zipViewerEmptyView;
    /**
     * Typed as WpsProgressBar, so the view under zip_viewer_loading must be that class or a
     * subclass, or the cast in bind fails.
     */
    public final WpsProgressBar zipViewerLoading;
    public final ListView zipviewListview;

    private ZipViewerActivityLayoutBinding(LinearLayout rootView, ImageView attMgrNoAttachment, LinearLayout emptyViewGroup, TextView zipViewerEmptyView, WpsProgressBar zipViewerLoading, ListView zipviewListview) {
        this.rootView = rootView;
        this.attMgrNoAttachment = attMgrNoAttachment;
        this.emptyViewGroup = emptyViewGroup;
        this.zipViewerEmptyView = zipViewerEmptyView;
        this.zipViewerLoading = zipViewerLoading;
        this.zipviewListview = zipviewListview;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ZipViewerActivityLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * The parent, if given, only supplies layout params during inflation. With attachToParent true
     * the view is added to it afterwards, so viewGroup must then be non-null.
     */
    public static ZipViewerActivityLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.zip_viewer_activity_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static ZipViewerActivityLayoutBinding bind(View view) {
        // Lookups run in order: att_mgr_no_attachment, empty_view_group, zip_viewer_empty_view,
        // zip_viewer_loading, then zipview_listview. id follows each, so the error reports the
        // first missing one and the rest are never searched.
        int id = R.id.att_mgr_no_attachment;
        ImageView attMgrNoAttachment = (ImageView) view.findViewById(R.id.att_mgr_no_attachment);
        if (attMgrNoAttachment != null) {
            id = R.id.empty_view_group;
            // emptyViewGroup must be a LinearLayout; a view of another class under this id is
            // present but fails the cast.
            LinearLayout emptyViewGroup = (LinearLayout) view.findViewById(R.id.empty_view_group);
            if (emptyViewGroup != null) {
                id = R.id.zip_viewer_empty_view;
                TextView zipViewerEmptyView = (TextView) view.findViewById(R.id.zip_viewer_empty_view);
                if (zipViewerEmptyView != null) {
                    id = R.id.zip_viewer_loading;
                    WpsProgressBar zipViewerLoading = (WpsProgressBar) view.findViewById(R.id.zip_viewer_loading);
                    if (zipViewerLoading != null) {
                        id = R.id.zipview_listview;
                        ListView zipviewListview = (ListView) view.findViewById(R.id.zipview_listview);
                        if (zipviewListview != null) {
                            // The root cast runs last, after all five children are found, so a
                            // wrong root type throws ClassCastException rather than the
                            // missing-view exception.
                            return new ZipViewerActivityLayoutBinding((LinearLayout) view, attMgrNoAttachment, emptyViewGroup, zipViewerEmptyView, zipViewerLoading, zipviewListview);
                        }
                    }
                }
            }
        }
        // For example, if the first three views exist and zip_viewer_loading does not, id equals
        // R.id.zip_viewer_loading, and getResourceName turns it into the full name shown in the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
