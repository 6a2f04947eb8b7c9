/*
 * Clamps a camera's view direction so its frustum stays within the points x = 0, y = ±height/2, z
 * = ±width/2 taken from the sweep size. Init stores the half sizes. TestLimits recomputes the
 * pitch and yaw limits from the camera position through UpdateFrustum and GetFOV_H2, measures the
 * camera's current angles from +X, and re-aims the camera when either angle falls outside. Limits
 * are kept in degrees while getAngle yields radians, so values are converted before they are
 * compared.
 */
package com.dordefen.sweep;

import com.dordefen.voo3d.data.Matrix4;
import com.dordefen.voo3d.data.Vector3;
import com.dordefen.voo3d.data.Vector3Pool;
import com.dordefen.voo3d.math.VectorMath;
import com.dordefen.voo3d.scenegraph.Camera3D;

class FrustumLimiter 
{
	/**
	 * +X is the reference direction and +Y × +X is its side axis; pitch is measured about the side
	 * axis and yaw about +Y.
	 */
	private Vector3 m_vCamOrgDir = null;
	private Vector3 m_vCamOrgSide = null;
	
	Vector3 m_vDir = null;
	Vector3 m_vTop = null;
	Vector3 m_vBottom = null;
	Vector3 m_vLeft = null;
	Vector3 m_vRight = null;

	private float m_fW2 = 0.0f;
	private float m_fH2 = 0.0f;
	
	/**
	 * These ±10 degree values hold only until the first UpdateFrustum overwrites them.
	 */
	private float m_fMinAngleX = -10.0f;
	private float m_fMaxAngleX = 10.0f;
	private float m_fMinAngleY = -10.0f;
	private float m_fMaxAngleY = 10.0f;
	
	private Matrix4 m_oM = null;
		
	public FrustumLimiter()
	{
		m_vCamOrgDir = VectorMath.UNIT_X;
		m_vCamOrgSide = VectorMath.UNIT_Y.cross(m_vCamOrgDir);		

		m_vDir = new Vector3();
		m_vTop = new Vector3();
		m_vBottom = new Vector3();
		m_vLeft = new Vector3();
		m_vRight = new Vector3();
		
		m_oM = new Matrix4();
	}	
	
	/**
	 * Must run before UpdateFrustum or TestLimits; until it does, both half sizes are 0.
	 */
	public void Init(Sweep oSweep)
	{		
		m_fW2 = oSweep.m_nWidth * 0.5f;
		m_fH2 = oSweep.m_nHeight * 0.5f;
	}	
	
	public void UpdateFrustum(Camera3D oCamera)
	{		
		// vertical half fov in radians
		float fFOV_V_2 = oCamera.getFov() * 0.5f * 0.017453292f;

		// top		
		Vector3 vDir = Vector3Pool.getVector3();
		Vector3 vSide = Vector3Pool.getVector3();
		
		// compute the top vector
		m_vTop.x = -oCamera.m_ptPos.x;
		m_vTop.y = m_fH2 - oCamera.m_ptPos.y;
		m_vTop.z = -m_fW2 - oCamera.m_ptPos.z;		
		
		// the plane of the top is y=0
		vDir.reset(m_vTop.x, 0.0f, m_vTop.z);
		vDir.normalize();
		vSide.reset(m_vTop.z, 0.0f, -m_vTop.x);	
		vSide.normalize();
		m_fMaxAngleX = m_vTop.getAngle(vDir, vSide);
		// Example: an edge 40 degrees above horizontal with a 60 degree vertical FOV allows 40 -
		// 30 = 10 degrees; a negative result is clamped to 0 on the next line.
		m_fMaxAngleX = (Math.abs(m_fMaxAngleX) - fFOV_V_2) * 57.295776f;		
		m_fMaxAngleX = Math.max(m_fMaxAngleX, 0.0f);

		
		
		// bottom
		
		// compute the bottom vector
		m_vBottom.x = -oCamera.m_ptPos.x;
		// Same construction for the bottom point (0, -H/2, -W/2); the result is negated, so the
		// minimum pitch is never positive.
		m_vBottom.y = -m_fH2 - oCamera.m_ptPos.y;
		m_vBottom.z = -m_fW2 - oCamera.m_ptPos.z;		

		// the plane of the bottom is y=0
		vDir.reset(m_vBottom.x, 0.0f, m_vBottom.z);
		vDir.normalize();
		vSide.reset(m_vBottom.z, 0.0f, -m_vBottom.x);
		vSide.normalize();
		m_fMinAngleX = m_vBottom.getAngle(vDir, vSide);
		m_fMinAngleX = (Math.abs(m_fMinAngleX) - fFOV_V_2) * 57.295776f;
		m_fMinAngleX = -Math.max(m_fMinAngleX, 0.0f);

		// Each vector borrowed from Vector3Pool above is handed back here once both pitch limits
		// are known.
		Vector3Pool.returnVector3(vDir);
		Vector3Pool.returnVector3(vSide);
		
		
		// The horizontal half FOV depends on pitch, so it is evaluated at the maximum pitch just
		// found.
		float fFOV_H_2 = GetFOV_H2(oCamera, m_fMaxAngleX);

		
		
		// right
		m_vRight.x = -oCamera.m_ptPos.x;
		// Only x and z are set. The yaw to the right edge z = W/2 is this vector's angle about +Y
		// from +X, less the horizontal half FOV.
		m_vRight.z = m_fW2 - oCamera.m_ptPos.z;		
		m_fMaxAngleY = m_vRight.getAngle(m_vCamOrgDir, VectorMath.UNIT_Y);
		m_fMaxAngleY = (Math.abs(m_fMaxAngleY) - fFOV_H_2) * 57.295776f;
		m_fMaxAngleY = Math.max(m_fMaxAngleY, 0.0f);
		
		
		
		// left
		m_vLeft.x = -oCamera.m_ptPos.x;
		// Mirror of the right edge at z = -W/2, negated to give the minimum yaw.
		m_vLeft.z = -m_fW2 - oCamera.m_ptPos.z;		
		m_fMinAngleY = m_vLeft.getAngle(m_vCamOrgDir, VectorMath.UNIT_Y);
		m_fMinAngleY = (Math.abs(m_fMinAngleY) - fFOV_H_2) * 57.295776f;		
		m_fMinAngleY = -Math.max(m_fMinAngleY, 0.0f);		
	}
	
	/**
	 * Builds a frustum corner ray at depth -camera.x and rotates it about X by fAngleX. It then
	 * flattens the ray into y = 0 and returns its angle from +X in radians.
	 */
	private float GetFOV_H2(Camera3D oCamera, float fAngleX)
	{
		float fAspectRatio = (float) oCamera.getViewport().getWidth() / oCamera.getViewport().getHeight();		
		float fFOV_V_Up = 0.5f * oCamera.getFov() * 0.017453292f;
		// Horizontal half FOV from the vertical one and the aspect ratio: a 60 degree vertical FOV
		// at aspect 1.5 gives atan(1.5 · tan 30°) ≈ 40.9 degrees.
		float fFOV_H_Left = (float) Math.atan(fAspectRatio * Math.tan(fFOV_V_Up));
		
		// small angular offset (0.15 degrees) in radians
		float fAngOff = 0.0026179939f;		
		float fUpY = (float) Math.tan(fFOV_V_Up + fAngOff) * -oCamera.m_ptPos.x;
		float fLeftX = -(float) Math.tan(fFOV_H_Left + fAngOff) * -oCamera.m_ptPos.x;
						
		Vector3 pt = Vector3Pool.getVector3();
		pt.reset(-oCamera.m_ptPos.x, fUpY, fLeftX);
		
		m_oM.rotationX(-Math.abs(fAngleX));
		m_oM.vectorMult(pt);
		
		// Zeroing y projects the rotated corner onto the horizontal plane, so the measured angle
		// is pure yaw.
		pt.y = 0.0f;
		pt.normalize();
		float fFOV_H2 = pt.getAngle(VectorMath.UNIT_X);
		
		Vector3Pool.returnVector3(pt);
		
		return fFOV_H2;
	}
	
	public boolean TestLimits(Camera3D oCamera, Dordefen dordefen)
	{
		UpdateFrustum(oCamera);

		// Current pitch and yaw of the camera's view vector relative to +X, converted to degrees
		// to match the limits.
		float fAngleX = oCamera.m_vOut.getAngle(m_vCamOrgDir, oCamera.m_vSide) * 57.295776f;		
		float fAngleY = oCamera.m_vOut.getAngle(m_vCamOrgDir, VectorMath.UNIT_Y) * 57.295776f;
		
		float fNewAngleX = fAngleX;
		if (fNewAngleX < m_fMinAngleX)
			fNewAngleX = m_fMinAngleX;
		else if (fAngleX > m_fMaxAngleX)
			fNewAngleX = m_fMaxAngleX;		
		
		float fNewAngleY = fAngleY;		
		if (fNewAngleY < m_fMinAngleY)
			fNewAngleY = m_fMinAngleY;
		else if (fNewAngleY > m_fMaxAngleY)
			fNewAngleY = m_fMaxAngleY;
				
		// The direction is rebuilt only when a clamp changed an angle, so a camera already in
		// range is left untouched.
		if ((fNewAngleX != fAngleX) || (fNewAngleY != fAngleY))
		{			
			// Rebuilds from +X by pitching about the reference side axis first, then yawing about
			// +Y, with both angles negated and turned back into radians.
			m_vDir.copy(m_vCamOrgDir);
			m_vDir.rotateAxis(-fNewAngleX * 0.017453292f, m_vCamOrgSide);			
			m_vDir.rotateAxis(-fNewAngleY * 0.017453292f, VectorMath.UNIT_Y);
			
			oCamera.setDirection(m_vDir.x, m_vDir.y, m_vDir.z, true);
		}
				
		return false;
	}
}
