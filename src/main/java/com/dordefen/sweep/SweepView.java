/*
 * Shows a sweep as a walk along an ordered list of edges, each joining two nodes tied to an image.
 * Camera position, direction and FOV are interpolated by m_fCurEdgeFactor in [0,1] along
 * m_oCurEdge, and each frame draws the current image with its neighbours blended in by three
 * shader programs. onSurfaceCreated builds the programs and GPU resources and calls start(), which
 * puts the camera on edge 0. onDrawFrame then smooths the frame time and, holding m_oRenderLock,
 * runs updateScene and drawScene. The same lock guards the state that start, autodriveTo and
 * onSizeChanged touch, and listener events are posted through m_oHandler.
 */
package com.dordefen.sweep;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import com.dordefen.gles.ShaderHelper;
import com.dordefen.voo3d.data.Matrix4;
import com.dordefen.voo3d.data.Matrix4Pool;
import com.dordefen.voo3d.data.Vector3;
import com.dordefen.voo3d.data.Vector3Pool;
import com.dordefen.voo3d.math.VectorMath;
import com.dordefen.voo3d.scenegraph.Camera3D;
import com.dordefen.voo3d.view.Viewport;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class SweepView extends RelativeLayout implements GLSurfaceView.Renderer {
	/**
	 * Count of floats in m_fbAlphaGradient that are uploaded as u_alphaGradient to programs 2 and
	 * 3; it is also the slice width of each gradient strip drawn in drawScene.
	 */
	private int GRADIENT_SIZE;
	private float[] m_aAuxMatrix;
	/**
	 * Edges in path order. The code relies on each edge's m_nIndex matching its list position,
	 * because neighbours are fetched with get(m_nIndex + 1) and get(m_nIndex - 1).
	 */
	ArrayList<Edge> m_aEdges;
	/**
	 * Key edges, indexed by the plain position passed to autodriveTo, which checks that position
	 * against m_oSweep.size().
	 */
	ArrayList<Edge> m_aKeyEdges;
	private boolean m_bAutoDrive;
	/**
	 * Forward direction bits sit in the high nibble and backward bits in the low nibble, as built
	 * by getAvailableDirectionsForEdge.
	 */
	byte m_bAvailableDirections;
	private boolean m_bFastMove;
	boolean m_bFirstDraw;
	private boolean m_bGLViewReady;
	boolean m_bPreloadImagesOnGPU;
	private boolean m_bResumed;
	private boolean m_bStart;
	private float m_fAngleStepX;
	private float m_fAngleStepY;
	private float m_fAutodriveVelocityForward;
	private float m_fAutodriveVelocitySideward;
	/**
	 * Progress along m_oCurEdge: 0 is node 0 and 1 is node 1. updateScene switches to the
	 * neighbouring edge when the value leaves that range.
	 */
	float m_fCurEdgeFactor;
	float m_fCurFOV;
	private float m_fFastMoveVelocityForward;
	private float m_fFastMoveVelocitySideward;
	private float m_fFovStep;
	float m_fMaxFOV;
	private float m_fMinFOV;
	/**
	 * Set to 1 (toward the last edge) or -1 (toward edge 0) by autodriveTo. The edge stepping in
	 * updateScene handles only these two values.
	 */
	private float m_fMoveDirection;
	private FloatBuffer m_fbAlphaGradient;
	private int m_iALoc_3;
	private int m_iAlphaLoc_1;
	private int m_iBLoc_3;
	private int m_iInvGradLoc_2;
	private int m_iMatrixLoc_1;
	private int m_iMatrixLoc_2;
	private int m_iMatrixLoc_3;
	private int m_iP1Loc_2;
	private int m_iP1Loc_3;
	private int m_iP2Loc_2;
	private int m_iP2Loc_3;
	private int m_iPositionLoc_2;
	private int m_iPositionLoc_3;
	private int m_iProg1Id;
	private int m_iProg2Id;
	private int m_iProg3Id;
	private int m_iTexLoc_1;
	private int m_iTexLoc_2;
	private int m_iTexLoc_3;
	private int m_iUVCoordsLoc_1;
	private int m_iUVCoordsLoc_2;
	private int m_iUVCoordsLoc_3;
	private int m_iVertexLoc_1;
	private int m_iVertexLoc_2;
	private int m_iVertexLoc_3;
	/**
	 * Timestamp of the previous frame. A value of 0 makes the next frame use the smoothed delta
	 * instead of a real gap.
	 */
	long m_lastRealTimeMeasurement_ms;
	float m_movAverageDeltaTime_ms;
	private int m_nAutodriveOnStart;
	int m_nCurEdgeIndex;
	int m_nCurrentPosition;
	int m_nHighResSampleSize;
	/**
	 * Last position sent to the listener, so updateScene posts a position event only when the
	 * value changes.
	 */
	private int m_nLastPostedPosition;
	int m_nLowResSampleSize;
	int m_nMaxPosition;
	/**
	 * 0 means normal motion; 1 means updateScene is running the stepped zoom-out animation that
	 * setAutodrive sets up.
	 */
	private int m_nOperation;
	private int m_nZoomCurStep;
	private int m_nZoomSteps;
	private Runnable m_oAutodriveRunnable;
	Bitmap.Config m_oBitmapPreferredConfig;
	Camera3D m_oCamera;
	Edge m_oCurEdge;
	Dordefen m_oCurDordefen;
	private Runnable m_oDirectionsChangedEventRunnable;
	private GLSurfaceView m_oGLView;
	Handler m_oHandler;
	private Runnable m_oImageChangedEventRunnable;
	private FrustumLimiter m_oLimiter;
	private Edge m_oMoveTargetEdge;
	private Runnable m_oPositionChangedEventRunnable;
	Edge m_oPrevEdge;
	/**
	 * Guards edge, camera and image state shared by the GL thread (onDrawFrame, onSurfaceCreated)
	 * and other callers such as start, autodriveTo and onSizeChanged.
	 */
	private Object m_oRenderLock;
	ResourceManager m_oResourceManager;
	private Runnable m_oSetGLViewportRunnable;
	private Runnable m_oStopAutodriveRunnable;
	Sweep m_oSweep;
	OnSweepViewListener m_oSweepViewListener;
	Runnable m_oZoomChangedEventRunnable;
	float m_smoothedDeltaRealTime_ms;
	private String m_strFShader;
	private String m_strVShader1;
	private String m_strVShader2;
	private String m_strVShader3;

	protected SweepView() {
		super(null);
	}
	
	/**
	 * Interpolates an integer position between the current edge's node positions and truncates it.
	 * Nodes at 10 and 20 with factor 0.35 give 13.5, which is stored as 13.
	 */
	void		computeCurrentPosition() {
		m_nCurrentPosition = (int) (
			m_oCurEdge.m_oNode0.m_nPosition + m_fCurEdgeFactor * (
			(float)(m_oCurEdge.m_oNode1.m_nPosition - m_oCurEdge.m_oNode0.m_nPosition)
			));
	}
	/**
	 * Posts the directions event only when the bits change, so the per-frame calls from
	 * updateScene don't flood the listener. With no listener the new bits are still stored.
	 */
	void		computeAvailableDirections() {
		byte bAvailableDirections = getAvailableDirectionsForEdge(m_oCurEdge);
		if (bAvailableDirections != m_bAvailableDirections) {
			m_bAvailableDirections = bAvailableDirections;
			if (m_oSweepViewListener != null)
				m_oHandler.post(m_oDirectionsChangedEventRunnable);
		}
	}
	/**
	 * Builds a direction mask. The first non-zero edge at or after oSrcEdge sets 1 (straight) or
	 * 4/8 (turn, by the sign of m_fAngle01Y) in the high nibble. The first non-zero edge at or
	 * before it sets 2 or 8/4 (signs swapped) in the low nibble. Example: a straight next edge and
	 * a previous turn with a positive angle give (1 << 4) | 8 = 0x18. A forward 8 shifts to 0x80,
	 * which reads as -128 in a byte.
	 */
	private byte	getAvailableDirectionsForEdge(Edge oSrcEdge) {
		byte bAvailableDirections = 0;
		if (oSrcEdge == null)
			return bAvailableDirections;//no output on bad input

		Edge oEdge;
    	int nLastIndex = m_aEdges.size()-1;

    	//find next edge with non-zero value (or last edge in case there is not such edge)
    	oEdge = oSrcEdge;
    	while (oEdge.m_fValue == .0f && oEdge.m_nIndex < nLastIndex)//edges with value of zero have no lengh so it is logical to skip them
    		oEdge = m_aEdges.get(oEdge.m_nIndex+1);//take next edge
    	
		// When the walk ends on the last edge, no forward bit is set.
		if (oEdge.m_nIndex != nLastIndex) {
	    	if (oEdge.m_nType == 1) {
	    		if (oEdge.m_fAngle01Y > 0)
	    			bAvailableDirections = (byte)4;
	    		else
	    		if (oEdge.m_fAngle01Y < 0)
	    			bAvailableDirections = (byte)8;
	    	} else
	    		bAvailableDirections = (byte)1;
		}
		// Shifts now, before the backward bits are ORed into the low nibble.
		bAvailableDirections <<= 4;

    	//find prev edge with non-zero value (or first edge in case there is not such edge)
    	oEdge = oSrcEdge;
    	while (oEdge.m_fValue == .0f && oEdge.m_nIndex > 0)//edges with value of zero have no lengh so it is logical to skip them
    		oEdge = m_aEdges.get(oEdge.m_nIndex-1);//take prev edge

		// Edge 0 adds no backward bit, mirroring the last-edge rule above.
		if (oEdge.m_nIndex != 0) {
	    	if (oEdge.m_nType == 1) {
	    		if (oEdge.m_fAngle01Y > 0)
	    			bAvailableDirections |= (byte)8;
	    		else
	    		if (oEdge.m_fAngle01Y < 0)
	    			bAvailableDirections |= (byte)4;
	    	} else
	    		bAvailableDirections |= (byte)2;
		}

		return bAvailableDirections;
	}
	/**
	 * Does nothing until a sweep is set. m_bStart lets startAutodriveIfNeeded arm the delayed
	 * autodrive once. Order matters under the lock: the viewport is sized first, then edge 0 is
	 * selected, and directions, camera and position are derived from that edge at factor 0.
	 */
	final void start() {
		if (m_oSweep == null) return;
		m_bStart = true;
		synchronized (m_oRenderLock) {
			updateCameraViewport();
			setCurrentEdge(0);
			m_fCurEdgeFactor = 0;
			computeAvailableDirections();
			updateCameraValues();
			computeCurrentPosition();
			startAutodriveIfNeeded();
		}
	}
	/**
	 * Starts from node 0's direction and applies the fraction m_fCurEdgeFactor of the edge's full
	 * turns, first about m_vSide and then about Y. With m_fAngle01Y at 30 and a factor of 0.5, it
	 * rotates 15 about Y. Zero angles skip the rotation.
	 */
	private void	getCurrentCameraDirection(Vector3 vDir) {
		vDir.copy(m_oCurEdge.m_oNode0.m_vDir);
        if (m_oCurEdge.m_fAngle01X != .0f)
			vDir.rotateAxis(m_oCurEdge.m_fAngle01X * m_fCurEdgeFactor, m_oCurEdge.m_vSide);
		if (m_oCurEdge.m_fAngle01Y != .0f)
			vDir.rotateY(m_oCurEdge.m_fAngle01Y * m_fCurEdgeFactor);
	}
	/**
	 * Places the camera at node 0 plus factor times the edge vector m_vV01, and points it the way
	 * getCurrentCameraDirection returns. Both pooled vectors go back to Vector3Pool at the end.
	 */
	final void updateCameraValues() {
		Vector3 ptPos = Vector3Pool.getVector3();
		Vector3 vDir = Vector3Pool.getVector3();

		ptPos.copy(m_oCurEdge.m_oNode0.m_ptPos);
        ptPos.x += m_fCurEdgeFactor * m_oCurEdge.m_vV01.x;
        ptPos.y += m_fCurEdgeFactor * m_oCurEdge.m_vV01.y;
        ptPos.z += m_fCurEdgeFactor * m_oCurEdge.m_vV01.z;
        getCurrentCameraDirection(vDir);
        // FOV is interpolated only when the two nodes differ. The result also becomes m_fMaxFOV,
        // which the zoom-out restores and which the viewport sizing uses for its focal length.
        if (m_oCurEdge.m_oNode0.m_fFOV != m_oCurEdge.m_oNode1.m_fFOV) {
        	float fFOV = m_oCurEdge.m_oNode0.m_fFOV + m_fCurEdgeFactor * (
        		m_oCurEdge.m_oNode1.m_fFOV - m_oCurEdge.m_oNode0.m_fFOV);
        	m_fMaxFOV = fFOV;
        	m_oCamera.setFov(fFOV);
        }
		m_oCamera.setPosition(ptPos.x, ptPos.y, ptPos.z, false);
		m_oCamera.setDirection(vDir.x, vDir.y, vDir.z, true);

		Vector3Pool.returnVector3(ptPos);
		Vector3Pool.returnVector3(vDir);
	}
	/**
	 * Arms autodrive once after start. A negative m_nAutodriveOnStart disables it; otherwise the
	 * value is the postDelayed delay in milliseconds.
	 */
	private void	startAutodriveIfNeeded() {
		if (m_bStart && m_nAutodriveOnStart >= 0) {
			m_bStart = false;
			m_oAutodriveRunnable = new Runnable() {
				@Override
				public void run() {
					// Clears its own reference first, so setAutodrive, reached through
					// autodriveTo, does not try to cancel it. MAX_VALUE asks to drive to the last
					// edge.
					m_oAutodriveRunnable = null;
					autodriveTo(Integer.MAX_VALUE);
				}
			};
			m_oHandler.postDelayed(m_oAutodriveRunnable, m_nAutodriveOnStart);
		}
	}
	/**
	 * Moving to edge 0 forgets the previous edge; any other index keeps the edge being left in
	 * m_oPrevEdge. Image-level work runs only when node 0's image differs from the current one.
	 */
	final void setCurrentEdge(int index) {
		m_oPrevEdge = index == 0 ? null : m_oCurEdge;
		m_oCurEdge = m_aEdges.get(index);
		m_nCurEdgeIndex = index;
		if (m_oCurDordefen != m_oCurEdge.m_oNode0.m_oDordefen)
			setCurrentDordefen(m_oCurEdge.m_oNode0.m_oDordefen);
	}
	/**
	 * On an image change, refreshes the frustum limits and posts the image event 16 ms later. When
	 * textures are not all preloaded, it hands the image to the resource manager. It then refills
	 * the render matrices for the image and its neighbours.
	 */
	private void	setCurrentDordefen(Dordefen oDordefen) {
		m_oCurDordefen = oDordefen;
		m_oLimiter.UpdateFrustum(m_oCamera);
		m_oHandler.postDelayed(m_oImageChangedEventRunnable, 16);
		if (!m_bPreloadImagesOnGPU)
			m_oResourceManager.setCurrentDordefen(m_oCurDordefen);
		fillRenderMatrices();
	}
    /**
     * Sets the camera viewport to the whole view and lets updateGLViewport fit it to the sweep.
     * Passing true queues glViewport to the GL thread, because callers such as onSizeChanged run
     * outside it.
     */
    private void	updateCameraViewport() {
    	int clientWidth = getWidth();
    	int clientHeight = getHeight();
    	
		Viewport oViewport = m_oCamera.getViewport();
		oViewport.setOffsetX(0);
		oViewport.setOffsetY(0);
		oViewport.setWidth(clientWidth);
		oViewport.setHeight(clientHeight);
		m_oCamera.setViewport(oViewport);
		updateGLViewport(true);
    }
	/**
	 * Fits the drawable area to the view. The image is scaled to fit, a focal length comes from
	 * its scaled height at m_fMaxFOV, and the current FOV decides how much of the view is used.
	 * Example with a 1000x500 view, a 2000x1000 image and a 4:3 sweep: scale 0.5 gives a scaled
	 * height of 500. At the maximum FOV the draw height is 500 and the width is 500*1.333*500/500
	 * = 666, so the offsets are 167 and 0. A smaller FOV shrinks nDrawHeight and so widens
	 * nDrawWidth, up to the view width.
	 */
	private void	updateViewportForCamera(Camera3D oCamera) {
		Viewport oViewport = oCamera.getViewport();

		int clientWidth = getWidth();
		int clientHeight = getHeight();
		float fFOV = oCamera.getFov();
		
		// Without a sweep, the viewport keeps whatever was set before.
		if (m_oSweep == null) return;

		float fScaleX = (float)clientWidth / (float)m_oSweep.m_nImageWidth;
		float fScaleY = (float)clientHeight / (float)m_oSweep.m_nImageHeight;
		float fScale = Math.min(fScaleX, fScaleY);
		int nScaledImageWidth = (int)(m_oSweep.m_nImageWidth * fScale);
		int nScaledImageHeight = (int)(m_oSweep.m_nImageHeight * fScale);

		float fSweepAspect = (float)m_oSweep.m_nWidth / (float)m_oSweep.m_nHeight;
		float fClientAspect = (float)clientWidth / (float)clientHeight;

		float fFocalLength = (float)nScaledImageHeight * .5f / (float)Math.tan(.5d * Math.toRadians(m_fMaxFOV));
		
		int nDrawWidth, nDrawHeight;

    	// A sweep narrower than the view fills the full height and grows in width as FOV narrows.
    	// A wider sweep fills the full width and grows in height.
    	if (fSweepAspect < fClientAspect) {
    		nDrawHeight = (int)(fFocalLength * 2f * (float)Math.tan(.5d * Math.toRadians(fFOV)));
    		nDrawWidth = (int)(clientHeight * fSweepAspect * clientHeight / nDrawHeight);
    		nDrawWidth = Math.min(clientWidth, nDrawWidth);
			nDrawHeight = clientHeight;
    	} else {
    		nDrawWidth = (int)(fFocalLength * 2f * (float)Math.tan(.5d * Math.toRadians(fFOV)) * fSweepAspect);
    		nDrawHeight = (int)(clientWidth * clientWidth / (nDrawWidth * fSweepAspect));
    		nDrawHeight = Math.min(clientHeight, nDrawHeight);
    		nDrawWidth = clientWidth;
			
    	}
    	// Centres the drawable area in the view.
    	int nOffsetX = (clientWidth-nDrawWidth) / 2;
		int nOffsetY = (clientHeight-nDrawHeight) / 2;

		oViewport.setOffsetX(nOffsetX);
		oViewport.setOffsetY(nOffsetY);
		oViewport.setWidth(nDrawWidth);
		oViewport.setHeight(nDrawHeight);

		oCamera.updatePerspectiveProjection();
	}
	/**
	 * Issues no GL call until onSurfaceCreated sets m_bGLViewReady; onSurfaceCreated then
	 * reapplies the viewport when a sweep is set. true queues glViewport to the GL thread, while
	 * false issues it at once and so needs a current GL context on the calling thread.
	 */
	final void updateGLViewport(boolean bQueueEvent) {
		updateViewportForCamera(m_oCamera);

		if (m_bGLViewReady) {
			if (bQueueEvent)
				m_oGLView.queueEvent(m_oSetGLViewportRunnable);
			else
				setGLViewport(m_oCamera.getViewport());
		}
	}
	final void setGLViewport(Viewport oViewport) {
		GLES20.glViewport(
			(int)oViewport.getOffsetX(), (int)oViewport.getOffsetY(),
			oViewport.getWidth(), oViewport.getHeight());
	}

    /**
     * Autodrive is possible only while the position is below m_nMaxPosition, and returns false
     * when there is no sweep.
     */
    public boolean hasAutodrive() {
		return m_oSweep != null ? m_nCurrentPosition < m_nMaxPosition : false;
	}
	/**
	 * Sets a move target and starts autodrive. The sentinels are MAX_VALUE-1 for the next key
	 * edge, MIN_VALUE+1 for the previous key edge, MAX_VALUE for the last edge and MIN_VALUE for
	 * the first edge. Any other value indexes m_aKeyEdges. Returns false when no move is needed. A
	 * sentinel used while already at that end falls through to the range check and returns false
	 * there.
	 */
	public boolean autodriveTo(int pos) {
		if (m_oSweep == null) return false;
		synchronized (m_oRenderLock) {

    	Edge oStartEdge = m_aEdges.get(0); 
    	Edge oEndEdge = m_aEdges.get(m_aEdges.size()-1); 

		if (pos == Integer.MAX_VALUE - 1 && m_oCurEdge != oEndEdge) {
	    	m_fMoveDirection = 1;
			m_oMoveTargetEdge = getNextKeyEdge(m_oCurEdge);
    	} else 
		if (pos == Integer.MIN_VALUE + 1 && m_oCurEdge != oStartEdge) {
	    	m_fMoveDirection = -1;
			m_oMoveTargetEdge = getPrevKeyEdge(m_oCurEdge);
    	} else 
		if (pos == Integer.MAX_VALUE && m_oCurEdge != oEndEdge) {
	    	m_fMoveDirection = 1;
			m_oMoveTargetEdge = oEndEdge;
    	} else 
		if (pos == Integer.MIN_VALUE && m_oCurEdge != oStartEdge) {
	    	m_fMoveDirection = -1;
			m_oMoveTargetEdge = oStartEdge;
    	} else {
    		if (pos < 0 || pos >= m_oSweep.size())
    			return false;
	    	Edge oTargetEdge = m_aKeyEdges.get(pos);
	    	if (oTargetEdge == m_oCurEdge)
	    		return false;
	    	// Direction comes from the edge indexes; equal edges were already rejected above.
	    	m_fMoveDirection = oTargetEdge.m_nIndex <= m_oCurEdge.m_nIndex ? -1f : 1f;
			m_oMoveTargetEdge = oTargetEdge;
    	}
    	// Covers a chosen target that is the current edge, and leaves no target set.
    	if (m_oMoveTargetEdge == m_oCurEdge) {
    		m_oMoveTargetEdge = null;
    		return false;
    	}
    	setAutodrive(true);
    	return true;
		}
	}
	/**
	 * Scans forward for the next key edge and stops at the last edge if none is marked. From index
	 * 3 with the next key at 6, it returns edge 6. Returns null only when oEdge is already at or
	 * past the last index.
	 */
	private Edge	getNextKeyEdge(Edge oEdge) {
		Edge oNextKeyEdge = null;
    	int nEdgeCount = m_aEdges.size();
    	if (oEdge.m_nIndex >= nEdgeCount-1)
    		return oNextKeyEdge;
    	int index = oEdge.m_nIndex;
    	do {
    		oNextKeyEdge = m_aEdges.get(++index);
    	} while (index < nEdgeCount-1 && oNextKeyEdge.m_bKeyEdge == false);
    	return oNextKeyEdge;
	}

	/**
	 * Mirror of getNextKeyEdge: scans backward and stops at edge 0, returning null only for index
	 * 0 or below.
	 */
	private Edge	getPrevKeyEdge(Edge oEdge) {
		Edge oPrevKeyEdge = null;
    	if (oEdge.m_nIndex <= 0)
    		return oPrevKeyEdge;
    	int index = oEdge.m_nIndex;
    	do {
    		oPrevKeyEdge = m_aEdges.get(--index);
    	} while (index > 0 && oPrevKeyEdge.m_bKeyEdge == false);
    	return oPrevKeyEdge;
	}
	/**
	 * Cancels any pending start-time autodrive first. Starting autodrive while zoomed in sets up a
	 * 12-frame animation back to m_fMaxFOV and toward the route direction, with per-step FOV and
	 * angle deltas converted to degrees by 180/pi. The listener hears about autodrive only when
	 * the flag actually flips.
	 */
	final void setAutodrive(boolean bAutodrive) {
		if (m_oAutodriveRunnable != null) {
			m_oHandler.removeCallbacks(m_oAutodriveRunnable);
			m_oAutodriveRunnable = null;
		}
		if (bAutodrive && !m_bAutoDrive && hasAutodrive()) {
			if (m_fCurFOV != m_fMaxFOV) {
		    	m_fCurFOV = m_fMaxFOV;
	    		m_nZoomSteps = 12;
	    		m_fFovStep = (m_fMaxFOV - m_oCamera.getFov()) / (float)m_nZoomSteps;
	    		Vector3 vDstDir = Vector3Pool.getVector3();
	    		getCurrentCameraDirection(vDstDir);
	    		m_fAngleStepX = m_oCamera.m_vOut.getAngle(vDstDir, m_oCamera.m_vSide) * 57.295776f / (float)m_nZoomSteps;
	    		m_fAngleStepY = m_oCamera.m_vOut.getAngle(vDstDir, VectorMath.UNIT_Y) * 57.295776f / (float)m_nZoomSteps;
				Vector3Pool.returnVector3(vDstDir);
				//mark state for rendering loop
		        m_nZoomCurStep = 0;
			    m_nOperation = 1;
			    // m_fCurFOV is already set to the maximum here, so the zoom event reflects the
			    // target state.
			    if (m_oSweepViewListener != null)
			    	m_oSweepViewListener.onZoomStateChanged(m_fCurFOV == m_fMinFOV);
			}
		}
		if (m_oSweepViewListener != null && bAutodrive != m_bAutoDrive)
			m_oSweepViewListener.onAutodriveStateChanged(bAutodrive);
		m_bAutoDrive = bAutodrive;
	}
	/**
	 * Runs once per frame under m_oRenderLock. It either advances the camera along edges or plays
	 * one step of the zoom animation, then posts a position event if the position changed.
	 */
	private void updateScene() {
		if (m_nOperation == 0) {//no zoom animation in progress
			// Converts the smoothed frame time into seconds, so velocities are per second: 2
			// units/s over 16 ms gives 0.032.
			float fFactor = m_smoothedDeltaRealTime_ms / 1000f;
			if ((m_bFastMove || m_bAutoDrive) && m_oCurEdge != null) {
				Edge oPrevEdge = null;
				float fPrevEdgeFactor = .0f;
				int nEdgeCount = m_aEdges.size()-1;        	
				// Velocity is chosen by the type of the edge reached after skipping, so
				// zero-length edges must be passed first.
				while (m_oCurEdge.m_fValue == .0f && m_oCurEdge != m_oMoveTargetEdge) {//edges of zero length can not be used to limit motion
					//skip them
					if (m_fMoveDirection == 1 && m_nCurEdgeIndex < nEdgeCount) {
						setCurrentEdge(m_nCurEdgeIndex+1);
						m_fCurEdgeFactor = .0f;
					} else
					if (m_fMoveDirection == -1 && m_nCurEdgeIndex > 0) {
						setCurrentEdge(m_nCurEdgeIndex-1);
						m_fCurEdgeFactor = 1f;
					}
				}
				float fVelocity = .0f;
				// Fast move takes priority over autodrive. Edge type 0 uses the forward speed and
				// other types use the sideward speed.
				if (m_bFastMove)
					fVelocity = m_oCurEdge.m_nType == 0 ? m_fFastMoveVelocityForward : m_fFastMoveVelocitySideward;
				else
				if (m_bAutoDrive)
					fVelocity = m_oCurEdge.m_nType == 0 ? m_fAutodriveVelocityForward : m_fAutodriveVelocitySideward;
				float fValue = m_fMoveDirection * fVelocity * fFactor;
				// Spends the frame's distance across edges. The factor advances by distance over
				// edge length, and any overshoot carries into the next edge. Example going
				// forward: edge length 10, factor 0.98 and distance 0.5 give 1.03, so the view
				// moves to the next edge and the carry (1.03 - 1) * 10 = 0.3 is applied there.
				while (fValue != .0f) {
					while (m_oCurEdge.m_fValue == .0f && m_oCurEdge != m_oMoveTargetEdge) {//edges of zero length can not be used to limit motion
						//skip them
						if (m_fMoveDirection == 1 && m_nCurEdgeIndex < nEdgeCount) {
							setCurrentEdge(m_nCurEdgeIndex+1);
							m_fCurEdgeFactor = .0f;
						} else
						if (m_fMoveDirection == -1 && m_nCurEdgeIndex > 0) {
							setCurrentEdge(m_nCurEdgeIndex-1);
							m_fCurEdgeFactor = 1f;
						}
					}
					// Arriving on the target edge pins the view at that edge's start and also ends
					// fast move.
					if (m_oCurEdge == m_oMoveTargetEdge) {
						m_fCurEdgeFactor = .0f;
						if (m_bAutoDrive)
							//post message that autodrive should stop to avoid update breaking in the middle of current update
							m_oHandler.post(m_oStopAutodriveRunnable);
						m_bFastMove = false;
						fValue = .0f;
						break;
						
					}
					// Carry is kept only between edges of the same type. Crossing between types
					// drops it, so the new edge starts exactly at its end point.
					if (oPrevEdge != null) {
						if (oPrevEdge.m_nType == m_oCurEdge.m_nType && m_fMoveDirection == 1)
							fValue = (fPrevEdgeFactor - 1f) * oPrevEdge.m_fValue;
						else
						if (oPrevEdge.m_nType == m_oCurEdge.m_nType && m_fMoveDirection == -1)
							fValue = fPrevEdgeFactor * oPrevEdge.m_fValue;
						else
							fValue = .0f;//discard leftover value
					}
					// The skip loop above leaves m_fValue non-zero here, since the target edge
					// breaks out before this line.
					m_fCurEdgeFactor += fValue / m_oCurEdge.m_fValue;
					if (m_fMoveDirection == 1 && m_fCurEdgeFactor > 1.0f ) {
						fPrevEdgeFactor = m_fCurEdgeFactor;
						oPrevEdge = m_oCurEdge;
						setCurrentEdge(m_nCurEdgeIndex+1);
						m_fCurEdgeFactor = .0f;
					} else
					if (m_fMoveDirection == -1 && m_fCurEdgeFactor < 0.0f ) {
						fPrevEdgeFactor = m_fCurEdgeFactor;
						oPrevEdge = m_oCurEdge;
						setCurrentEdge(m_nCurEdgeIndex-1);
						m_fCurEdgeFactor = 1f;
					} else
						fValue = .0f;
				}//while (fValue != .0f)
				// Derived state is refreshed once, after all edge changes of the frame.
				computeAvailableDirections();
				updateCameraValues();
				computeCurrentPosition();
			}
		} else
		if (m_nOperation == 1) {//animate back to the max FOV
        	// After m_nZoomSteps frames the animation ends and normal motion resumes on the next
        	// frame. Each step widens the FOV, resizes the viewport directly (this runs inside
        	// onDrawFrame), and turns the camera by the per-step angles converted back to radians.
        	if (m_nZoomCurStep == m_nZoomSteps)
        		m_nOperation = 0;
        	else {
        		m_oCamera.addFov(m_fFovStep);
        		updateGLViewport(false);
        		Vector3 vDir = Vector3Pool.getVector3();
        		vDir.copy(m_oCamera.m_vOut);
        		vDir.rotateAxis(m_fAngleStepX * 0.017453292f, m_oCamera.m_vSide);
        		vDir.rotateAxis(m_fAngleStepY * 0.017453292f, VectorMath.UNIT_Y);
        		m_oCamera.setDirection(vDir.x, vDir.y, vDir.z, true);
        		Vector3Pool.returnVector3(vDir);
        		++m_nZoomCurStep;
        	}
    	}
		// Skips events until an image is current, and posts rather than calls, so the listener
		// runs from m_oHandler.
		if (m_oCurDordefen != null && m_nCurrentPosition != m_nLastPostedPosition) {
	        m_oHandler.postDelayed(m_oPositionChangedEventRunnable, 2);
			m_nLastPostedPosition = m_nCurrentPosition;
		}
	}
	/**
	 * Draws one image with program 1 at a uniform alpha. It prefers the high-res texture and draws
	 * nothing when neither texture exists. When fM is given, it is a model matrix combined with
	 * the camera view-projection, and the same matrix feeds Clip to pick the visible slices.
	 */
	public void drawDordefenWithAlpha(Dordefen oDordefen, float fAlpha, float[] fM) {
		GLES20.glUseProgram(m_iProg1Id);

		int textureID = oDordefen.m_nHighResTextureID != 0 ? oDordefen.m_nHighResTextureID : oDordefen.m_nLowResTextureID;
		if (textureID != 0) {
			int nClip;
			if (fM != null) {
				Matrix.multiplyMM(m_aAuxMatrix, 0, m_oCamera.m_aVPMatrix, 0, fM, 0);
				GLES20.glUniformMatrix4fv(m_iMatrixLoc_1, 1, false, m_aAuxMatrix, 0);
				nClip = m_oSweep.m_oGeometry.Clip(m_aAuxMatrix);
			} else {
				GLES20.glUniformMatrix4fv(m_iMatrixLoc_1, 1, false, m_oCamera.m_aVPMatrix, 0);
				nClip = m_oSweep.m_oGeometry.Clip(m_oCamera.m_aVPMatrix);
			}

			GLES20.glUniform1f(m_iAlphaLoc_1, fAlpha);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
			GLES20.glUniform1i(m_iTexLoc_1, 0);
			
			// Each vertex is 24 bytes: one float at offset 0 (read by programs 2 and 3 as
			// a_position), xyz at 4 and uv at 16.
			GLES20.glEnableVertexAttribArray(m_iVertexLoc_1);
			GLES20.glVertexAttribPointer(m_iVertexLoc_1, 3, GLES20.GL_FLOAT, false, 24, 4);    

			GLES20.glEnableVertexAttribArray(m_iUVCoordsLoc_1);
			GLES20.glVertexAttribPointer(m_iUVCoordsLoc_1, 2, GLES20.GL_FLOAT, false, 24, 16);

			//clip result packs the first visible slice in the low 16 bits and the last one in the high bits
			int nStart = nClip & 0xFFFF;
			int nEnd = nClip >> 16;
			((Buffer) m_oSweep.m_oGeometry.m_sbIndices).position(nStart * 2);
			// Index buffer positions count shorts, and each slice adds two strip indices. Slices 5
			// to 9 start at index 10 and draw 10 indices.
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, (nEnd-nStart+1) * 2, GLES20.GL_UNSIGNED_SHORT, m_oSweep.m_oGeometry.m_sbIndices);
		}
	}

	/**
	 * Draws an image's overlap band during a turn with program 3. It passes a linear alpha ramp
	 * (alpha = a * slice + b between u_p1 and u_p2) and draws every visible slice. Turn direction
	 * 1 puts the band at the high slice end; any other value puts it at slice 0.
	 */
	public void drawTransitionOverlappingArea(Dordefen oDordefen, float fFactor, Transition oTransition) {
		GLES20.glUseProgram(m_iProg3Id);

		int textureID = oDordefen.m_nHighResTextureID != 0 ? oDordefen.m_nHighResTextureID : oDordefen.m_nLowResTextureID;
		if (textureID != 0) {
			GLES20.glUniformMatrix4fv(m_iMatrixLoc_3, 1, false, m_oCamera.m_aVPMatrix, 0);
			int nClip = m_oSweep.m_oGeometry.Clip(m_oCamera.m_aVPMatrix);

			int nSlices = m_oSweep.m_oGeometry.m_nSlices;
			// Overlap is rounded up to whole slices, so 4.2 becomes 5.
			int nOverlappingAreaWidth = (int)Math.ceil(oTransition.m_fOverlapping);
			
			float fAlpha1, fAlpha2;

			int nStart, nEnd;
			float THRESHOLD_1 = 0.5f, THRESHOLD_2 = 0.5f;
			// For direction 1, the nEnd side of the ramp fades to 0 while fFactor goes from 0 to
			// 0.5, then the nStart side fades over 0.5 to 1. The other direction fades nStart
			// first, then nEnd.
			if (oTransition.m_fTurnDirection == 1) {
				nStart = nSlices+1 - nOverlappingAreaWidth;
    			nEnd = nSlices+1;
    			if (fFactor <= THRESHOLD_1) {
    				fAlpha1 = 1f;
    				fAlpha2 = 1f - fFactor/THRESHOLD_1;
    			} else
    			if (fFactor > THRESHOLD_1 && fFactor <= THRESHOLD_2) {
    				fAlpha1 = 1f;
    				fAlpha2 = 0f;
    			}
    			else  {
    				fAlpha1 = 1f - (fFactor - THRESHOLD_2)/(1f - THRESHOLD_2);
    				fAlpha2 = 0f;
    			}
    		} else {
    			nStart = 0;
    			nEnd = nOverlappingAreaWidth-1;
    			if (fFactor <= THRESHOLD_1) {
    				fAlpha1 = 1f - fFactor/THRESHOLD_1;
    				fAlpha2 = 1f;
    			} else
    			if (fFactor > THRESHOLD_1 && fFactor <= THRESHOLD_2) {
    				fAlpha1 = 0f;
    				fAlpha2 = 1f;
    			}
    			else 
    			{
    				fAlpha1 = 0f;
    				fAlpha2 = 1f - (fFactor - THRESHOLD_2)/(1f - THRESHOLD_2);
    			}
    		}
			//linear alpha ramp over the overlapping slices: alpha = a * slice + b
			float a = (fAlpha2 - fAlpha1)/(float)(nEnd - nStart); 
			// Example: 40 slices, overlap 4.2, direction 1 and fFactor 0.25 give slices 36 to 41
			// and alphas 1 and 0.5. That makes a = -0.5 / 5 = -0.1 and b = 1 + 3.6 = 4.6, so slice
			// 36 gets 1 and slice 41 gets 0.5.
			float b = fAlpha1 - a * (float)nStart;
			GLES20.glUniform1i(m_iP1Loc_3, nStart);
			GLES20.glUniform1i(m_iP2Loc_3, nEnd);
			GLES20.glUniform1f(m_iALoc_3, a);
			GLES20.glUniform1f(m_iBLoc_3, b);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
			GLES20.glUniform1i(m_iTexLoc_3, 0);

			GLES20.glEnableVertexAttribArray(m_iPositionLoc_3);
			GLES20.glVertexAttribPointer(m_iPositionLoc_3, 1, GLES20.GL_FLOAT, false, 24, 0);

			GLES20.glEnableVertexAttribArray(m_iVertexLoc_3);
			GLES20.glVertexAttribPointer(m_iVertexLoc_3, 3, GLES20.GL_FLOAT, false, 24, 4);    

			GLES20.glEnableVertexAttribArray(m_iUVCoordsLoc_3);
			GLES20.glVertexAttribPointer(m_iUVCoordsLoc_3, 2, GLES20.GL_FLOAT, false, 24, 16);

			// nStart and nEnd are reused for the draw range once the ramp uniforms are set.
			nStart = nClip & 0xFFFF;
			nEnd = nClip >> 16;
			((Buffer) m_oSweep.m_oGeometry.m_sbIndices).position(nStart * 2);
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, (nEnd-nStart+1) * 2, GLES20.GL_UNSIGNED_SHORT, m_oSweep.m_oGeometry.m_sbIndices);
		}
	}

	/**
	 * Draws an image with program 2, passing nP1, nP2 and the direction flag as u_p1, u_p2 and
	 * u_inverseGradient. The drawn range extends 12 slices past them: backward from nP1 when
	 * inverted, forward from nP2 otherwise.
	 */
	public void drawAlphaGradientStrip(Dordefen oDordefen, float[] fM, int nP1, int nP2, int nInverseGradient) {
		GLES20.glUseProgram(m_iProg2Id);

		int textureID = oDordefen.m_nHighResTextureID != 0 ? oDordefen.m_nHighResTextureID : oDordefen.m_nLowResTextureID;
		if (textureID != 0) {
			Matrix.multiplyMM(m_aAuxMatrix, 0, m_oCamera.m_aVPMatrix, 0, fM, 0);
			GLES20.glUniformMatrix4fv(m_iMatrixLoc_2, 1, false, m_aAuxMatrix, 0);
			GLES20.glUniform1i(m_iP1Loc_2, nP1);
			GLES20.glUniform1i(m_iP2Loc_2, nP2);
			GLES20.glUniform1i(m_iInvGradLoc_2, nInverseGradient);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
			GLES20.glUniform1i(m_iTexLoc_2, 0);
			
			GLES20.glEnableVertexAttribArray(m_iPositionLoc_2);
			GLES20.glVertexAttribPointer(m_iPositionLoc_2, 1, GLES20.GL_FLOAT, false, 24, 0);

			GLES20.glEnableVertexAttribArray(m_iVertexLoc_2);
			GLES20.glVertexAttribPointer(m_iVertexLoc_2, 3, GLES20.GL_FLOAT, false, 24, 4);    

			GLES20.glEnableVertexAttribArray(m_iUVCoordsLoc_2);
			GLES20.glVertexAttribPointer(m_iUVCoordsLoc_2, 2, GLES20.GL_FLOAT, false, 24, 16);

			// Example: nP1 30, nP2 34, inverted, draws slices 18 to 34, starting at index position
			// 36 with 34 indices.
			if (nInverseGradient == 1)
				nP1 -= 12;
			else
				nP2 += 12;
			((Buffer) m_oSweep.m_oGeometry.m_sbIndices).position(nP1 * 2);
			GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, (nP2-nP1+1) * 2, GLES20.GL_UNSIGNED_SHORT, m_oSweep.m_oGeometry.m_sbIndices);
		}
	}
	/**
	 * The first frame after m_bResumed is set resizes the viewport and, when zoomed, re-checks the
	 * frustum limits. Type 0 with a transition draws the current image and blends the next one in
	 * at an alpha equal to the edge factor. Other types with a transition draw the next image and
	 * overlay the current image's overlap band. Other types without a transition draw the current
	 * image plus gradient strips of rotation neighbours.
	 */
	private void	drawScene(GL10 gl) {
		if (m_bResumed == true && m_oSweep != null) {
			updateCameraViewport();
			if (m_oCurDordefen != null && m_fCurFOV != m_fMaxFOV)
				m_oLimiter.TestLimits(m_oCamera, m_oCurDordefen);
			m_bResumed = false;
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		if (m_oCurEdge != null) {
			Dordefen oDordefen0 = m_oCurEdge.m_oNode0.m_oDordefen;
			Dordefen oDordefen1 = m_oCurEdge.m_oNode1.m_oDordefen;
			if (m_oCurEdge.m_nType == 0) {
				if (m_oCurEdge.m_oTransition != null) {
					drawDordefenWithAlpha(oDordefen0, 1f, null);
					//blending cur->next boundary
					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); //alpha
					drawDordefenWithAlpha(oDordefen1, m_fCurEdgeFactor, oDordefen1.m_fRenderMatrix);//blend next
					GLES20.glDisable(GLES20.GL_BLEND);
				}
				else
					drawDordefenWithAlpha(oDordefen0, 1f, null);
			} else {
				if (m_oCurEdge.m_oTransition != null) {
					drawDordefenWithAlpha(oDordefen1, 1f, oDordefen1.m_fRenderMatrix);
					//blending cur->prev boundary
					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); //alpha
					drawTransitionOverlappingArea(oDordefen0, m_fCurEdgeFactor, m_oCurEdge.m_oTransition);
					GLES20.glDisable(GLES20.GL_BLEND);
				} else {
					drawDordefenWithAlpha(oDordefen0, 1f, null);
					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); //alpha
					int nSlices = m_oSweep.m_oGeometry.m_nSlices;
					// Index 1 of m_aTransitions is read as the previous transition and index 0 as
					// the next, the same way fillRenderMatrices reads them. Only rotations add a
					// strip.
					Transition oPrevTransition = m_oCurDordefen.m_aTransitions[1];
					Dordefen oDordefen = null;
					if (oPrevTransition != null && oPrevTransition.isRotation())
						oDordefen = oPrevTransition.m_aVoovios[0];
					if (oDordefen != null) {
						// Each strip is GRADIENT_SIZE slices wide at one edge of the overlap: on
						// the left it starts at nSlices - overlap, on the right it ends at the
						// overlap width. A positive angle means left here, but a negative one
						// means left for the next transition below.
						boolean bLeftSide = oPrevTransition.getRotationAngle() > .0f;
						int nOverlappingAreaWidth = (int)Math.ceil(oPrevTransition.m_fOverlapping);
						int nStart, nEnd;
						if (bLeftSide) {
							nStart = nSlices - nOverlappingAreaWidth;
							nEnd = nStart + GRADIENT_SIZE;
						} else {
							nEnd = nOverlappingAreaWidth;
							nStart = nEnd - GRADIENT_SIZE;
						}
						drawAlphaGradientStrip(oDordefen, oDordefen.m_fRenderMatrix, nStart, nEnd, bLeftSide ? 1 : 0);
					}
					
					oDordefen = null;
					Transition oNextTransition = m_oCurDordefen.m_aTransitions[0];
					if (oNextTransition != null && oNextTransition.isRotation())
						oDordefen = oNextTransition.m_aVoovios[1];
					if (oDordefen != null) {
						boolean bLeftSide = oNextTransition.getRotationAngle() < .0f;
						int nOverlappingAreaWidth = (int)Math.ceil(oNextTransition.m_fOverlapping);
						int nStart, nEnd;
						if (bLeftSide) {
							nStart = nSlices - nOverlappingAreaWidth;
							nEnd = nStart + GRADIENT_SIZE;
						} else {
							nEnd = nOverlappingAreaWidth;
							nStart = nEnd - GRADIENT_SIZE;
						}
						drawAlphaGradientStrip(oDordefen, oDordefen.m_fRenderMatrix, nStart, nEnd, bLeftSide ? 1 : 0);
					}

					GLES20.glDisable(GLES20.GL_BLEND);
				}
			}//if (m_oCurEdge.m_nType == 0)
			// On the first draw after start, seeds the frame-time averages with 17.5 ms and zeroes
			// the last timestamp, so the next frame uses the seed instead of the real gap.
			// onSweepReady is posted 16 ms later, once.
			if (m_bFirstDraw) {
				m_smoothedDeltaRealTime_ms = 17.5f;
				m_movAverageDeltaTime_ms = m_smoothedDeltaRealTime_ms;
				m_lastRealTimeMeasurement_ms = 0;
			
				if (m_oSweepViewListener != null)
					m_oHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								m_oSweepViewListener.onSweepReady();
							}
					} , 16);
				m_bFirstDraw = false;
			}
		}
	}
	/**
	 * The current image gets identity. Each neighbour reached through a transition gets that
	 * transition's matrix (m_aTR0[1] for index 0, m_aTR1[0] for index 1), which drawScene passes
	 * as the model matrix.
	 */
	private void	fillRenderMatrices() {
		Matrix4 oTempMatrix = Matrix4Pool.getMatrix4();
		oTempMatrix.identity();
		oTempMatrix.FillArray(m_oCurDordefen.m_fRenderMatrix);
		Matrix4Pool.returnMatrix4(oTempMatrix);

		Transition oNextTransition = m_oCurDordefen.m_aTransitions[0];
		if (oNextTransition != null)
			oNextTransition.m_aTR0[1].m_oM.FillArray(oNextTransition.m_aVoovios[1].m_fRenderMatrix);
		Transition oPrevTransition = m_oCurDordefen.m_aTransitions[1];
		if (oPrevTransition != null)
			oPrevTransition.m_aTR1[0].m_oM.FillArray(oPrevTransition.m_aVoovios[0].m_fRenderMatrix);
	}

	/**
	 * Runs on the GL thread when the context is created. It compiles three programs sharing one
	 * fragment shader and caches their attribute and uniform locations. The alpha gradient is
	 * uploaded once per program, which needs glUseProgram first because glUniform writes to the
	 * program in use.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glFrontFace(GLES20.GL_CCW);
		GLES20.glClearColor(.0f, .0f, .0f, 1f);

		m_iProg1Id = ShaderHelper.LoadProgram(m_strVShader1, m_strFShader);
		m_iVertexLoc_1 = GLES20.glGetAttribLocation(m_iProg1Id, "a_vertex");
		m_iUVCoordsLoc_1 = GLES20.glGetAttribLocation(m_iProg1Id, "a_uvcoords");
		m_iMatrixLoc_1 = GLES20.glGetUniformLocation(m_iProg1Id, "u_MVPMatrix");
		m_iAlphaLoc_1 = GLES20.glGetUniformLocation(m_iProg1Id, "u_alpha");
		m_iTexLoc_1 = GLES20.glGetUniformLocation(m_iProg1Id, "u_texId");

		m_iProg2Id = ShaderHelper.LoadProgram(m_strVShader2, m_strFShader);
		m_iPositionLoc_2 = GLES20.glGetAttribLocation(m_iProg2Id, "a_position");
		m_iVertexLoc_2 = GLES20.glGetAttribLocation(m_iProg2Id, "a_vertex");
		m_iUVCoordsLoc_2 = GLES20.glGetAttribLocation(m_iProg2Id, "a_uvcoords");
		m_iMatrixLoc_2 = GLES20.glGetUniformLocation(m_iProg2Id, "u_MVPMatrix");
		m_iP1Loc_2 = GLES20.glGetUniformLocation(m_iProg2Id, "u_p1");
		m_iP2Loc_2 = GLES20.glGetUniformLocation(m_iProg2Id, "u_p2");
		m_iInvGradLoc_2 = GLES20.glGetUniformLocation(m_iProg2Id, "u_inverseGradient");
		m_iTexLoc_2 = GLES20.glGetUniformLocation(m_iProg2Id, "u_texId");
		GLES20.glUseProgram(m_iProg2Id);
		int iAlphaGradientLoc = GLES20.glGetUniformLocation(m_iProg2Id, "u_alphaGradient");
		GLES20.glUniform1fv(iAlphaGradientLoc, GRADIENT_SIZE, m_fbAlphaGradient);

		m_iProg3Id = ShaderHelper.LoadProgram(m_strVShader3, m_strFShader);
		m_iPositionLoc_3 = GLES20.glGetAttribLocation(m_iProg3Id, "a_position");
		m_iVertexLoc_3 = GLES20.glGetAttribLocation(m_iProg3Id, "a_vertex");
		m_iUVCoordsLoc_3 = GLES20.glGetAttribLocation(m_iProg3Id, "a_uvcoords");
		m_iMatrixLoc_3 = GLES20.glGetUniformLocation(m_iProg3Id, "u_MVPMatrix");
		m_iP1Loc_3 = GLES20.glGetUniformLocation(m_iProg3Id, "u_p1");
		m_iP2Loc_3 = GLES20.glGetUniformLocation(m_iProg3Id, "u_p2");
		m_iALoc_3 = GLES20.glGetUniformLocation(m_iProg3Id, "u_a");
		m_iBLoc_3 = GLES20.glGetUniformLocation(m_iProg3Id, "u_b");
		m_iTexLoc_3 = GLES20.glGetUniformLocation(m_iProg3Id, "u_texId");
		GLES20.glUseProgram(m_iProg3Id);
		iAlphaGradientLoc = GLES20.glGetUniformLocation(m_iProg3Id, "u_alphaGradient");
		GLES20.glUniform1fv(iAlphaGradientLoc, GRADIENT_SIZE, m_fbAlphaGradient);

		// Under the lock, marks GL ready and rebuilds GPU resources for the sweep. A view with no
		// current image starts from edge 0; otherwise the viewport and the resource manager are
		// restored for the existing image.
		synchronized (m_oRenderLock) {
			m_bGLViewReady = true;
			if (m_oSweep != null) {
				m_oSweep.m_oGeometry.CreateVertexBuffer();
				if (m_bPreloadImagesOnGPU)
					m_oSweep.createHighResTextures(m_oResourceManager, m_nHighResSampleSize, m_oBitmapPreferredConfig);
				else {
					m_oSweep.createLowResTextures(m_oResourceManager, m_nLowResSampleSize);
					m_oResourceManager.fillTexturePool();
				}
				if (m_oCurDordefen == null) {
					m_bFirstDraw = true;
					start();
				} else {
					updateGLViewport(false);
					if (!m_bPreloadImagesOnGPU)
						m_oResourceManager.setCurrentDordefen(m_oCurDordefen);
				}
			}
		}
	}

	/**
	 * Viewport sizing is driven from onSizeChanged and updateCameraViewport, not from here.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * Timing and resource loading run outside the lock, and resource loading runs once per frame
	 * only when textures are not preloaded.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		long currTimePick_ms = SystemClock.uptimeMillis();
		float realTimeElapsed_ms;
		if (m_lastRealTimeMeasurement_ms > 0)
			realTimeElapsed_ms = currTimePick_ms - m_lastRealTimeMeasurement_ms;
		else
			realTimeElapsed_ms = m_smoothedDeltaRealTime_ms;
		//smooth the frame time with a moving average
		m_movAverageDeltaTime_ms = (m_movAverageDeltaTime_ms * 39f + realTimeElapsed_ms) / 40f;
		// Two-stage smoothing: a 1/40 moving average, then a 10% step toward it. Example: an
		// average of 16 and a 56 ms frame give (16*39 + 56)/40 = 17, and a smoothed value of 16
		// becomes 16.1.
		m_smoothedDeltaRealTime_ms += (m_movAverageDeltaTime_ms - m_smoothedDeltaRealTime_ms) * .1f;
		m_lastRealTimeMeasurement_ms = currTimePick_ms;
		if (!m_bPreloadImagesOnGPU)
			m_oResourceManager.loop(false);
		synchronized (m_oRenderLock) {
			updateScene();
			drawScene(gl);
		}
	}
	
    /**
     * Runs on the UI thread. updateCameraViewport queues glViewport to the GL thread, and zoomed
     * views re-check the frustum limits for the new size.
     */
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (m_oSweep != null) {
			synchronized (m_oRenderLock) {
				updateCameraViewport();
				if (m_oCurDordefen != null && m_fCurFOV != m_fMaxFOV)
					m_oLimiter.TestLimits(m_oCamera, m_oCurDordefen);
			}
		}
	}

	/**
	 * Most callbacks arrive through m_oHandler posts, but setAutodrive calls
	 * onAutodriveStateChanged and its zoom event directly. onAvailableDirectionsChanged receives
	 * the mask from getAvailableDirectionsForEdge.
	 */
	public interface OnSweepViewListener {
		void onAutodriveStateChanged(boolean bAutodrive);

		void onAvailableDirectionsChanged(byte bDirections);

		void onImageChanged(int nImageId, int nImageCount);

		void onPositionChanged(int nPosition, int nMaxPosition);

		void onSweepReady();

		void onZoomStateChanged(boolean bZoomed);
	}
}
