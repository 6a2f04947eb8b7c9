package com.android.email.custom_widget;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressTimeoutDialog extends ProgressDialog {
	
	private Timer mTimer = null;
	
	private TimerTask mTimeoutTask = null;
	
	public ProgressTimeoutDialog(Context context) {
		super(context);
	}

	/**
	 * timout : 다이얼로그가 표시되는 최대 시간을 밀리세컨드 단위로 넘겨준다. 
	 * 
	 * @param timeout
	 */
	public void show(long timeout) {
		// Cancels the timer from any earlier show, so only the newest timeout can dismiss the
		// dialog.
		releaseTimer();
		mTimer = new Timer();
		// A TimerTask can only be scheduled once, so each call needs a fresh one
		mTimeoutTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread.
				dismiss();
				releaseTimer();
			}
		};
		mTimer.schedule(mTimeoutTask, timeout);
		show();
	}
	
	@Override
	protected void onStop() {
		// Cancels a pending timeout when the dialog stops.
		releaseTimer();
		super.onStop();
	}
	
	/**
	 * Synchronized because the timer thread and the UI thread both call it.
	 */
	private synchronized void releaseTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
