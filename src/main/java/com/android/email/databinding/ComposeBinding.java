/*
 * Builds the compose form binding from one root: bind looks up the scroll container and three
 * stubs directly, and wraps five included sections in their own bindings through each one's bind.
 * The results of findViewById go straight into fields, with only the nested bind calls seeing them
 * first. The stubs are only held here, so inflating them is up to the code that uses this binding.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import com.android.email.R;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/**
 * The tablet build's compose view: its scrolling form with the recipient, subject, event and body
 * parts, and the stubs of the attachments, quote and edit tools. Its layout name is the program's
 * own compose screen's, so it binds the tablet's own form, pad_compose.
 */
public final class ComposeBinding implements ViewBinding {
  /**
   * The view bind received; getRoot returns it, and every other field was looked up from it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final NestedScrollView compose;

  @NonNull
  public final ComposeToBinding toBinding;

  @NonNull
  public final ComposeCcBccBinding ccBccBinding;

  @NonNull
  public final ComposeSubjectBinding subjectBinding;

  @NonNull
  public final ComposeEventViewBinding eventViewBinding;

  @NonNull
  public final ComposeBodyBinding composeBodyBinding;

  /**
   * Held uninflated; a ViewStub removes itself from the hierarchy once inflated, so after that
   * this field no longer points at a view in the tree.
   */
  @NonNull
  public final ViewStub attachmentsStub;

  @NonNull
  public final ViewStub quoteViewStub;

  @NonNull
  public final ViewStub editToolsViewStub;

  private ComposeBinding(@NonNull View rootView, @NonNull NestedScrollView compose,
      @NonNull ComposeToBinding toBinding, @NonNull ComposeCcBccBinding ccBccBinding,
      @NonNull ComposeSubjectBinding subjectBinding, @NonNull ComposeEventViewBinding eventViewBinding,
      @NonNull ComposeBodyBinding composeBodyBinding, @NonNull ViewStub attachmentsStub,
      @NonNull ViewStub quoteViewStub, @NonNull ViewStub editToolsViewStub) {
    this.rootView = rootView;
    this.compose = compose;
    this.toBinding = toBinding;
    this.ccBccBinding = ccBccBinding;
    this.subjectBinding = subjectBinding;
    this.eventViewBinding = eventViewBinding;
    this.composeBodyBinding = composeBodyBinding;
    this.attachmentsStub = attachmentsStub;
    this.quoteViewStub = quoteViewStub;
    this.editToolsViewStub = editToolsViewStub;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches, so the root gets no layout parameters from a
    // container until a caller adds it.
    return bind(inflater.inflate(R.layout.pad_compose, null, false));
  }

  @NonNull
  public static ComposeBinding bind(@NonNull View rootView) {
    // Each nested bind receives the view carrying that include's id, so an include missing from
    // pad_compose passes null on; ComposeBodyBinding.bind, for one, throws a NullPointerException
    // on it.
    return new ComposeBinding(rootView, rootView.findViewById(R.id.compose),
        ComposeToBinding.bind(rootView.findViewById(R.id.to_binding)),
        ComposeCcBccBinding.bind(rootView.findViewById(R.id.cc_bcc_binding)),
        ComposeSubjectBinding.bind(rootView.findViewById(R.id.subject_binding)),
        ComposeEventViewBinding.bind(rootView.findViewById(R.id.event_view_binding)),
        ComposeBodyBinding.bind(rootView.findViewById(R.id.compose_body_binding)),
        rootView.findViewById(R.id.attachments_stub), rootView.findViewById(R.id.quote_view_stub),
        rootView.findViewById(R.id.edit_tools_view_stub));
  }
}
