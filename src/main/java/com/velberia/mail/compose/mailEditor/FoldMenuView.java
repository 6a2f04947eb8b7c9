/*
 * Row whose first child acts as a toggle button. Later children go into a FoldMenuContainer placed
 * right after that button. A click folds or unfolds the container and reports the change to an
 * OnFoldListener, which also hears when the container's animation finishes.
 */
package com.velberia.mail.compose.mailEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FoldMenuView extends LinearLayout implements View.OnClickListener,
		FoldMenuContainer.OnAnimateFinishListener {
	public interface OnFoldListener {
		void onFold(FoldMenuView v);

		void onUnfold(FoldMenuView v, int width);

		void onAnimateFinish(FoldMenuView v);
	}

	private OnFoldListener listener;
	private FoldMenuContainer container;

	public FoldMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		init(context);
	}

	private void init(Context context) {
		container = new FoldMenuContainer(context, null);
		container.setOnFoldFinishListener(this);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The first child added also inserts the container behind it. For later children, the
		// index is ignored and they are appended to the container.
		if (getChildCount() == 0) {
			super.addView(child, -1, params);
			super.addView(container, -1, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			child.setOnClickListener(this);
		} else {
			container.addView(child, params);
		}
	}

	@Override
	public void onClick(View v) {
		if (container.isUnfold()) {
			container.fold();
			if (listener != null) {
				listener.onFold(this);
			}
		} else {
			// Measuring with 0 specs, which are UNSPECIFIED, gives the items' natural width, and
			// unfold grows to that width.
			container.measure(0, 0);
			container.unfold(container.getMeasuredWidth());
			if (listener != null) {
				listener.onUnfold(this, getUnfoldWidth());
			}
		}
	}

	private int getUnfoldWidth() {
		if (getChildCount() == 0) {
			return 0;
		} else {
			// Example: a button 48 wide and items 200 wide report 248. This relies on the
			// container having just been measured in onClick.
			return getChildAt(0).getMeasuredWidth()
					+ container.getMeasuredWidth();
		}
	}

	public void setOnFoldListener(OnFoldListener listener) {
		this.listener = listener;
	}

	public void fold() {
		// The listener hears onFold even if the container was already hidden and fold returned
		// early.
		container.fold();
		if (listener != null) {
			listener.onFold(this);
		}
	}

	public boolean isUnfold() {
		return container.isUnfold();
	}

	public View getContainer() {
		return container;
	}

	@Override
	public void onAnimateFinish() {
		if (listener != null) {
			listener.onAnimateFinish(this);
		}
	}

}
