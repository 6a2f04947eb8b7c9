/*
 * Applies the camera viewport through glViewport, so it runs on the GL thread.
 */
package com.dordefen.sweep;

class SetGLViewportRunnable implements Runnable {
	SweepView sweepView;
	SetGLViewportRunnable() {
	}
	@Override
	public void run() {
		sweepView.setGLViewport(sweepView.m_oCamera.getViewport());
	}
}
