/*
 * Forwards the cached available-direction bits of sweepView to its listener, and does nothing when
 * no listener is set.
 */
package com.dordefen.sweep;

class DirectionsChangedRunnable implements Runnable {
	SweepView sweepView;
	DirectionsChangedRunnable() {
	}
	@Override
	public void run() {
		if (sweepView.m_oSweepViewListener != null)		
			sweepView.m_oSweepViewListener.onAvailableDirectionsChanged(sweepView.m_bAvailableDirections);
	}
}
