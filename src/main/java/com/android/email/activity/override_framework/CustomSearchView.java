/*
 * Wraps a search text field and a close button in one horizontal layout and relays the field's
 * state to the container. The constructor inflates the children, applies the hint and IME options
 * taken from XML, and connects the field back through an OnTextState listener. That listener shows
 * or hides the close button as text appears or is removed, and it re-sends button-mode clicks with
 * this container as the source. Focus, keyboard and accessibility requests made on the container
 * are passed to the inner field, and a close click clears the text before the close listeners run.
 */
package com.android.email.activity.override_framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.email.R;

import java.util.HashSet;
import java.util.Iterator;

public class CustomSearchView extends LinearLayout implements View.OnKeyListener {
	/**
	 * Each listener is called with this container as the source, after the close button has
	 * cleared the text; as a HashSet it holds each listener once and runs them in no fixed order.
	 */
	HashSet<OnClickListener> mCloseButtonClickListeners;
	ImageView mCloseButton;
	CustomSearchViewTextView mTextView;
	/**
	 * When true, handleClose keeps the close button GONE whatever the field reports.
	 */
	private boolean mDisableCloseButton = false;

	public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCloseButtonClickListeners = new HashSet<OnClickListener>();
		setPadding(0, this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
		LayoutInflater mInflater = LayoutInflater.from(context);
		// attachToRoot is true, so the inflated views become children of this layout, and the
		// findViewById calls below depend on that.
		mInflater.inflate(R.layout.custom_search_view, this, true);
		mTextView = (CustomSearchViewTextView) findViewById(R.id.search_src_text_inner);
		mTextView.setTextStateListenr(new OnTextState());
		mTextView.setHintTextColor(
			context.getResources().getColorStateList(R.color.search_hint_text_light));
		mCloseButton = (ImageView) findViewById(R.id.search_close);
		mCloseButton.setOnClickListener(new OnCloseClick());
		// The Samsung hover pop-up of type 1 is the view's tooltip: its description.
		mCloseButton.setTooltipText(mCloseButton.getContentDescription());
		Resources.Theme theme = context.getTheme();
		TypedArray a =
			theme.obtainStyledAttributes(
				attrs,
				new int[] { android.R.attr.hint, android.R.attr.imeOptions },
				defStyle,
				0);
		// getIndexCount counts only the attributes actually set, and getIndex returns positions in
		// the requested array, so 0 is hint and 1 is imeOptions; when imeOptions is absent the
		// field's current value is kept as the fallback.
		int count = a.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = a.getIndex(i);
			if (attr == 1)
				mTextView.setImeOptions(a.getInt(attr, mTextView.getImeOptions()));
			else if (attr == 0)
				mTextView.setHint(a.getString(attr));
		}
		a.recycle();
		// The container itself cannot take focus, so focus lands on the inner field; requestFocus
		// below depends on this.
		setFocusable(false);
		setFocusableInTouchMode(false);
		mTextView.setFocusable(true);
		mTextView.setFocusableInTouchMode(true);
		// Key events from the inner field are routed to onKey in this class.
		mTextView.setOnKeyListener(this);
		setPadding(0, 0, 0, 0);
	}

	public CustomSearchView(Context context) {
		this(context, null);
	}

	public CustomSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// The result is the inner field's answer, so the container reports success only when the
		// field actually took focus.
		return mTextView.requestFocus(direction, previouslyFocusedRect);
	}

	private void handleClose(boolean enable) {
		// For example, enable true with mDisableCloseButton false gives VISIBLE; every other
		// combination gives GONE.
		if (enable && !mDisableCloseButton)
			mCloseButton.setVisibility(VISIBLE);
		else
			mCloseButton.setVisibility(GONE);
	}

	@Override
	protected void onFocusChanged(
		boolean focused, int direction, Rect previouslyFocusedRect) {
		// Forwarded so the inner field, and through it the text state listener, also sees focus
		// changes made on the container.
		mTextView.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	protected void drawableStateChanged() {}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	public void showKeypad(boolean show) {
		mTextView.showKeypad(show);
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return super.getLayoutParams();
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public Editable getText() {
		return mTextView.getText();
	}

	public void addOnClickListener(OnClickListener l) {
		// The inner field fires these only in button mode, and OnTextState.onClick passes this
		// container as the clicked view.
		mTextView.addOnClickListener(l);
	}

	public void removeOnClickListener(OnClickListener l) {
		mTextView.removeOnClickListener(l);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mTextView.addTextChangedListener(watcher);
	}

	public void removeTextChangedListener(TextWatcher watcher) {
		mTextView.removeTextChangedListener(watcher);
	}

	public void setButtonMode(boolean mode) {
		mTextView.setButtonMode(mode);
		// Button mode also turns off the platform's optional handwriting input, through reflection
		// in the inner field.
		mTextView.setWritingBuddyEnabled(false);
	}

	public void setIconMarginLeft(int margin) {
		// The cast requires the close button's layout params to be LinearLayout.LayoutParams or a
		// subclass of it.
		LayoutParams lp = (LayoutParams) mCloseButton.getLayoutParams();
		lp.leftMargin = margin;
		mCloseButton.setLayoutParams(lp);
	}

	@Override
	public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.onPopulateAccessibilityEvent(event);
		// Appends the field text, or the hint when the text is empty, after whatever the
		// superclass has added.
		event.getText().add(getInnerText());
	}

	@Override
	public CharSequence getIterableTextForAccessibility() {
		return getInnerText();
	}

	private CharSequence getInnerText() {
		// Unlike the inner field's getTextForAccessibility, this ignores any accessibility text
		// that was set explicitly.
		return !TextUtils.isEmpty(mTextView.getText()) ? mTextView.getText() : mTextView.getHint();
	}

	public void setAccessibilityText(CharSequence at) {
		mTextView.setAccessibilityText(at);
	}

	private class OnTextState implements CustomSearchViewTextView.OnTextStateListener {
		@Override
		public void onFocusChanged(boolean focus) {}

		@Override
		public void onCloseButtonEnable(boolean enable) {
			handleClose(enable);
		}

		@Override
		public void onClick(View.OnClickListener l) {
			l.onClick(CustomSearchView.this);
		}
	}

	public class OnCloseClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// clearText sets empty text, which runs the field's watcher and hides the close button
			// before the listeners below run.
			mTextView.clearText();
			Iterator<View.OnClickListener> iter = mCloseButtonClickListeners.iterator();
			while (iter.hasNext()) {
				OnClickListener l = iter.next();
				l.onClick(CustomSearchView.this);
			}
			// In button mode onCheckIsTextEditor returns false, so the keyboard is hidden if the
			// field still has focus.
			if (!mTextView.onCheckIsTextEditor() && mTextView.hasFocus())
				mTextView.showKeypad(false);
		}
	}

	public void setVisibleHintText(boolean visible) {
		mTextView.setVisibleHintText(visible);
	}

	/**
	 * Lets callers implement the inner field's delayed-change interface through this outer type.
	 */
	public abstract static class OnDelayTextChangeWatcher
	implements CustomSearchViewTextView.OnDelayTextChangeWatcher {}

	// Consumes up/down keys that come from the cursor control while the text field has focus.
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Up and down are consumed only when both the source and the flags match these exact
			// values and the field has focus.
			boolean isSelectMode = false;
			if (event.getSource() == 258 &&
				event.getFlags() == 6) {
				isSelectMode = true;
			}
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_DOWN: {
					if (mTextView != null && true == mTextView.hasFocus() && isSelectMode) {
						return true;
					}
					break;
				}
				case KeyEvent.KEYCODE_DPAD_UP: {
					if (mTextView != null && true == mTextView.hasFocus() && isSelectMode) {
						return true;
					}
					break;
				}
				default:
					break;
			}
		}
		// Returning false leaves every other key to the field's normal handling.
		return false;
	}

}
