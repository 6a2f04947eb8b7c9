/*
 * Binds the translate_popwindows_layout layout, whose root is a MaxHeightLinearLayout, to a
 * holder. The holder exposes a dictionary title, a scroll view, a failure image, four text views
 * and a result container. inflate builds the view tree and always routes it through bind. bind
 * checks the seven child ids in order and throws on the first one not found. A caller holding an
 * already inflated root can call bind directly and gets the same checks.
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
import androidx.viewbinding.ViewBinding;

import com.android.email.R;
import com.android.email.view.MaxHeightLinearLayout;

public final class TranslatePopwindowsLayoutBinding implements ViewBinding {
  /**
   * Typed as the root's own class so getRoot returns it without a cast; bind performs that cast
   * once.
   */
  @NonNull
  private final MaxHeightLinearLayout rootView;

  @NonNull
  public final TextView dictTitle;

  @NonNull
  public final ScrollView dicts;

  @NonNull
  public final ImageView transFailure;

  @NonNull
  public final TextView transFrom;

  @NonNull
  public final TextView transPromotion;

  @NonNull
  public final LinearLayout transResult;

  @NonNull
  public final TextView transSupport;

  private TranslatePopwindowsLayoutBinding(@NonNull MaxHeightLinearLayout rootView,
      @NonNull TextView dictTitle, @NonNull ScrollView dicts, @NonNull ImageView transFailure,
      @NonNull TextView transFrom, @NonNull TextView transPromotion,
      @NonNull LinearLayout transResult, @NonNull TextView transSupport) {
    this.rootView = rootView;
    this.dictTitle = dictTitle;
    this.dicts = dicts;
    this.transFailure = transFailure;
    this.transFrom = transFrom;
    this.transPromotion = transPromotion;
    this.transResult = transResult;
    this.transSupport = transSupport;
  }

  @Override
  @NonNull
  public MaxHeightLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TranslatePopwindowsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attachment, so the root's layout attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TranslatePopwindowsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the manual addView below needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.translate_popwindows_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TranslatePopwindowsLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id records the lookup in progress, and a break leaves it at the failing id. If trans_from is
    // absent, dict_title, dicts and trans_failure are found first, and the exception then reports
    // trans_from.
    missingId: {
      id = R.id.dict_title;
      TextView dictTitle = rootView.findViewById(id);
      if (dictTitle == null) {
        break missingId;
      }

      id = R.id.dicts;
      // The ScrollView type is enforced by this assignment; a view with this id of another class
      // throws ClassCastException rather than being treated as missing.
      ScrollView dicts = rootView.findViewById(id);
      if (dicts == null) {
        break missingId;
      }

      id = R.id.trans_failure;
      ImageView transFailure = rootView.findViewById(id);
      if (transFailure == null) {
        break missingId;
      }

      id = R.id.trans_from;
      TextView transFrom = rootView.findViewById(id);
      if (transFrom == null) {
        break missingId;
      }

      id = R.id.trans_promotion;
      TextView transPromotion = rootView.findViewById(id);
      if (transPromotion == null) {
        break missingId;
      }

      id = R.id.trans_result;
      LinearLayout transResult = rootView.findViewById(id);
      if (transResult == null) {
        break missingId;
      }

      id = R.id.trans_support;
      TextView transSupport = rootView.findViewById(id);
      if (transSupport == null) {
        break missingId;
      }

      // Reached only once all seven children exist. The root cast assumes MaxHeightLinearLayout.
      return new TranslatePopwindowsLayoutBinding((MaxHeightLinearLayout) rootView, dictTitle,
          dicts, transFailure, transFrom, transPromotion, transResult, transSupport);
    }
    // The resource name, not the raw integer, goes into the message so the missing view can be
    // identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
