/*
 * Binds the pad_account_add layout, a SpringBackLayout root holding a ScrollView, a list container
 * and a set of row containers, each exposed as a public final field. The inflate overloads build
 * the hierarchy and pass it to bind, which resolves thirteen children by id in declaration order.
 * The binding is constructed only once every lookup succeeds. The first missing id stops the
 * remaining lookups and is reported by its resource name.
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

import miuix.springback.view.SpringBackLayout;

public final class PadAccountAddBinding implements ViewBinding {
  /**
   * The root is a SpringBackLayout, so getRoot returns that type, and the cast in bind throws
   * ClassCastException for any other root class.
   */
  @NonNull
  private final SpringBackLayout rootView;

  @NonNull
  public final LinearLayout click126;

  @NonNull
  public final LinearLayout click163;

  @NonNull
  public final LinearLayout clickExchange;

  @NonNull
  public final LinearLayout clickGmail;

  @NonNull
  public final LinearLayout clickIcloud;

  @NonNull
  public final LinearLayout clickOffice;

  /**
   * clickOthers is the only child typed ShadowLinearLayout, and the other click fields are plain
   * LinearLayout. If this view's class changes in the layout, bind throws ClassCastException at
   * its assignment.
   */
  @NonNull
  public final ShadowLinearLayout clickOthers;

  @NonNull
  public final LinearLayout clickOutlook;

  @NonNull
  public final LinearLayout clickOutlookPersonal;

  @NonNull
  public final LinearLayout clickQq;

  @NonNull
  public final LinearLayout graphGlobal;

  @NonNull
  public final LinearLayout list;

  @NonNull
  public final ScrollView scrollView;

  private PadAccountAddBinding(@NonNull SpringBackLayout rootView, @NonNull LinearLayout click126,
      @NonNull LinearLayout click163, @NonNull LinearLayout clickExchange,
      @NonNull LinearLayout clickGmail, @NonNull LinearLayout clickIcloud,
      @NonNull LinearLayout clickOffice, @NonNull ShadowLinearLayout clickOthers,
      @NonNull LinearLayout clickOutlook, @NonNull LinearLayout clickOutlookPersonal,
      @NonNull LinearLayout clickQq, @NonNull LinearLayout graphGlobal,
      @NonNull LinearLayout list, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.click126 = click126;
    this.click163 = click163;
    this.clickExchange = clickExchange;
    this.clickGmail = clickGmail;
    this.clickIcloud = clickIcloud;
    this.clickOffice = clickOffice;
    this.clickOthers = clickOthers;
    this.clickOutlook = clickOutlook;
    this.clickOutlookPersonal = clickOutlookPersonal;
    this.clickQq = clickQq;
    this.graphGlobal = graphGlobal;
    this.list = list;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public SpringBackLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PadAccountAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PadAccountAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so parent only gives the new root matching layout params.
    // addView below does the attaching and throws a NullPointerException when attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.pad_account_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PadAccountAddBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    missingId: {
      // With thirteen lookups in sequence, a layout missing several ids reports only the earliest.
      // For example, missing click_163 and scrollView gives an error naming click_163, and
      // scrollView's absence surfaces only once click_163 is present.
      id = R.id.click_126;
      LinearLayout click126 = rootView.findViewById(id);
      if (click126 == null) {
        break missingId;
      }

      id = R.id.click_163;
      LinearLayout click163 = rootView.findViewById(id);
      if (click163 == null) {
        break missingId;
      }

      id = R.id.click_exchange;
      LinearLayout clickExchange = rootView.findViewById(id);
      if (clickExchange == null) {
        break missingId;
      }

      id = R.id.click_gmail;
      LinearLayout clickGmail = rootView.findViewById(id);
      if (clickGmail == null) {
        break missingId;
      }

      id = R.id.click_icloud;
      LinearLayout clickIcloud = rootView.findViewById(id);
      if (clickIcloud == null) {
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

      id = R.id.click_outlook_personal;
      LinearLayout clickOutlookPersonal = rootView.findViewById(id);
      if (clickOutlookPersonal == null) {
        break missingId;
      }

      id = R.id.click_qq;
      LinearLayout clickQq = rootView.findViewById(id);
      if (clickQq == null) {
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

      // This id is camel case, unlike the underscored ids above, so the layout must declare
      // exactly scrollView for the lookup to find it.
      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      // The root cast runs only after all thirteen children are found, so a missing child is
      // always reported before a wrong root class.
      return new PadAccountAddBinding((SpringBackLayout) rootView, click126, click163,
          clickExchange, clickGmail, clickIcloud, clickOffice, clickOthers, clickOutlook,
          clickOutlookPersonal, clickQq, graphGlobal, list, scrollView);
    }
    // getResourceName turns the numeric id that failed into its package, type and entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
