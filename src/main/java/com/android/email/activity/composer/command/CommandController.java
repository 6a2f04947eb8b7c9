/*
 * Turns text-change, focus and menu callbacks into undo/redo history kept by CommandUtil, and
 * replays it onto an EditText. Consecutive typing or deleting is gathered into one pending run,
 * bounded by mCommandStartPos and mLastInputPos, with mInputMode 111 for insert and 112 for
 * delete. The run is saved as one command when something breaks it, such as a non-adjacent edit, a
 * menu click, focus loss or onSaveForce. Replacements (113) are saved before the change and
 * completed after it; drops (114) are saved after the insert and completed by a following delete
 * or setDropProcess. onUndo and onRedo set mCommandWorking so their own edits are not recorded.
 */
package com.android.email.activity.composer.command;

import android.os.Parcel;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.email.activity.composer.htmlspancontroller.Image;
import com.android.email.activity.composer.htmlspancontroller.SpanController;
import com.android.email.activity.composer.view.Menus;

import java.util.List;

public class CommandController {
	/**
	 * When true, every method that checks it returns at once and the constructor skips setup,
	 * leaving mCommandUtil null.
	 */
	private boolean DISABLE_COMMAND = false;

	/**
	 * Set by onUndo and onRedo while they edit the text, so the text callbacks they cause are
	 * ignored instead of being recorded as new edits.
	 */
	private boolean mCommandWorking = false;
	private CommandCallback mCommandCallback = EmptyCallback.INSTANCE;
	private CommandUtil mCommandUtil;
	/**
	 * Snapshot of the whole text taken when a delete run starts, so the saved 112 command can
	 * still reach characters already removed from the live editable.
	 */
	private SpannableStringBuilder mDeleteEditText;

	/**
	 * Kind of the pending run: 111 while typing, 112 while deleting; every step that saves a run
	 * sets it back to 111.
	 */
	private int mInputMode = 111;
	/**
	 * mCommandStartPos and mLastInputPos bound the pending run; when they are equal nothing is
	 * unsaved. Example: typing three characters from position 5 leaves them at 5 and 8.
	 */
	private int mCommandStartPos = 0;
	private int mLastInputPos = 0;
	/**
	 * Start of the text inserted by the current drop, kept until the drop ends.
	 */
	private int mDropStartPos = 0;
	private boolean mDropProcess = false;
	private boolean mControllerDisabled = false;
	private boolean hasWindowFocused = false;

	public static interface CommandCallback {
		public void onCommandButtonUpdate(boolean undoState, boolean redoState);

		public void onSpanMenuUpdate(int start);
	}

	/**
	 * Null object used until a real callback is given, so the controller can notify without null
	 * checks.
	 */
	private static final class EmptyCallback implements CommandCallback {
		public static final CommandCallback INSTANCE = new EmptyCallback();

		@Override
		public void onCommandButtonUpdate(boolean undoState, boolean redoStates) {
		}

		@Override
		public void onSpanMenuUpdate(int start) {
		}
	}

	/**
	 * A null callbacks argument keeps the empty callback.
	 */
	public CommandController(CommandCallback callbacks) {
		if (DISABLE_COMMAND)
			return;

		if (callbacks != null) {
			mCommandCallback = callbacks;
		}
		onInitialize();
	}

	/**
	 * Discards all history by creating a new CommandUtil and reports both buttons as disabled; the
	 * constructor calls it, and calling it again resets the history.
	 */
	public void onInitialize() {
		if (DISABLE_COMMAND)
			return;

		mCommandUtil = new CommandUtil();
		mDeleteEditText = null;
		mCommandCallback.onCommandButtonUpdate(false, false);
	}

	/**
	 * Runs the drop correction only on a change from true to false. A delete that follows a drop
	 * clears mDropProcess itself in onBeforeTextChanged, so this path covers drops that were not
	 * followed by a delete.
	 */
	public void setDropProcess(boolean dropProcess) {
		if (DISABLE_COMMAND)
			return;

		if (mDropProcess == true && dropProcess == false) {
			mCommandUtil.correctDropCommand(114, mDropStartPos, mLastInputPos);
			mDropStartPos = 0;
			mInputMode = 111;

			updateCommandButton();
		}
		mDropProcess = dropProcess;
	}

	/**
	 * While disabled, menu clicks, focus changes and text callbacks are ignored; onUndo and onRedo
	 * still run.
	 */
	public void onCommandDisable(boolean disableCommandCallback) {
		if (DISABLE_COMMAND)
			return;
		mControllerDisabled = disableCommandCallback;
	}

	private void updateCommandButton() {
		if (DISABLE_COMMAND)
			return;

		// Undo is offered when the history has a command or a run is still pending, since a
		// pending run is saved into the history before undo acts.
		mCommandCallback.onCommandButtonUpdate(
				mCommandUtil.isCanUndo() || mCommandStartPos != mLastInputPos,
				mCommandUtil.isCanRedo());
	}

	public boolean getCommandButtonState(int menuType) {
		if (DISABLE_COMMAND)
			return false;

		// 10 asks for the undo state and 11 for redo, using the same rule as updateCommandButton;
		// any other type gives false.
		if (menuType == 10) {
			return mCommandUtil.isCanUndo() || mCommandStartPos != mLastInputPos;
		} else if (menuType == 11) {
			return mCommandUtil.isCanRedo();
		} else {
			return false;
		}
	}

	private void updateMenuButton(int start) {
		if (DISABLE_COMMAND)
			return;

		mCommandCallback.onSpanMenuUpdate(start);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (DISABLE_COMMAND)
			return;
		hasWindowFocused = hasFocus;
	}

	public void onSaveForce(Editable editable, int selectionStart, int selectionEnd) {
		if (DISABLE_COMMAND)
			return;

		int pos1, pos2;
		// Flushes a pending run. An insert run is read from the live text and leaves the cursor
		// pair at its end; a delete run is read from the snapshot and leaves the pair at its
		// start, where the removed text used to begin.
		if (mCommandStartPos != mLastInputPos) {
			pos1 = Math.min(mCommandStartPos, mLastInputPos);
			pos2 = Math.max(mCommandStartPos, mLastInputPos);
			if (mInputMode == 111) {
				mCommandUtil.saveCommand(mInputMode, pos1, pos2, editable);
				mCommandStartPos = mLastInputPos = pos2;
			} else {
				mCommandUtil.saveCommand(mInputMode, pos1, pos2, mDeleteEditText);
				mDeleteEditText = null;
				mCommandStartPos = mLastInputPos = pos1;
			}
			mInputMode = 111;
		} else {
			// With nothing pending, the current selection is passed as both ranges of a 113
			// update.
			mCommandUtil.updateCommand(113, selectionStart, selectionEnd,
					selectionStart, selectionEnd, editable);
		}
	}

	public void onMenuClick(int menuType, Editable editable, int selectionStart, int selectionEnd) {
		if (DISABLE_COMMAND)
			return;
		if (mCommandWorking == true)
			return;
		if (mControllerDisabled == true)
			return;

		int pos1, pos2;
		// For undo (10) or redo (11) with something to do, every menu span is unset over the
		// selection first.
		if (menuType == 10 || menuType == 11) {
			if (mCommandStartPos != mLastInputPos || mCommandUtil.isCanUndo()
					|| mCommandUtil.isCanRedo()) {
				int count = Menus.getMaxMenuCount();
				for (int i = 0; i < count; i++)
					SpanController.unsetMenuSpan(i, editable, selectionStart, selectionEnd);
			}
		}

		// Any pending run is saved before the menu acts, so it becomes its own history entry.
		if (mCommandStartPos != mLastInputPos) {
			pos1 = Math.min(mCommandStartPos, mLastInputPos);
			pos2 = Math.max(mCommandStartPos, mLastInputPos);
			if (mInputMode == 111) {
				mCommandUtil.saveCommand(mInputMode, pos1, pos2, editable);
				mCommandStartPos = mLastInputPos = pos2;
			} else {
				mCommandUtil.saveCommand(mInputMode, pos1, pos2, mDeleteEditText);
				mDeleteEditText = null;
				mCommandStartPos = mLastInputPos = pos1;
			}
			mInputMode = 111;
		}

		// For other menus, a non-empty selection is saved as a 113 command holding the text before
		// the menu changes it; postOnMenuClick then passes the same range again as the new range.
		if (!(menuType == 10 || menuType == 11)) {
			if (selectionStart != selectionEnd) {
				pos1 = Math.min(selectionStart, selectionEnd);
				pos2 = Math.max(selectionStart, selectionEnd);
				mCommandUtil.saveCommand(113, pos1, pos2, editable);
				mCommandStartPos = mLastInputPos = pos2;
				mInputMode = 111;
			}
		}
		updateCommandButton();
	}

	/**
	 * Second half of a selection menu action: updates the 113 command saved by onMenuClick, using
	 * the selection as both old and new range, and leaves no run pending.
	 */
	public void postOnMenuClick(Editable editable, int selectionStart, int selectionEnd) {
		if (DISABLE_COMMAND)
			return;

		int pos1, pos2;

		if (selectionStart != selectionEnd) {
			pos1 = Math.min(selectionStart, selectionEnd);
			pos2 = Math.max(selectionStart, selectionEnd);
			mCommandUtil.updateCommand(113, pos1, pos2, pos1, pos2, editable);
			mCommandStartPos = mLastInputPos = pos2;
			mInputMode = 111;

		}
		updateCommandButton();
	}

	public void onFocusChange(boolean hasFocus, Editable editable, int selectionStart,
			int selectionEnd) {
		if (DISABLE_COMMAND)
			return;

		if (mCommandWorking == true)
			return;
		if (mControllerDisabled == true)
			return;

		int pos1, pos2;
		if (!hasFocus) {
			// Losing focus flushes the pending run; here both kinds of run leave the cursor pair
			// at the larger position.
			if (mCommandStartPos != mLastInputPos) {
				pos1 = Math.min(mCommandStartPos, mLastInputPos);
				pos2 = Math.max(mCommandStartPos, mLastInputPos);

				if (mInputMode == 111) {
					mCommandUtil.saveCommand(mInputMode, pos1, pos2, editable);
				} else {
					mCommandUtil.saveCommand(mInputMode, pos1, pos2, mDeleteEditText);
					mDeleteEditText = null;
				}
				mCommandStartPos = mLastInputPos = pos2;
				mInputMode = 111;
			}
		}
		updateCommandButton();
	}

	public void onBeforeTextChanged(Editable s, int start, int count, int after, int inputType) {
		if (DISABLE_COMMAND)
			return;
		if (mCommandWorking == true)
			return;
		if (mControllerDisabled == true)
			return;

		// Any new user edit drops the redo history.
		mCommandUtil.clearRedo();

		int pos1, pos2;
		// count characters at start are about to be replaced by after characters.
		if (count != 0 && after != 0) {
			// inputType 0 keeps the pending run going: only the composing span at its end is
			// removed, and the run is extended to start+after.
			if (inputType == 0) {
				pos2 = Math.max(mCommandStartPos, mLastInputPos);
				mCommandUtil.removeComposingSpan(pos2, s);
				mLastInputPos = start + after;
			} else if (inputType == 2) {
				if (mInputMode == 111) {
					if (mCommandStartPos != mLastInputPos) {
						pos1 = Math.min(mCommandStartPos, mLastInputPos);
						pos2 = Math.max(mCommandStartPos, mLastInputPos);
						mCommandUtil.saveCommand(mInputMode, pos1, pos2, s);
					}
					mCommandStartPos = start + count;
					mDeleteEditText = new SpannableStringBuilder(s);

				} else {
					// Same run rule as a plain delete below: the run continues only if this
					// removal ends where the last one began.
					if (mLastInputPos != start + count) {
						if (mCommandStartPos != mLastInputPos) {
							pos1 = Math.min(mCommandStartPos, mLastInputPos);
							pos2 = Math.max(mCommandStartPos, mLastInputPos);
							mCommandUtil.saveCommand(mInputMode, pos1, pos2, mDeleteEditText);
						}
						mCommandStartPos = start + count;
						mDeleteEditText = new SpannableStringBuilder(s);
					}
				}

				mLastInputPos = start;
				mInputMode = 112;

				// The delete run, now reaching start, is saved at once instead of being left
				// pending, because an insert follows it.
				if (mCommandStartPos != mLastInputPos) {
					pos1 = Math.min(mCommandStartPos, mLastInputPos);
					pos2 = Math.max(mCommandStartPos, mLastInputPos);
					mCommandUtil.saveCommand(mInputMode, pos1, pos2, mDeleteEditText);
					mDeleteEditText = null;
				}
				mCommandStartPos = start;
				mLastInputPos = start + after;
				mInputMode = 111;
			} else {
				// Any other replacement flushes the pending run and saves the old text of
				// start..start+count as a 113 command, which onTextChanged completes with the new
				// range. No run is left pending.
				if (mCommandStartPos != mLastInputPos) {
					pos1 = Math.min(mCommandStartPos, mLastInputPos);
					pos2 = Math.max(mCommandStartPos, mLastInputPos);
					if (mInputMode == 111) {
						mCommandUtil.saveCommand(mInputMode, pos1, pos2, s);
					} else {
						mCommandUtil.saveCommand(mInputMode, pos1, pos2, mDeleteEditText);
						mDeleteEditText = null;
					}
				}

				pos1 = Math.min(start, start + count);
				pos2 = Math.max(start, start + count);
				mCommandUtil.saveCommand(113, pos1, pos2, s);
				mLastInputPos = start + after;
				mCommandStartPos = start + after;
				mInputMode = 111;
			}

		} else if (after == 0) {
			// delete
			if (mDropProcess) {
				// A delete during a drop means the dropped text was moved, so the drop's 114
				// command gets the deleted range as its second range.
				pos1 = Math.min(start, start + count);
				pos2 = Math.max(start, start + count);
				mCommandUtil.updateCommand(114, mDropStartPos, mLastInputPos,
						pos1, pos2, s);

				// If the removed text lay before the drop, the dropped text shifts left by count.
				// Example: a drop at 10..15 followed by deleting 2..5 gives count 3, so the cursor
				// pair moves from 15 to 12.
				if (pos1 <= mDropStartPos) {
					mLastInputPos -= count;
					mCommandStartPos = mLastInputPos;
				}

				mDropStartPos = 0;
				mDropProcess = false;
				mInputMode = 111;
			} else {
				// A plain delete: a pending insert run is saved, and a delete run begins at
				// start+count, the end of the removed text.
				if (mInputMode == 111) {
					if (mCommandStartPos != mLastInputPos) {
						pos1 = Math.min(mCommandStartPos, mLastInputPos);
						pos2 = Math.max(mCommandStartPos, mLastInputPos);
						mCommandUtil.saveCommand(mInputMode, pos1, pos2, s);
					}
					mCommandStartPos = start + count;
					mDeleteEditText = new SpannableStringBuilder(s);
				} else {
					// The run grows only when this removal ends where the last one began. Example:
					// backspace over 8..9 leaves the pair at 9 and 8; a second backspace over 7..8
					// ends at 8, so the run becomes 7..9.
					if (mLastInputPos != start + count) {
						if (mCommandStartPos != mLastInputPos) {
							pos1 = Math.min(mCommandStartPos, mLastInputPos);
							pos2 = Math.max(mCommandStartPos, mLastInputPos);
							mCommandUtil.saveCommand(mInputMode, pos1, pos2, mDeleteEditText);
						}
						mCommandStartPos = start + count;
						mDeleteEditText = new SpannableStringBuilder(s);
					}
				}

				mLastInputPos = start;
				mInputMode = 112;
			}

		} else {
			// Pure insertion. During a drop, any pending run is saved first, so the dropped text
			// gets its own 114 command in onTextChanged.
			if (mDropProcess) {
				if (mCommandStartPos != mLastInputPos) {
					pos1 = Math.min(mCommandStartPos, mLastInputPos);
					pos2 = Math.max(mCommandStartPos, mLastInputPos);
					if (mInputMode == 112) {
						mCommandUtil.saveCommand(mInputMode, pos1, pos2, mDeleteEditText);
						mDeleteEditText = null;
					} else {
						mCommandUtil.saveCommand(mInputMode, pos1, pos2, s);
					}
					mCommandStartPos = mLastInputPos = start + after;
					mInputMode = 111;
				}
			} else {
				// After deleting, the delete run is saved and an insert run starts at start.
				if (mInputMode == 112) {
					if (mCommandStartPos != mLastInputPos) {
						pos1 = Math.min(mCommandStartPos, mLastInputPos);
						pos2 = Math.max(mCommandStartPos, mLastInputPos);
						mCommandUtil.saveCommand(mInputMode, pos1, pos2, mDeleteEditText);
						mDeleteEditText = null;
					}
					mCommandStartPos = start;
				} else {
					// An insert run continues only when typing resumes at its end; typing
					// elsewhere saves it and starts a new run at start.
					if (start != mLastInputPos) {
						if (mCommandStartPos != mLastInputPos) {
							pos1 = Math.min(mCommandStartPos, mLastInputPos);
							pos2 = Math.max(mCommandStartPos, mLastInputPos);
							mCommandUtil.saveCommand(mInputMode, pos1, pos2, s);
						}
						mCommandStartPos = start;
					}
				}
				mLastInputPos = start + after;
				mInputMode = 111;
			}
		}

		updateCommandButton();
	}

	public void onTextChanged(Editable s, int start, int before, int count, int inputType) {
		if (DISABLE_COMMAND)
			return;
		if (mCommandWorking == true)
			return;
		if (mControllerDisabled == true)
			return;

		int pos1, pos2;
		// During a drop, the inserted text, read after the change, is saved as a 114 command. Its
		// start is kept for a later move or for setDropProcess.
		if (mDropProcess) {
			pos1 = Math.min(start, start + count);
			pos2 = Math.max(start, start + count);
			mCommandUtil.saveCommand(114, pos1, pos2, s);
			mDropStartPos = pos1;
			mLastInputPos = pos2;
			mCommandStartPos = mLastInputPos;
			mInputMode = 111;
		} else {
			// Pure inserts and deletes were fully handled in onBeforeTextChanged.
			if (before == 0 || count == 0) {
			} else {
				// For input types 0 and 2, only the composing span at the end of the new text is
				// removed.
				if (inputType == 0) {
					pos2 = Math.max(start, start + count);
					mCommandUtil.removeComposingSpan(pos2, s);
				} else if (inputType == 2) {
					pos2 = Math.max(start, start + count);
					mCommandUtil.removeComposingSpan(pos2, s);

				} else {
					// Other replacements complete the 113 command saved in onBeforeTextChanged,
					// with old range start..start+before and new range start..start+count.
					pos1 = Math.min(start, start + before);
					pos2 = Math.max(start, start + before);
					int pos = Math.max(start, start + count);
					mCommandUtil.updateCommand(113, pos1, pos2, pos1, pos, s);
					mCommandStartPos = mLastInputPos = pos;
					mInputMode = 111;
				}
			}

		}
		updateCommandButton();
	}

	public void onCursorChanged(Editable s, int selectionStart, int selectionEnd) {
		if (DISABLE_COMMAND)
			return;
	}

	/**
	 * Applies the inverse of the newest command. mCommandWorking stays set while the text is
	 * edited so the resulting callbacks are not recorded; a null command means there is nothing to
	 * undo.
	 */
	public void onUndo(EditText editText) {
		if (DISABLE_COMMAND)
			return;
		mCommandWorking = true;

		Command command = mCommandUtil.undo();
		if (command == null) {
			mCommandWorking = false;
			return;
		} else {
			Editable editable = editText.getEditableText();
			switch (command.mCmdType) {
			case 114:
				// A drop without a second range is undone by removing the inserted text.
				if (command.mPos3 == -1) {
					internal_text_delete(editable, command.mPos1, command.mPos2, command.mImageTags);
					editText.setSelection(command.mPos1);
					mCommandStartPos = mLastInputPos = command.mPos1;
				} else {
					// For a moved drop, the removed text goes back first. This restores the text
					// as it was when both ranges were recorded, so the drop range can then be
					// deleted at its recorded place.
					internal_text_insert(editable, command.mPos3, command.mText2, command.mImageTags2);
					internal_text_delete(editable, command.mPos1, command.mPos2, command.mImageTags);

					// If the drop lay before the source, deleting it shifts the restored text
					// left. Example: drop 2..5 and source 10..14 put the cursor at 14 - 3 = 11.
					if (command.mPos2 <= command.mPos3) {
						editText.setSelection(command.mPos4 - (command.mPos2 - command.mPos1));
						mCommandStartPos = mLastInputPos = command.mPos4 - (command.mPos2 - command.mPos1);
					} else {
						editText.setSelection(command.mPos4);
						mCommandStartPos = mLastInputPos = command.mPos4;
					}
				}
				break;
			case 111:
				internal_text_delete(editable, command.mPos1, command.mPos2, command.mImageTags);
				editText.setSelection(command.mPos1);
				mCommandStartPos = mLastInputPos = command.mPos1;
				break;
			case 112:
				internal_text_insert(editable, command.mPos1, command.mText, command.mImageTags);
				editText.setSelection(command.mPos2);
				mCommandStartPos = mLastInputPos = command.mPos2;
				break;
			case 113:
				// A replacement is undone by removing the new text in the second range and
				// reinserting the old text.
				internal_text_delete(editable, command.mPos3, command.mPos4, command.mImageTags2);
				internal_text_insert(editable, command.mPos1, command.mText, command.mImageTags);
				editText.setSelection(command.mPos2);
				mCommandStartPos = mLastInputPos = command.mPos2;
				break;
			}

			// No run is pending after an undo, so the next edit starts a fresh run.
			mInputMode = 111;

			mCommandWorking = false;
			updateCommandButton();
			updateMenuButton(editText.getSelectionEnd());
		}
	}

	public void onRedo(EditText editText) {
		if (DISABLE_COMMAND)
			return;

		mCommandWorking = true;

		Command command = mCommandUtil.redo();
		if (command == null) {
			mCommandWorking = false;
			return;
		} else {
			Editable editable = editText.getEditableText();
			switch (command.mCmdType) {
			case 114:
				// Redo puts the dropped text back first, so positions match those recorded while
				// both copies existed.
				internal_text_insert(editable, command.mPos1, command.mText, command.mImageTags);

				if (command.mPos3 == -1) {
					editText.setSelection(command.mPos2);
					mCommandStartPos = mLastInputPos = command.mPos2;
				} else {
					internal_text_delete(editable, command.mPos3, command.mPos4,
							command.mImageTags2);

					if (command.mPos2 <= command.mPos3) {
						editText.setSelection(command.mPos2);
						mCommandStartPos = mLastInputPos = command.mPos2;
					} else {
						// If the source lay before the drop, deleting it shifts the drop left.
						// Example: source 2..5 and drop 10..14 put the cursor at 14 - 3 = 11.
						editText.setSelection(command.mPos2 - (command.mPos4 - command.mPos3));
						mCommandStartPos = mLastInputPos = command.mPos2 - (command.mPos4 - command.mPos3);
					}
				}
				break;
			case 111:
				internal_text_insert(editable, command.mPos1, command.mText, command.mImageTags);
				editText.setSelection(command.mPos2);
				mCommandStartPos = mLastInputPos = command.mPos2;
				break;
			case 112:
				internal_text_delete(editable, command.mPos1, command.mPos2, command.mImageTags);
				editText.setSelection(command.mPos1);
				mCommandStartPos = mLastInputPos = command.mPos1;
				break;
			case 113:
				// Redo of a replacement removes the old text and inserts the new text at the
				// second range.
				internal_text_delete(editable, command.mPos1, command.mPos2, command.mImageTags);
				internal_text_insert(editable, command.mPos3, command.mText2, command.mImageTags2);
				editText.setSelection(command.mPos4);
				mCommandStartPos = mLastInputPos = command.mPos4;
				break;
			}

			mInputMode = 111;

			mCommandWorking = false;
			updateCommandButton();
			updateMenuButton(editText.getSelectionEnd());
		}
	}

	/**
	 * Marks the text's image tags as in use, splits spans at the insertion point, then inserts.
	 * Each Image span in s is first swapped for a new copy, so every undo or redo inserts a fresh
	 * Image object rather than the one placed by an earlier insertion; s itself keeps the copies.
	 */
	private void internal_text_insert(Editable editable, int editable_start, SpannableString s,
			List<String> images) {
		if (DISABLE_COMMAND)
			return;
		for (String tag : images)
			SpanController.setUseImageTag(tag, true);

		SpanController.divideAllSpan(editable, editable_start);

		// Replace each image span with a copy before inserting the text back
		Object[] spans = s.getSpans(0, s.length(), Image.class);
		for (Object o : spans) {
			Image span = (Image) o;
			Image clone_span = new Image(span);
			int span_start = s.getSpanStart(span);
			int span_end = s.getSpanEnd(span);
			s.removeSpan(span);
			s.setSpan(clone_span, span_start, span_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		editable.insert(editable_start, s);
	}

	/**
	 * Marks the range's image tags as no longer used, then deletes the range.
	 */
	private void internal_text_delete(Editable editable, int editable_start, int editable_end,
			List<String> images) {
		if (DISABLE_COMMAND)
			return;
		for (String tag : images)
			SpanController.setUseImageTag(tag, false);
		editable.delete(editable_start, editable_end);
	}

	/**
	 * Writes the history, the delete snapshot and the run state; readFromParcel must read them
	 * back in this exact order. mCommandWorking, mControllerDisabled and the callback are not
	 * saved.
	 */
	public void writeToParcel(Parcel out, int flags) {
		mCommandUtil.writeToParcel(out, flags);
		TextUtils.writeToParcel(mDeleteEditText, out, flags);

		out.writeInt(mInputMode);
		out.writeInt(mCommandStartPos);
		out.writeInt(mLastInputPos);
		out.writeInt(mDropStartPos);

		out.writeValue(mDropProcess);
	}

	public void readFromParcel(Parcel in) {
		mCommandUtil.readFromParcel(in);
		CharSequence deleteText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		mDeleteEditText = deleteText != null ? new SpannableStringBuilder(deleteText) : null;

		mInputMode = in.readInt();
		mCommandStartPos = in.readInt();
		mLastInputPos = in.readInt();
		mDropStartPos = in.readInt();

		// mDropProcess was written as a boxed Boolean with writeValue, so it is read back the same
		// way.
		mDropProcess = (Boolean) in.readValue(Boolean.class.getClassLoader());

		// Both buttons are reported as disabled after restoring, whatever the restored history
		// holds.
		mCommandCallback.onCommandButtonUpdate(false, false);
	}

	/**
	 * Empties the history and the delete snapshot and drops the callback, so no method that
	 * notifies the callback may run afterwards.
	 */
	public void clearCommand() {
		mCommandUtil.cleareCommand();
		mCommandCallback = null;
		if (mDeleteEditText != null)
			mDeleteEditText.clear();
	}
}
