/*
 * Frees the GPU resources of a sweep being replaced. Each image in STATE_READY loses both textures
 * and goes back to STATE_VOID, images in other states are left alone, and the vertex buffer is
 * destroyed last.
 */
package com.dordefen.sweep;

class DestroyLastSweepRunnable implements Runnable {
	private Sweep oLastSweep;
	DestroyLastSweepRunnable(Sweep oLastSweep) {
		this.oLastSweep = oLastSweep;
	}
	@Override
	public void run() {
		int len = oLastSweep.m_aVoovios.size();
		for (int i = 0; i < len; ++i) {
			Dordefen oDordefen = oLastSweep.m_aVoovios.get(i);
			if (oDordefen.m_nState == Dordefen.STATE_READY) {
				oDordefen.DestroyHighResTexture(true);
				oDordefen.DestroyLowResTexture(true);
				oDordefen.m_nState = Dordefen.STATE_VOID;
			}
		}
		oLastSweep.m_oGeometry.DestroyVertexBuffer(true);
	}
}
