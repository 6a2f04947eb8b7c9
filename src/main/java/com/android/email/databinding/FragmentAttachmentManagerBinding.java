/*
 * Binds the fragment_attachment_manager layout: a fading recycler list, an empty text view, an
 * image, a loading bar, an empty-view group, a search container, and an included bottom view
 * wrapped in its own nested binding. Both inflate overloads end in bind, which resolves each id in
 * field order and stops at the first absent; for the included view it calls the nested binding's
 * bind before continuing, so that nested binding exists when this holder is built.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.velberia.mail.ui.recycler.BottomFadeRecyclerView;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

public final class FragmentAttachmentManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomFadeRecyclerView attMgrActivityListview;

  @NonNull
  public final TextView attMgrEmptyView;

  @NonNull
  public final WpsProgressBar attMgrLoading;

  @NonNull
  public final ImageView attMgrNoAttachment;

  /**
   * Holds a nested binding object rather than a View, built in bind from the view under
   * bottom_custom_view.
   */
  @NonNull
  public final AttachmentListMenuSelectionBinding bottomCustomView;

  @NonNull
  public final LinearLayout emptyViewGroup;

  @NonNull
  public final FrameLayout searchContainer;

  private FragmentAttachmentManagerBinding(@NonNull LinearLayout rootView,
      @NonNull BottomFadeRecyclerView attMgrActivityListview,
      @NonNull TextView attMgrEmptyView, @NonNull WpsProgressBar attMgrLoading,
      @NonNull ImageView attMgrNoAttachment,
      @NonNull AttachmentListMenuSelectionBinding bottomCustomView,
      @NonNull LinearLayout emptyViewGroup, @NonNull FrameLayout searchContainer) {
    this.rootView = rootView;
    this.attMgrActivityListview = attMgrActivityListview;
    this.attMgrEmptyView = attMgrEmptyView;
    this.attMgrLoading = attMgrLoading;
    this.attMgrNoAttachment = attMgrNoAttachment;
    this.bottomCustomView = bottomCustomView;
    this.emptyViewGroup = emptyViewGroup;
    this.searchContainer = searchContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAttachmentManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAttachmentManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout root, and the parent, if given, still provides layout
    // params; addView attaches it only on request, with a non-null parent required.
    View root = inflater.inflate(R.layout.fragment_attachment_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAttachmentManagerBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.att_mgr_activity_listview;
      BottomFadeRecyclerView attMgrActivityListview = (BottomFadeRecyclerView) rootView.findViewById(id);
      if (attMgrActivityListview == null) {
        break missingId;
      }

      id = R.id.att_mgr_empty_view;
      TextView attMgrEmptyView = (TextView) rootView.findViewById(id);
      if (attMgrEmptyView == null) {
        break missingId;
      }

      id = R.id.att_mgr_loading;
      WpsProgressBar attMgrLoading = (WpsProgressBar) rootView.findViewById(id);
      if (attMgrLoading == null) {
        break missingId;
      }

      id = R.id.att_mgr_no_attachment;
      ImageView attMgrNoAttachment = (ImageView) rootView.findViewById(id);
      if (attMgrNoAttachment == null) {
        break missingId;
      }

      id = R.id.bottom_custom_view;
      // Looked up as a plain View because it is passed straight to the nested binding's bind
      // rather than stored.
      View bottomCustomView = rootView.findViewById(id);
      if (bottomCustomView == null) {
        break missingId;
      }
      // Any exception from this nested bind propagates out unchanged, so a fault in the included
      // layout surfaces before empty_view_group and search_container are checked.
      AttachmentListMenuSelectionBinding binding__bottomCustomView = AttachmentListMenuSelectionBinding.bind(bottomCustomView);

      id = R.id.empty_view_group;
      LinearLayout emptyViewGroup = (LinearLayout) rootView.findViewById(id);
      if (emptyViewGroup == null) {
        break missingId;
      }

      id = R.id.search_container;
      FrameLayout searchContainer = (FrameLayout) rootView.findViewById(id);
      if (searchContainer == null) {
        break missingId;
      }

      // The nested binding goes in where the bottomCustomView field expects it; the raw included
      // view is not kept.
      return new FragmentAttachmentManagerBinding((LinearLayout) rootView, attMgrActivityListview,
          attMgrEmptyView, attMgrLoading, attMgrNoAttachment, binding__bottomCustomView,
          emptyViewGroup, searchContainer);
    }
    // id is still the failing identifier; an exception thrown inside the nested bind leaves the
    // method before this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
