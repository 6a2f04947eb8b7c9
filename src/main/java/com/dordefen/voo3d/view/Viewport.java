/*
 * Holds a viewport's pixel size and a float offset, and caches the half width, half height and
 * aspect ratio, which the constructor and both size setters refresh by calling update.
 */
package com.dordefen.voo3d.view;

import com.dordefen.geometry.Point;

public class Viewport {
	private int   m_nWidth;
	private int   m_nHeight;
	private Point m_ptOffset;
	private float m_fRatio;
	private int   m_nWidth2;
	private int   m_nHeight2;
	
	public Viewport(int nWidth, int nHeight) {
		m_nWidth  = nWidth;
		m_nHeight = nHeight;
		m_ptOffset = new Point();
		
		// Without this call the half sizes and the ratio would stay 0 until a setter ran.
		update();
	}

	// Recomputes the half dimensions and the aspect ratio (0 when the height is 0).
	private void update() {
		// The shift halves with rounding down, so a width of 641 gives 320.
		m_nWidth2  = m_nWidth  >> 1;
		m_nHeight2 = m_nHeight >> 1;
		m_fRatio   = (0 != m_nHeight) ? ((float) m_nWidth) / m_nHeight : 0;
	}

	public void setWidth(int nWidth) {
		m_nWidth = nWidth;
		update();
	}	

	public int getWidth() {
		return m_nWidth;
	}

	public void setHeight(int nHeight) {
		m_nHeight = nHeight;
		update();
	}	

	public int getHeight() {
		return m_nHeight;
	}

	public void setOffsetX(float fX) {
		m_ptOffset.x = fX;
	}

	public void setOffsetY(float fY) {
		m_ptOffset.y = fY;
	}
	
	public Point getOffset() {
		// Returns the stored Point itself, so changing its x or y moves this viewport's offset.
		return m_ptOffset;
	}

	public float getOffsetX() {
		return m_ptOffset.x;
	}

	public float getOffsetY() {
		return m_ptOffset.y;
	}

	public int getHeight2() {
		return m_nHeight2;
	}

	public int getWidth2() {
		return m_nWidth2;
	}
}
