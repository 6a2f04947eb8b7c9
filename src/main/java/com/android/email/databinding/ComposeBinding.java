package com.android.email.databinding;

import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/**
 * The tablet build's compose view: its scrolling form with the recipient, subject, event and body
 * parts, and the stubs of the attachments, quote and edit tools. Its layout name is the program's
 * own compose screen's, so nothing here inflates or binds that layout.
 */
public final class ComposeBinding implements ViewBinding {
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
}
