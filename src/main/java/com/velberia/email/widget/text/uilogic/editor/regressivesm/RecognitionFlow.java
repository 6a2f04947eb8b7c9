package com.velberia.email.widget.text.uilogic.editor.regressivesm;

import com.velberia.email.widget.text.uilogic.editor.IRecognizer;
import com.velberia.email.widget.text.uilogic.event.UIPEvent;

import java.util.ArrayList;

/**
 * all the actions lies in state class, state machine engine flows here driven
 * by external user even.
 * 
 * 
 */
public class RecognitionFlow{

	private final IRecognizer mRecognizer;
	private ArrayList<State> mStates;
	private int mCurrentIndex;

	public RecognitionFlow(IRecognizer recognizer) {
		mStates = new ArrayList<State>();
		mCurrentIndex = 0;
		mRecognizer = recognizer;

		// create states.
		mStates.add(new StartState(this));
		mStates.add(new EndState(this, recognizer));
	}

	public IRecognizer getRecognizer() {
		return mRecognizer;
	}

	/**
	 * Only the current state sees the event; the other states get nothing.
	 */
	public void flowInto(UIPEvent event) {

		// let the state to handle the event,
		mStates.get(mCurrentIndex).onEvent(event);
	}

	/**
	 * Leaving and re-entering restarts the current state. For the end state with its flag set,
	 * onRecognise fires again.
	 */
	public void transitToSelf() {
		mStates.get(mCurrentIndex).onLeave();
		mStates.get(mCurrentIndex).onEnter();
	}

	public void transitToNext() {
		// Only onLeave of the old state runs here; onEnter of the next state is not called, unlike
		// in transitToEnd.
		mStates.get(mCurrentIndex).onLeave();
		mCurrentIndex++;
	}

	public void transitToEnd(boolean isRecognized) {
		mStates.get(mCurrentIndex).onLeave();

		// goto end.
		mCurrentIndex = mStates.size() - 1;
		// The end state is the last entry in the list.
		mStates.get(mCurrentIndex).onEnter();
	}

	/**
	 * The index goes back to the start state and every state drops its data, so the machine can
	 * run again.
	 */
	public void reset() {
		// reset here,
		mCurrentIndex = 0;

		for (State state : mStates)
			state.reset();
	}

}
