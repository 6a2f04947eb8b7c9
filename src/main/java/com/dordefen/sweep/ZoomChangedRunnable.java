/*
 * Tells the listener, if one is set, that the view is no longer zoomed.
 */
package com.dordefen.sweep;

class ZoomChangedRunnable implements Runnable {
	SweepView sweepView;
	ZoomChangedRunnable() {
	}
	@Override
	public void run() {
		if (sweepView.m_oSweepViewListener != null)
			sweepView.m_oSweepViewListener.onZoomStateChanged(false);
	}
}
