/*
 * Builds the sweep's vertex buffer and its textures (high-res when preloading on the GPU,
 * otherwise low-res plus a filled texture pool), then marks a first draw and calls start() to put
 * the camera on edge 0.
 */
package com.dordefen.sweep;

class CreateResourcesRunnable implements Runnable {
	SweepView sweepView;
	CreateResourcesRunnable() {
	}
	@Override
	public void run() {
		sweepView.m_oSweep.m_oGeometry.CreateVertexBuffer();
		if (sweepView.m_bPreloadImagesOnGPU) {
			sweepView.m_oSweep.createHighResTextures(sweepView.m_oResourceManager, sweepView.m_nHighResSampleSize, sweepView.m_oBitmapPreferredConfig);
		}
		else {
			sweepView.m_oSweep.createLowResTextures(sweepView.m_oResourceManager, sweepView.m_nLowResSampleSize);
			sweepView.m_oResourceManager.fillTexturePool();
		}
		{
			//place camera at first view
			sweepView.m_bFirstDraw = true;
			sweepView.start();
		}
	}
}
