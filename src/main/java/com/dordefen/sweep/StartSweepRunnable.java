/*
 * Rewinds the view to edge 0 at factor 0 and refreshes directions, camera and position. When
 * zoomed in, it restores the maximum FOV, resizes the viewport directly and posts a zoom event 16
 * ms later.
 */
package com.dordefen.sweep;

class StartSweepRunnable implements Runnable {
	SweepView sweepView;
	StartSweepRunnable() {
	}
	@Override
	public void run() {
    	sweepView.setCurrentEdge(0);
		sweepView.m_fCurEdgeFactor = .0f;
		sweepView.computeAvailableDirections();
		sweepView.updateCameraValues();
		sweepView.computeCurrentPosition();
		if (sweepView.m_fCurFOV != sweepView.m_fMaxFOV) {
			sweepView.m_fCurFOV = sweepView.m_fMaxFOV;
			sweepView.m_oCamera.setFov(sweepView.m_fMaxFOV);
			sweepView.updateGLViewport(false);
			sweepView.m_oHandler.postDelayed(sweepView.m_oZoomChangedEventRunnable, 16);
		}
	}
}
