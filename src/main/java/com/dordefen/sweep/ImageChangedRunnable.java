/*
 * Reports the current image id and the sweep's image count to the listener, and is skipped while
 * the listener, the sweep or the current image is null.
 */
package com.dordefen.sweep;

class ImageChangedRunnable implements Runnable {
	SweepView sweepView;
	ImageChangedRunnable() {
	}
	@Override
	public void run() {
		if (sweepView.m_oSweepViewListener != null && sweepView.m_oSweep != null && sweepView.m_oCurDordefen != null)
			sweepView.m_oSweepViewListener.onImageChanged(sweepView.m_oCurDordefen.m_nId, sweepView.m_oSweep.m_aVoovios.size());
	}
}
