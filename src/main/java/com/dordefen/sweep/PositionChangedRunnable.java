/*
 * Passes the current and maximum position of sweepView to its listener, when one is set.
 */
package com.dordefen.sweep;

class PositionChangedRunnable implements Runnable {
	SweepView sweepView;
	PositionChangedRunnable() {
	}
	@Override
	public void run() {
		if (sweepView.m_oSweepViewListener != null)
			sweepView.m_oSweepViewListener.onPositionChanged(sweepView.m_nCurrentPosition, sweepView.m_nMaxPosition);
	}
}
