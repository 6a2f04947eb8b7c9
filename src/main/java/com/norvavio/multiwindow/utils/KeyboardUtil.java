/*
 * Shows and hides the soft keyboard for a view through InputMethodManager. Both directions need
 * the view's window token, so they return silently when the view is null or not attached to a
 * window.
 */
package com.norvavio.multiwindow.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
	public static void showSoftInput(View view) {
		if (view == null || view.getWindowToken() == null) return;
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, 0);
		}
	}

	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		// peekDecorView returns null if the window has no decor view yet, and the View overload
		// then ignores it.
		View v = activity.getWindow().peekDecorView();
		hideSoftInput(v);
	}

	public static void hideSoftInput(View v) {
		if (v == null || v.getWindowToken() == null) return;
		hideSoftInput(v, 0);
	}

	/**
	 * hideFlag is passed to hideSoftInputFromWindow unchanged; the other overloads use 0.
	 */
	public static void hideSoftInput(View v, int hideFlag) {
		if (v == null || v.getWindowToken() == null) return;
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), hideFlag);
		}
	}
}
