/*
 * Keeps a camera's position and out, side and up basis, and derives its matrices in a cascade:
 * updateMatrix builds a camera-to-world matrix, updateViewMatrix inverts it, and updateVPMatrix
 * combines the view with the perspective matrix into flat arrays. Viewport or field-of-view
 * changes rebuild the perspective and projection matrices first.
 */
package com.dordefen.voo3d.scenegraph;

import com.dordefen.voo3d.data.Matrix4;
import com.dordefen.voo3d.data.Vector3;
import com.dordefen.voo3d.math.VectorMath;
import com.dordefen.voo3d.view.Viewport;

public class Camera3D
{
	// Field of view of the camera.
	float m_fFov;

	// Frustum. Near and far distances of the camera.
	public float m_fNear;
	public float m_fFar;

	// Position of the camera.
	public Vector3 m_ptPos;

	// Viewport. The viewport of the camera.
	public Viewport m_oViewport;

	public Vector3 m_vOut;
	public Vector3 m_vSide;
	public Vector3 m_vUp;

	Vector3 m_vScale;

	Vector3 m_vRotation;
	float m_fRoll;
	float m_fTilt;
	float m_fPan;

	public Matrix4 m_oMatrix;
	public Matrix4 m_oViewMatrix;
	public float[] m_aViewMatrix;
	public Matrix4 m_oVPMatrix;
	public float[] m_aVPMatrix;

	private Matrix4 m_oPerspectiveMatrix;
	private Matrix4 m_oClipSpaceMatrix;
	private Matrix4 m_oProjectionMatrix;

	public Camera3D(int p_nWidth, int p_nHeight, float p_fFOV, float p_fNear, float p_fFar)
	{
		m_fFov = p_fFOV;
		m_fNear = p_fNear;
		m_fFar = p_fFar;

		// Starts at z 300; the constructor's lookAt then faces the origin.
		m_ptPos = new Vector3(0, 0, 300.0f);

		m_oViewport = new Viewport(p_nWidth, p_nHeight);

		m_vOut = new Vector3(0, 0, 1);
		m_vSide = new Vector3(1, 0, 0);
		m_vUp = new Vector3(0, 1, 0);

		m_vScale = new Vector3(1.0f, 1.0f, 1.0f);

		m_vRotation = new Vector3(0.0f, 0.0f, 0.0f);
		m_fRoll = 0;
		m_fTilt = 0;
		m_fPan = 0;

		m_oMatrix = new Matrix4();
		m_oViewMatrix = new Matrix4();
		m_aViewMatrix = new float[16];

		m_oVPMatrix = new Matrix4();
		m_aVPMatrix = new float[16];

		m_oPerspectiveMatrix = new Matrix4();
		m_oClipSpaceMatrix = new Matrix4();

		m_oProjectionMatrix = new Matrix4();

		// Perspective comes before lookAt, whose update chain ends in updateVPMatrix reading it.
		updatePerspectiveProjection();

		lookAt(0.0f, 0.0f, 0.0f);
	}

	public void updatePerspectiveProjection()
	{
		// E.g. 800 by 600 gives 1.333; a zero height makes it infinite.
		float fAspectRatio = (float) m_oViewport.getWidth() / (float) m_oViewport.getHeight();

		m_oPerspectiveMatrix.perspectiveFieldOfViewRH(m_fFov, fAspectRatio, m_fNear, m_fFar);

		updateVPMatrix();

		// Projection is rebuilt from clip-space and perspective, so it must follow any change to
		// either.
		m_oClipSpaceMatrix.e0 = m_oViewport.getWidth2();
		m_oClipSpaceMatrix.e5 = m_oViewport.getHeight2();
		m_oClipSpaceMatrix.e8 = m_oViewport.getWidth2() + m_oViewport.getOffset().x;
		m_oClipSpaceMatrix.e9 = m_oViewport.getHeight2() + m_oViewport.getOffset().y;

		m_oProjectionMatrix.copy(m_oClipSpaceMatrix);
		m_oProjectionMatrix.multiply(m_oPerspectiveMatrix);
	}

	public void lookAt(float p_fX, float p_fY, float p_fZ)
	{
		m_vOut.x = p_fX;
		m_vOut.y = p_fY;
		m_vOut.z = p_fZ;

		// Out is target minus position, e.g. (0,0,300) to the origin normalizes to (0,0,-1); a
		// target at the position gives a zero-length vector.
		m_vOut.sub(m_ptPos);
		m_vOut.normalize();

		// Side from world Y and out, then up from out and side; if out is parallel to Y this cross
		// product has zero length.
		VectorMath.UNIT_Y.cross(m_vOut, m_vSide);
		m_vSide.normalize();

		m_vOut.cross(m_vSide, m_vUp);
		m_vUp.normalize();

		updateMatrix();
	}

	public void setPosition(float p_fX, float p_fY, float p_fZ, boolean p_bUpdate)
	{
		// Writes translation straight into m_oMatrix, skipping the basis rebuild; with p_bUpdate
		// false the view matrices stay stale.
		m_ptPos.x = m_oMatrix.e12 = p_fX;
		m_ptPos.y = m_oMatrix.e13 = p_fY;
		m_ptPos.z = m_oMatrix.e14 = p_fZ;

		if (p_bUpdate)
			updateViewMatrix();
	}

	public void setDirection(float p_fX, float p_fY, float p_fZ, boolean p_bUpdate)
	{
		m_vOut.x = p_fX;
		m_vOut.y = p_fY;
		m_vOut.z = p_fZ;
		m_vOut.normalize();

		VectorMath.UNIT_Y.cross(m_vOut, m_vSide);
		m_vSide.normalize();

		m_vOut.cross(m_vSide, m_vUp);
		m_vUp.normalize();

		if (p_bUpdate)
			updateMatrix();
	}

	public void updateMatrix()
	{
		// Columns hold negated side, up and negated out, each scaled, with position in e12 to e14.
		m_oMatrix.e0 = -m_vSide.x * m_vScale.x;
		m_oMatrix.e4 = m_vUp.x * m_vScale.y;
		m_oMatrix.e8 = -m_vOut.x * m_vScale.z;
		m_oMatrix.e12 = m_ptPos.x;

		m_oMatrix.e1 = -m_vSide.y * m_vScale.x;
		m_oMatrix.e5 = m_vUp.y * m_vScale.y;
		m_oMatrix.e9 = -m_vOut.y * m_vScale.z;
		m_oMatrix.e13 = m_ptPos.y;

		m_oMatrix.e2 = -m_vSide.z * m_vScale.x;
		m_oMatrix.e6 = m_vUp.z * m_vScale.y;
		m_oMatrix.e10 = -m_vOut.z * m_vScale.z;
		m_oMatrix.e14 = m_ptPos.z;

		// Homogeneous.
		m_oMatrix.e3 = m_oMatrix.e7 = m_oMatrix.e11 = 0.0f;
		m_oMatrix.e15 = 1.0f;

		updateViewMatrix();
	}

	public void updateViewMatrix()
	{
		// Transposing inverts the rotation only while the basis is orthonormal and m_vScale is
		// (1,1,1).
		m_oViewMatrix.e0 = m_oMatrix.e0;
		m_oViewMatrix.e4 = m_oMatrix.e1;
		m_oViewMatrix.e8 = m_oMatrix.e2;
		m_oViewMatrix.e1 = m_oMatrix.e4;
		m_oViewMatrix.e5 = m_oMatrix.e5;
		m_oViewMatrix.e9 = m_oMatrix.e6;
		m_oViewMatrix.e2 = m_oMatrix.e8;
		m_oViewMatrix.e6 = m_oMatrix.e9;
		m_oViewMatrix.e10 = m_oMatrix.e10;
		// Translation is minus transposed rotation times position; at the default pose e10 is 1,
		// so e14 = -300.
		m_oViewMatrix.e12 = -(m_oMatrix.e0 * m_oMatrix.e12 + m_oMatrix.e1 * m_oMatrix.e13 + m_oMatrix.e2 * m_oMatrix.e14);
		m_oViewMatrix.e13 = -(m_oMatrix.e4 * m_oMatrix.e12 + m_oMatrix.e5 * m_oMatrix.e13 + m_oMatrix.e6 * m_oMatrix.e14);
		m_oViewMatrix.e14 = -(m_oMatrix.e8 * m_oMatrix.e12 + m_oMatrix.e9 * m_oMatrix.e13 + m_oMatrix.e10 * m_oMatrix.e14);

		m_oViewMatrix.FillArray(m_aViewMatrix);

		updateVPMatrix();
	}

	private void updateVPMatrix()
	{
		m_oVPMatrix.copy(m_oPerspectiveMatrix);
		// Only the copy's e5 is negated, flipping y in the combined matrix while the perspective
		// matrix stays intact.
		m_oVPMatrix.e5 *= -1.0f;
		m_oVPMatrix.multiply(m_oViewMatrix);
		m_oVPMatrix.FillArray(m_aVPMatrix);
	}

	public void setViewport(Viewport p_oViewport)
	{
		// Stores the caller's object; aspect and clip-space depend on it.
		m_oViewport = p_oViewport;
		updatePerspectiveProjection();
	}

	public Viewport getViewport()
	{
		return m_oViewport;
	}

	public void setFov(float p_fFov)
	{
		m_fFov = p_fFov;
		updatePerspectiveProjection();
	}

	public float getFov()
	{
		return m_fFov;
	}

	public void addFov(float p_fAdd)
	{
		setFov(m_fFov + p_fAdd);
	}
}
