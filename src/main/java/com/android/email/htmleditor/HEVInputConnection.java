/*
 * Wraps the real InputConnection for the HTML editing view, forwarding most calls unchanged and
 * returning false, 0 or null when there is no delegate. When the view uses Zawgyi, text committed
 * by the input method is converted to Zawgyi, and text read back is converted to Unicode. Some
 * keys are routed to the view instead of the delegate. A Shift flag, set in sendKeyEvent and
 * cleared in clearMetaKeyStates, turns arrow and Home/End keys into selection-extending events.
 * Committed two-character emoticons toggle bold before they are written.
 */
package com.android.email.htmleditor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.emailcommon.utility.Log;

/**
 * Helper class of HtmlEditingView. HEVInputConnection will handle all InputConnection issues of
 * HEV like as text composition
 */
public class HEVInputConnection implements InputConnection {
	// Implementation of actual InputConnection
	private InputConnection mInputConnectionImpl = null;

	// reference of HEV
	private HtmlEditingView mTargetView = null;

	// for handling deleting image content issue
	private boolean mIsForDeletingImage = false;
	
	// for handling selection issue
	private boolean mIsShiftPressed = false;
	
	// constructor
	public HEVInputConnection(HtmlEditingView targetView, InputConnection inputConnection) {
		super();

		mInputConnectionImpl = inputConnection;
		mTargetView = targetView;
	}

	@Override
	public boolean beginBatchEdit() {
		Log.d("HEVInputConnection","beginBatchEdit()");

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.beginBatchEdit();
		}
		return false;

	}

	@Override
	public boolean clearMetaKeyStates(int states) {

        // update Shift key state as released
	    Log.d("HEVInputConnection","clearMetaKeyStates = " + states);
        // Any meta-state clear from the input method also forgets a held Shift, even if states
        // carries no shift bits.
        mIsShiftPressed = false;
        
		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.clearMetaKeyStates(states);
		}
		return false;

	}

	@Override
	public boolean commitCompletion(CompletionInfo text) {

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.commitCompletion(text);
		}
		return false;

	}

	@Override
	public boolean commitCorrection(CorrectionInfo correctionInfo) {

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.commitCorrection(correctionInfo);
		}
		return false;

	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {

		Log.d("HEVInputConnection", "commitText text.toString() = [" + text.toString() + "], text.length = [" + text.length() + "]");
		
		// A two-char commit may be a surrogate pair; it is checked before Zawgyi conversion, so
		// the original Unicode characters are inspected.
		if (2 == text.length()) {
			resolveEmoticonWithinBoldStyle(text);
		}

		// Zawgyi conversion
		CharSequence tempText = text;
		// Only committed text is converted; setComposingText forwards its text without conversion.
		if (mTargetView.isZawgyiLanguage()) {
			tempText = HtmlEditingView.convertUnicodeToZawgyi(text);
		}
		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.commitText(tempText, newCursorPosition);
		}
		return false;
	}

	// check character which has been committed
	// is emoticon and toggle bold style if character is emoticon  
	private void resolveEmoticonWithinBoldStyle(CharSequence text) {
		if (true == mTargetView.isBoldEnabled()) {
			Log.d("HEVInputConnection","resolveEmoticonWithinBoldStyle text = [" + text.toString() + "]");
			char highSurrogate = text.charAt(0);
			char lowSurrogate = text.charAt(1);
			// Subtraction binds tighter than the shift, so this is the standard surrogate decode.
			// For example, 0xD83D and 0xDE00 give (0x3D << 10) + 0x200 + 0x10000 = 128512, which
			// is inside the range, so bold is toggled. Two chars that are not surrogates still
			// yield a number and are range-checked the same way.
			int codePointOfTwoByte = (highSurrogate - 0xD800 << 10) + (lowSurrogate - 0xDC00) + 0x10000;
			if ((127488 <= codePointOfTwoByte) && 128709 >= codePointOfTwoByte) {
				// Invoked only while bold is enabled, and before commitText passes the text to the
				// delegate.
				mTargetView.bold();
			}
		}
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {

		Log.d("HEVInputConnection","deleteSurroundingText beforeLength = " + beforeLength + ", afterLength = "
				+ afterLength);
		if(mInputConnectionImpl != null) {
			return mInputConnectionImpl.deleteSurroundingText(beforeLength, afterLength);
		}
		return false;

	}
	
	/**
	 * Deletes characters start through end - 1 directly from the delegate's editable;
	 * DeleteSelectionValueCallback then reports the new cursor itself through updateSelection.
	 */
	public void deleteEditableText(int start, int end) {
		// Requires the delegate to be a BaseInputConnection, or the cast throws
		// ClassCastException; empty or reversed ranges delete nothing.
		Editable editable = ((BaseInputConnection)mInputConnectionImpl).getEditable();
		if (editable == null) return;
		if (start < end) editable.delete(start, end);
	}
	
	
	// for updating IMM cursor state whenever deleting 
	public void updateSelection(int start, int end, int candStart, int candEnd) {
		InputMethodManager imm = (InputMethodManager)mTargetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skipped when there is no input method service or it is not currently serving this view.
		if (imm != null && imm.isActive(mTargetView)) {
			imm.updateSelection(mTargetView, start, end, candStart, candEnd);
		}
	}
	
	@Override
	public boolean endBatchEdit() {

		Log.d("HEVInputConnection", "endBatchEdit()");

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.endBatchEdit();
		}
		return false;
	}

	@Override
	public boolean finishComposingText() {

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.finishComposingText();
		}
		return false;

	}

	@Override
	public int getCursorCapsMode(int reqModes) {

		Log.d("HEVInputConnection","getCursorCapsMode reqModes = " + reqModes);

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.getCursorCapsMode(reqModes);
		}
		return 0;

	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {

		Log.d("HEVInputConnection", "getExtactedText()");
		ExtractedText extractedText = null;

		if (mInputConnectionImpl != null) {
			extractedText = mInputConnectionImpl.getExtractedText(request, flags);
			if (extractedText != null) Log.d("HEVInputConnection", "getExtractedText() text = [" + extractedText.text + "]");
			// Only the text field is converted; the offsets in the extracted text stay as the
			// delegate reported them.
			if (mTargetView.isZawgyiLanguage() && extractedText != null) {
				extractedText.text = HtmlEditingView.convertZawgyiToUnicode(extractedText.text);
				return extractedText;
			}
			return extractedText;
		}
		return extractedText;
	}

	@Override
	public CharSequence getSelectedText(int flags) {

		Log.d("HEVInputConnection","getSelectedText");

		CharSequence tempText = null;
		if (mInputConnectionImpl != null) {
			tempText = mInputConnectionImpl.getSelectedText(flags);
			// Reads convert back to Unicode, mirroring the Unicode-to-Zawgyi conversion in
			// commitText.
			if (mTargetView.isZawgyiLanguage()) {
				tempText = HtmlEditingView.convertZawgyiToUnicode(tempText);
			}
		}
		return tempText;
	
	}

	@Override
	public CharSequence getTextAfterCursor(int n, int flags) {

		Log.d("HEVInputConnection", "getTextAfterCursor n = " + n);

		CharSequence tempStr = null;
		if (mInputConnectionImpl != null) {
			tempStr = mInputConnectionImpl.getTextAfterCursor(n, flags);
			Log.d("HEVInputConnection", "getTextAfterCursor = [" + tempStr + "]");
			if (mTargetView.isZawgyiLanguage()) {
				tempStr = HtmlEditingView.convertZawgyiToUnicode(tempStr);
			}
		}
		return tempStr;
	}

	@Override
	public CharSequence getTextBeforeCursor(int n, int flags) {

		Log.d("HEVInputConnection", "getTextBeforeCursor n = " + n);
		Log.d("HEVInputConnection", "getTextBeforeCursor Editor start, end = [" + mTargetView.getSelectionStart()
				+ ", " + mTargetView.getSelectionEnd() + "]");

		// Zawgyi conversion
		CharSequence tempStr = null;
		if (mInputConnectionImpl != null) {
			tempStr = mInputConnectionImpl.getTextBeforeCursor(n, flags);
			Log.d("HEVInputConnection", "getTextBeforeCursor = [" + tempStr + "]");
			if (mTargetView.isZawgyiLanguage()) {
				tempStr = HtmlEditingView.convertZawgyiToUnicode(tempStr);
			}
		}
		return tempStr;

	}

	@Override
	public boolean performContextMenuAction(int id) {

		Log.d("HEVInputConnection","performContextMenuAction " + id);

		if (mTargetView != null) {

			// Context-menu actions go straight to the view and are never forwarded; unknown ids
			// return false.
			switch (id) {
			case android.R.id.selectAll:
				mTargetView.selectAll();
				return true;
			case android.R.id.cut:
				mTargetView.cut();
				return true;
			case android.R.id.copy:
				mTargetView.copy();
				return true;
			case android.R.id.paste:
				mTargetView.paste();
				return true;
			default:
					break;
			}

		}

		return false;

	}

	@Override
	public boolean performEditorAction(int actionCode) {

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.performEditorAction(actionCode);
		}
		return false;

	}

	@Override
	public boolean performPrivateCommand(String action, Bundle data) {

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.performPrivateCommand(action, data);
		}
		return false;
	}

	@Override
	public boolean reportFullscreenMode(boolean enabled) {

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.reportFullscreenMode(enabled);
		}
		return false;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {

		Log.d("HEVInputConnection","sendKeyEvent KeyCode = " + event.getKeyCode());

		if (mTargetView == null) {
			return false;
		}

		// Only ACTION_UP counts as a release; any other action is treated as a press.
		boolean isKeyDown = true;

		if (event.getAction() == KeyEvent.ACTION_UP) {
			isKeyDown = false;
		}

		int keycode = event.getKeyCode();

		switch (keycode) {
		// Delete and the C, V and X keys, like key code 1009 below, are posted to the view, and
		// the method returns true without forwarding to the delegate.
		case KeyEvent.KEYCODE_DEL:
		case KeyEvent.KEYCODE_C:
		case KeyEvent.KEYCODE_V:
		case KeyEvent.KEYCODE_X:
		{
			mTargetView.sendMsgDispatchKeyFromIME(event);
			break;
		} 
		case 1009: {
			mTargetView.sendMsgDispatchKeyFromIME(event);
			break;
		}
		// Left Shift only updates the flag and is consumed; right Shift falls into the default
		// branch and is forwarded.
		case KeyEvent.KEYCODE_SHIFT_LEFT:
			if (isKeyDown) {
				mIsShiftPressed = true;
			} else {
				mIsShiftPressed = false;
			}
			break;
		default: {

			// DPAD_UP through DPAD_RIGHT span the four arrow keys; with Shift tracked as held,
			// they are rebuilt with shift meta bits added and sent to the delegate.
			if (KeyEvent.KEYCODE_DPAD_UP <= keycode && KeyEvent.KEYCODE_DPAD_RIGHT >= keycode) {
				if (true == mIsShiftPressed) {
					KeyEvent sKeyEvent = new KeyEvent(
							event.getDownTime(),
							event.getEventTime(),
							event.getAction(),
							event.getKeyCode(),
							event.getRepeatCount(),
							(event.getMetaState() | KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON),
							event.getDeviceId(), event.getScanCode(),
							event.getFlags(), event.getSource());
					// Returns true when there is no delegate, unlike the false returned on the
					// unshifted path.
					return mInputConnectionImpl != null ? mInputConnectionImpl.sendKeyEvent(sKeyEvent) : true;
				}
			} else if(keycode == KeyEvent.KEYCODE_MOVE_HOME || keycode == KeyEvent.KEYCODE_MOVE_END){
                boolean control = (event.getMetaState() & KeyEvent.META_CTRL_ON) != 0;
                // Home and End are redirected to the view only when both the tracked Shift and
                // Ctrl are held, and the rebuilt event carries both modifiers.
                if(true == mIsShiftPressed && control){
                    KeyEvent sKeyEvent = null;
                    sKeyEvent = new KeyEvent(
                            event.getDownTime(),
                            event.getEventTime(),
                            event.getAction(),
                            event.getKeyCode(),
                            event.getRepeatCount(),
                            (event.getMetaState() | KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON),
                            event.getDeviceId(), event.getScanCode(), event.getFlags(),
                            event.getSource());
                    mTargetView.sendMsgDispatchKeyFromIME(sKeyEvent);
                    return true;
                }
            }
            // Any other key, and arrow or Home/End keys without the needed modifiers, go to the
            // delegate unchanged.
            return mInputConnectionImpl != null ? mInputConnectionImpl.sendKeyEvent(event)
					: false;
		}

		}

		// Reached after routed keys and Shift, all of which count as handled.
		return true;

	}

	@Override
	public boolean setComposingRegion(int start, int end) {

		Log.d("HEVInputConnection", "setComposingRegion start = [" + start + "], end = [" + end + "]");

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.setComposingRegion(start, end);
		}

		return false;

	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {

		Log.d("HEVInputConnection", "setComposingText text = [" + text + "]");

		if(mInputConnectionImpl != null) {
			return mInputConnectionImpl.setComposingText(text, newCursorPosition);
		}

		return false;

	}

	@Override
	public boolean setSelection(int start, int end) {

		Log.d("HEVInputConnection", "setSelection start = [" + start + "], end = [" + end + "]");

		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.setSelection(start, end);
		}

		return false;

	}

	@Override
	public boolean requestCursorUpdates(int cursorUpdateMode) {
		// Cursor updates are never supported, whatever mode is requested.
		return false;
	}

	@Override
	public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.commitContent(inputContentInfo, flags, opts);
		}
		return false;
	}

	@Override
	public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
		if (mInputConnectionImpl != null) {
			return mInputConnectionImpl.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
		}
		return false;
	}

	@Override
	public Handler getHandler() {
		// Null both when there is no delegate and when the delegate itself has no handler.
		return mInputConnectionImpl != null ? mInputConnectionImpl.getHandler() : null;
	}

	@Override
	public void closeConnection() {
		if (mInputConnectionImpl != null) {
			mInputConnectionImpl.closeConnection();
		}
	}

}
