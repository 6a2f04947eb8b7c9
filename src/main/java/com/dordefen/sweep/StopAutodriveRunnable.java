/*
 * Turns autodrive off through setAutodrive(false), which also cancels any pending start timer.
 */
package com.dordefen.sweep;

class StopAutodriveRunnable implements Runnable {
	SweepView sweepView;
	StopAutodriveRunnable() {
	}
	@Override
	public void run() {
		sweepView.setAutodrive(false);
	}
}
