/*
 * Extends EditText with a button mode, delayed text-change notification and close-button
 * signalling. A TextWatcher added in onFinishInflate records the latest text. When the text is
 * empty it notifies the delay listeners at once, and otherwise it starts a one-shot Timer. Each
 * text change also reports to the owner's OnTextStateListener whether the close button should
 * show. When mMode is 1, touches and Enter presses act as clicks that go to the registered click
 * listeners through the state listener, and editing, long press and the keyboard are suppressed.
 */
package com.android.email.activity.override_framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.email.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class CustomSearchViewTextView extends EditText {
	public interface OnTextStateListener {
		public void onFocusChanged(boolean focus);

		public void onCloseButtonEnable(boolean enable);

		public void onClick(View.OnClickListener l);
	}

	public interface OnDelayTextChangeWatcher {
		public void onTextDelayChanged(CharSequence buf);
	}

	/**
	 * Holds the Timer it was scheduled on, so a task whose timer has since been replaced or
	 * cleared does nothing.
	 */
	private class DelayTimerTask extends TimerTask {
		Timer mTimer;
		public void run() {
			cancel();
			synchronized (CustomSearchViewTextView.this) {
				// A newer text change has already cleared or replaced the timer, so this task is
				// stale.
				if (mDelayTimer != mTimer)
					return;
				clearTimer();
			}
			// Listeners run on the Timer's background thread, outside the lock, with the most
			// recent text.
			Iterator<OnDelayTextChangeWatcher> iter = mDelayListeners.iterator();
			while (iter.hasNext()) {
				CustomSearchViewTextView.OnDelayTextChangeWatcher w =
					iter.next();
				w.onTextDelayChanged(CustomSearchViewTextView.this.mLastText);
			}
		}
	}

	private TextPaint mHintPaint;
	private CharSequence mHintText;
	private Drawable mSearchIcon;
	/**
	 * 0 is normal editing; 1 is button mode, set by setButtonMode.
	 */
	private int mMode = 0;
	private OnTextStateListener mTextStateListener = null;
	private ColorStateList mDefaultHintTextColor = null;
	private CharSequence mAccessibilityText = null;
	HashSet<OnDelayTextChangeWatcher> mDelayListeners;
	HashSet<OnClickListener> mClickListeners;
	long mDelayTime;
	Timer mDelayTimer;
	CharSequence mLastText;
	public CustomSearchViewTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDelayListeners = new HashSet<OnDelayTextChangeWatcher>();
		mClickListeners = new HashSet<OnClickListener>();
		mDelayTime = 0;
		mDelayTimer = null;
		mLastText = null;
		// The platform touch slop in pixels; onTouchEvent uses it to tell a tap from a horizontal
		// scroll.
		final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
		mSlop = slop;
	}

	public CustomSearchViewTextView(Context context) {
		this(context, null);
	}

	public CustomSearchViewTextView(Context context, AttributeSet attrs) {
		// Looks up the platform editTextStyle attribute by name so the default style matches a
		// plain EditText.
		this(context, attrs,
				Resources.getSystem().getIdentifier("editTextStyle", "attr", "android"));
	}

	/**
	 * Synchronized because both the UI-thread watcher and the timer thread call it.
	 */
	private synchronized void clearTimer() {
		if (mDelayTimer != null) {
			mDelayTimer.cancel();
			mDelayTimer.purge();
			mDelayTimer = null;
		}
	}

	TextWatcher mWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// For example, with mDelayTime 300 ms, typing "a" then "ab" within 300 ms cancels the
			// first timer, so the listeners get "ab" only once.
			mLastText = s.toString();
			clearTimer();
			// Empty text skips the delay: listeners get the empty string at once and the close
			// button is hidden.
			if (TextUtils.isEmpty(s)) {
				Iterator<OnDelayTextChangeWatcher> iter = mDelayListeners.iterator();
				while (iter.hasNext()) {
					CustomSearchViewTextView.OnDelayTextChangeWatcher w;
					w = iter.next();
					w.onTextDelayChanged(mLastText);
				}
				if (mTextStateListener != null)
					mTextStateListener.onCloseButtonEnable(false);
			}
			else {
				// With mDelayTime at 0, as the constructor leaves it, or with no listeners, no
				// timer is created.
				if (mDelayTime > 0 && mDelayListeners.size() > 0) {
					synchronized (CustomSearchViewTextView.this) {
						mDelayTimer = new Timer();
						DelayTimerTask task = new DelayTimerTask();
						task.mTimer = mDelayTimer;
						mDelayTimer.schedule(task, mDelayTime);
					}
				}
				if (mTextStateListener != null)
					mTextStateListener.onCloseButtonEnable(true);
			}
		}
	};

	public boolean includeForAccessibility() {
		return true;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Registered once, after inflation, so text set before this point never reaches the
		// watcher.
		super.addTextChangedListener(mWatcher);
		TypedValue iconResValue = new TypedValue();
		getContext().getTheme().resolveAttribute(
			Resources.getSystem().getIdentifier("searchViewSearchIcon", "attr",
				"android"),
			iconResValue,
			true);
		// If the attribute does not resolve, resourceId stays 0 and getDrawable throws; the error
		// is logged and mSearchIcon stays null.
		try {
			mSearchIcon = getResources().getDrawable(iconResValue.resourceId);
		}
		catch (Exception e) {
			Log.d("CustomSearchViewTextView", "There is no resource id!!");
		}
		mHintPaint = new TextPaint(this.getPaint());
		mHintPaint.setColor(getCurrentHintTextColor());
		mHintText = getHint();
		// Saved so that setVisibleHintText(true) can restore the original hint colors.
		mDefaultHintTextColor = this.getHintTextColors();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In button mode every touch is consumed, and only a tap that drifts no more than mSlop
		// counts as a click. With slop 8, going down at x 100 and moving to x 110 is a drift of
		// 10, so releasing does not click.
		if (mMode == 1) {
			MovementMethod method = getMovementMethod();
			if (method != null) {
				method.onTouchEvent(this, getText(), event);
			}
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				mInitialX = (int)event.getX();
				mScrollHit = false;
			} else if ( event.getAction() == MotionEvent.ACTION_MOVE && !mScrollHit ) {
				if ( Math.abs(mInitialX - event.getX()) > mSlop ) {
					mScrollHit = true;
				}
			}
			if ( event.getAction() == MotionEvent.ACTION_UP && !mScrollHit ) {
				clickActionWidthEffect();
			}
			return true;
		}
		else
			return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (mTextStateListener != null)
			mTextStateListener.onFocusChanged(focused);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Hides the keyboard when the view leaves its window, so it does not stay open for a view
		// that is gone.
		handleKeypad(false);
	}

	@Override
	public boolean performLongClick() {
		// In button mode a long press is consumed, so no text selection or context menu appears.
		if (mMode == 1)
			return true;
		else
			return super.performLongClick();
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Returning false in button mode stops the input method from treating the field as an
		// editor.
		if (mMode == 1)
			return false;
		else
			return super.onCheckIsTextEditor();
	}

	public void setVisibleHintText(boolean b) {
		if (b) {
			setHintTextColor(mDefaultHintTextColor);
		}
		else {
			// Color 0 is fully transparent, so the hint still takes up space but cannot be seen.
			setHintTextColor(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mMode == 1) {
			if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
				clickActionWidthEffect();
			}
		} else if ((keyCode == KeyEvent.KEYCODE_ENTER) ) {
			showKeypad(false);
		}

		// The superclass handles the key in every case, after the button-mode click or the
		// keyboard hide.
		return super.onKeyDown(keyCode, event);
	}

	private void handleKeypad(boolean show) {
		InputMethodManager imm = InputMethodManager.peekInstance();
		if (show) {
			// The soft keyboard is shown only when the accessory keyboard state is 0.
			// The accessory keyboard state is the platform's hardware keyboard state: 1 when one is attached
			if ((getResources().getConfiguration().hardKeyboardHidden
					== android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO ? 1 : 0) == 0) {
				imm.showSoftInput(this, 0);
			}
		}
		else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	public void clearText() {
		// setText(null) runs the watcher with empty text first; the clearFocus and requestFocus
		// that follow re-take focus, and the keyboard opens only when the cursor is visible, that
		// is, outside button mode.
		setText(null);
		clearFocus();
		setAccessibilityText(null);
		requestFocus();
		if (isCursorVisible()) {
			handleKeypad(true);
		}
	}

	public void showKeypad(final boolean show) {
		// Posted so the keyboard change runs after the current message, once focus and window
		// state are settled.
		post(new Runnable() {
			public void run() {
				handleKeypad(show);
			}
		});
	}

	public void setButtonMode(boolean mode) {
		if (mode) {
			// Hides the cursor, and if the field already has focus it is kept enabled and its
			// keyboard is hidden.
			mMode = 1;
			setCursorVisible(false);
			if (hasFocus()) {
				setEnabled(true);
				showKeypad(false);
			}
		}
		else {
			mMode = 0;
			setCursorVisible(true);
			setEnabled(true);
		}
	}

	public void addOnClickListener(OnClickListener l) {
		mClickListeners.add(l);
	}

	public void removeOnClickListener(OnClickListener l) {
		mClickListeners.remove(l);
	}

	public void clickActionWidthEffect() {
		// Sound effect 0 is the standard click sound.
		playSoundEffect(0);
		clickAction();
	}

	public void clickAction() {
		// Nothing fires unless a state listener is set and the field is in button mode; each
		// listener is invoked through the state listener, so it sees the owner's view as its
		// source.
		if (mTextStateListener != null && mMode == 1) {
			Iterator<OnClickListener> iter = mClickListeners.iterator();
			while (iter.hasNext()) {
				OnClickListener l = iter.next();
				mTextStateListener.onClick(l);
			}
		}
	}

	public void setWritingBuddyEnabled(boolean enable) {
		try {
			// Looked up by reflection; when the platform lacks the method, the error is ignored
			// and the call does nothing.
			android.widget.TextView.class.getMethod("setWritingBuddyEnabled", boolean.class).invoke(this, enable);
		}
		catch (NoSuchMethodError | ReflectiveOperationException e) {}
	}

	public void setTextStateListenr(OnTextStateListener l) {
		mTextStateListener = l;
	}

	public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Replaces the superclass behavior completely: it adds only the accessibility text and
		// reports the event as enabled.
		event.getText().add(getTextForAccessibility());
		event.setEnabled(true);
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Accessibility events and nodes report the field as enabled even when it is disabled.
		event.setEnabled(true);
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setEnabled(true);
	}

	public CharSequence getTextForAccessibility() {
		// Explicit accessibility text wins only when it is non-empty; clearText resets it to null.
		if (mAccessibilityText != null && mAccessibilityText.length() > 0) {
			return mAccessibilityText;
		}
		// The platform's accessibility text: the text, or the hint while there is none.
		return android.text.TextUtils.isEmpty(getText()) ? getHint() : getText();
	}

	public void setAccessibilityText(CharSequence at) {
		mAccessibilityText = at;
	}
	/**
	 * Touch-tracking state for button mode: the x position at ACTION_DOWN, and whether the drift
	 * has passed the slop.
	 */
	int mInitialX;
	boolean mScrollHit;
	private final int mSlop;
}
