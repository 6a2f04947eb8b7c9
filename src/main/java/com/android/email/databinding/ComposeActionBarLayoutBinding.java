/*
 * Wraps the compose screen's action bar layout in typed fields for its home and send buttons, the
 * account selector, and the S/MIME encrypt controls. inflate loads the layout detached, adds it to
 * the parent only when asked, and passes the root to bind. bind looks up seven descendants in a
 * fixed order; the first absent one stops the search and is reported by resource name in a
 * NullPointerException. Callers get either a binding whose fields are all non-null or an
 * exception, never a partly filled binding.
 */
package com.android.email.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.email.R;

public final class ComposeActionBarLayoutBinding implements ViewBinding {
  /**
   * Set from an unchecked cast in bind, so the layout's top element must be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout composeAccountRoot;

  @NonNull
  public final Button composeHomeBtn;

  @NonNull
  public final Button composeSendBtn;

  @NonNull
  public final FrameLayout composeSmimeEncrypt;

  @NonNull
  public final ImageView composeSmimeEncryptImg;

  @NonNull
  public final FrameLayout composeSmimeHolder;

  @NonNull
  public final TextView fromAccountSelect;

  private ComposeActionBarLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout composeAccountRoot, @NonNull Button composeHomeBtn,
      @NonNull Button composeSendBtn, @NonNull FrameLayout composeSmimeEncrypt,
      @NonNull ImageView composeSmimeEncryptImg, @NonNull FrameLayout composeSmimeHolder,
      @NonNull TextView fromAccountSelect) {
    this.rootView = rootView;
    this.composeAccountRoot = composeAccountRoot;
    this.composeHomeBtn = composeHomeBtn;
    this.composeSendBtn = composeSendBtn;
    this.composeSmimeEncrypt = composeSmimeEncrypt;
    this.composeSmimeEncryptImg = composeSmimeEncryptImg;
    this.composeSmimeHolder = composeSmimeHolder;
    this.fromAccountSelect = fromAccountSelect;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComposeActionBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComposeActionBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the view afterwards gives the same result as
    // attaching directly. The addView call needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.compose_action_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComposeActionBarLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Seven lookups run in field order: compose_account_root, compose_home_btn, compose_send_btn,
    // compose_smime_encrypt, compose_smime_encrypt_img, compose_smime_holder, from_account_select.
    // Each one overwrites id before searching, so id always names the view that was being looked
    // for when the block is left.
    missingId: {
      id = R.id.compose_account_root;
      FrameLayout composeAccountRoot = rootView.findViewById(R.id.compose_account_root);
      if (composeAccountRoot == null) {
        break missingId;
      }

      id = R.id.compose_home_btn;
      Button composeHomeBtn = rootView.findViewById(R.id.compose_home_btn);
      if (composeHomeBtn == null) {
        break missingId;
      }

      id = R.id.compose_send_btn;
      Button composeSendBtn = rootView.findViewById(R.id.compose_send_btn);
      if (composeSendBtn == null) {
        break missingId;
      }

      id = R.id.compose_smime_encrypt;
      FrameLayout composeSmimeEncrypt = rootView.findViewById(R.id.compose_smime_encrypt);
      if (composeSmimeEncrypt == null) {
        break missingId;
      }

      // findViewById searches the whole tree under rootView, so this image resolves wherever it
      // sits in the hierarchy, not just under compose_smime_encrypt; if two views share the id,
      // the first one the traversal meets is returned.
      id = R.id.compose_smime_encrypt_img;
      ImageView composeSmimeEncryptImg = rootView.findViewById(R.id.compose_smime_encrypt_img);
      if (composeSmimeEncryptImg == null) {
        break missingId;
      }

      id = R.id.compose_smime_holder;
      FrameLayout composeSmimeHolder = rootView.findViewById(R.id.compose_smime_holder);
      if (composeSmimeHolder == null) {
        break missingId;
      }

      id = R.id.from_account_select;
      TextView fromAccountSelect = rootView.findViewById(R.id.from_account_select);
      if (fromAccountSelect == null) {
        break missingId;
      }

      // The constructor runs only after all seven lookups return non-null views, which is what
      // makes the @NonNull fields hold.
      return new ComposeActionBarLayoutBinding((RelativeLayout) rootView, composeAccountRoot,
          composeHomeBtn, composeSendBtn, composeSmimeEncrypt, composeSmimeEncryptImg,
          composeSmimeHolder, fromAccountSelect);
    }
    // Reached only through a break. getResourceName gives the full resource name, for example the
    // entry compose_send_btn when that button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
